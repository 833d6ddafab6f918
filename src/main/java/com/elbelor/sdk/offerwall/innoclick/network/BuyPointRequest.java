package com.elbelor.sdk.offerwall.innoclick.network;

import android.content.Context;

import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUser;
import com.elbelor.sdk.offerwall.innoclick.listener.InnovalueListener;

import java.util.Collections;

/**
 * Spends the user's points on a purchase: the purchase key is the number of points it costs.
 * The answer is the points left.
 */
public class BuyPointRequest {
    private final int purchaseKey;
    private final InnovalueUser user;
    private final InnovalueListener listener;

    public BuyPointRequest(Context context, int purchaseKey, InnovalueUser user, InnovalueListener listener) {
        this.purchaseKey = purchaseKey;
        this.user = user;
        this.listener = listener;
    }

    public void send() {
        PointRequest.send(ApiService.BUY_POINT, user, Collections.singletonMap("point", String.valueOf(purchaseKey)), listener);
    }
}
