package com.elbelor.sdk.offerwall.innoclick;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.elbelor.sdk.offerwall.innoclick.data.InnovalueUserData;
import com.elbelor.sdk.offerwall.innoclick.listener.AdListListener;
import com.elbelor.sdk.offerwall.innoclick.listener.InnovalueCloseListener;
import com.elbelor.sdk.offerwall.innoclick.listener.InnovalueInitListener;
import com.elbelor.sdk.offerwall.innoclick.listener.InnovalueListener;
import com.elbelor.sdk.offerwall.innoclick.logger.InnovalueLogger;
import com.elbelor.sdk.offerwall.innoclick.network.BuyPointRequest;
import com.elbelor.sdk.offerwall.innoclick.network.TotalPointRequest;
import com.elbelor.sdk.offerwall.innoclick.network.UserActionRequest;
import com.elbelor.sdk.offerwall.innoclick.ui.view.InnovalueAdListView;

import java.io.IOException;

/**
 * <pre>Entry point of the SDK.</pre>
 */
public class InnovalueSDK {

    private static final String TAG = "InnovalueSDK";

    private static InnovalueSDK instance;
    InnovalueUserData userData = new InnovalueUserData();

    InnovalueInitListener initListener;
    private InnovalueListener listener;
    private InnovalueAdListView adListView;
    private InnovalueCloseListener closeListener;
    private int destroyFlag = 0;

    private InnovalueSDK() {
    }

    private void initializeUser(Context context) {
        new UserInitTask(this, context).execute();
    }

    final String readDeviceId(Context context) {
        String deviceId = null;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            deviceId = telManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        InnovalueLogger.debug(TAG, "did=" + deviceId);
        return deviceId;
    }

    final String readAdvertisingId(Context context) {
        String ad_id = null;
        Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e1) {
            e1.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        if (adInfo != null) {
            InnovalueLogger.debug(TAG, adInfo.getId() + "");
            ad_id = adInfo.getId();
        }
        return ad_id;
    }

    /**
     * @return instance of InnovalueSDK
     */
    public static InnovalueSDK getInstance() {
        if (instance == null) {
            instance = new InnovalueSDK();
        }
        return instance;
    }

    /**
     * Clears the singleton instance.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Creates a View with offerwall to display
     * @return View that contains offerwall
     */
    public View createOfferwallListView(Context context) {
        adListView = new InnovalueAdListView(context, userData, null, false);
        return adListView.initView();
    }

    /**
     * Creates a View with offerwall to display
     * @param offerwallListener a listener to receive callback events from offerwall
     * @return View that contains offerwall
     */
    public View createOfferwallListView(Context context, AdListListener offerwallListener) {
        adListView = new InnovalueAdListView(context, userData, offerwallListener, false);
        return adListView.initView();
    }

    /**
     * Sends user action 1 for the current user
     * @param context
     */
    public void execute(Context context) {
        new UserActionRequest(context, userData.getUser()).send(1);
    }

    /**
     * Get point how much you have bought
     */
    public void getBuyPoint(Context context, int purchaseKey) {
        new BuyPointRequest(context, purchaseKey, userData.getUser(), listener).send();
    }

    /**
     * @return InnovalueUserData that has info of user
     */
    public InnovalueUserData getConf() {
        if (userData == null) {
            userData = new InnovalueUserData();
        }
        return userData;
    }

    /**
     *
     * @return InnovalueListener
     */
    public InnovalueListener getListener() {
        return listener;
    }

    /**
     * Get total point of user
     */
    public void getTotalPoint(Context context) {
        new TotalPointRequest(context, userData.getUser(), listener).send();
    }

    /**
     * Check complete of user joining
     */
    public void joinComplete(Context context) {
        new UserActionRequest(context, userData.getUser()).send(2);
    }

    /**
     * Check complete of mission
     */
    public void missionComplete(Context context) {
        new UserActionRequest(context, userData.getUser()).send(3);
    }

    /**
     * Run close listener
     */
    public void onDestroy() {
        if (closeListener != null) {
            closeListener.onClose(destroyFlag);
        }
    }

    /**
     * refresh View
     * @param context
     */
    public void refreshOfferwallListView(Context context) {
        adListView.refreshView();
    }

    /**
     * Set the flag that is passed to the close listener
     * @param flag
     */
    public void setDestroyFlag(int flag) {
        InnovalueLogger.debug(TAG, "setDestroyFlag : flag=" + flag);
        this.destroyFlag = flag;
    }

    /**
     * Set a listener to receive callback events from sdk
     *
     * @param listener a listener to receive callback events from sdk
     */
    public void setListener(InnovalueListener listener) {
        this.listener = listener;
    }

    /**
     * <pre>
     * Set the user information and initialize the user
     * </pre>
     * @param context
     * @param pid publisher id
     * @param levelPlayCompleteListener
     */
    public void setUserName(Context context, String pid, InnovalueInitListener levelPlayCompleteListener) {
        userData.getUser().setPid(pid);
        userData.getUser().setUserID(null);
        this.initListener = levelPlayCompleteListener;
        initializeUser(context);
    }

    /**
     * <pre>
     *     Set the user information and initialize the user
     * </pre>
     * @param context
     * @param pid publisher id
     * @param userId user id
     * @param levelPlayCompleteListener
     */
    public void setUserName(Context context, String pid, String userId, InnovalueInitListener levelPlayCompleteListener) {
        userData.getUser().setPid(pid);
        userData.getUser().setUserID(userId);
        this.initListener = levelPlayCompleteListener;
        initializeUser(context);
    }

    /**
     * <p>Start the offerwall Activity</p>
     * @param context
     */
    public void startInnovalueActivity(Context context) {
        InnovalueLogger.debug(TAG, "startInnovalueActivity");
        Intent i = new Intent(context, InnovalueSDKActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("mUser", this.userData);
        context.startActivity(i);
        closeListener = null;
        destroyFlag = 0;
    }

    /**
     * <p>Starts the offerwall Activity and sets the close listener</p>
     * @param context
     * @param closeListener a listener to receive callback event closing sdk View
     */
    public void startInnovalueActivity(Context context, InnovalueCloseListener closeListener) {
        InnovalueLogger.debug(TAG, "startInnovalueActivity");
        startInnovalueActivity(context);
        this.closeListener = closeListener;
    }
}
