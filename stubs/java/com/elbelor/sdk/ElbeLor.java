/*
 * Stand-in for the ad SDK's core (an ad and analytics service that is not here). Sessions,
 * tracking and user info are recorded and printed; the interstitial ads of each placement are
 * data the run gives it (setAd); push settings are kept in the app's preferences and
 * notifications go to Android. Its offerwall members hand on to the project's InnovalueSDK.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.elbelor.sdk.offerwall.GetPointListener;
import com.elbelor.sdk.offerwall.OnOfferwallClosedListener;
import com.elbelor.sdk.offerwall.UsePointListener;
import com.elbelor.sdk.offerwall.innoclick.InnovalueSDK;
import com.elbelor.sdk.offerwall.innoclick.listener.InnovalueCloseListener;
import com.elbelor.sdk.offerwall.innoclick.listener.InnovalueInitListener;
import com.elbelor.sdk.offerwall.innoclick.listener.InnovalueListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElbeLor {
    public interface ElbeLorListener {
        void onCachedInterstitial(ElbeLor vp, String placement);

        void onClosedInterstitial(ElbeLor vp, String placement);

        void onCompleteConversion(ElbeLor vp, String placement);

        void onFailedToCacheInterstitial(ElbeLor vp, String placement, String error);

        void onFailedToOpenInterstitial(ElbeLor vp, String placement, String error);

        void onReadyToOpenInterstitial(ElbeLor vp, String placement);

        void onRequestedOpen(ElbeLor vp, String placement, String url);

        void onRequestedPurchase(ElbeLor vp, String placement, VPPurchase purchase);

        void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> rewards);
    }

    public interface OfferwallInitListener {
        void inited();

        void failedToInit();
    }

    /** An ad of a placement: what it asks of the game when opened. */
    public static class Ad {
        final ArrayList<VPReward> rewards;
        final VPPurchase purchase;
        final String url;
        final boolean conversion;

        public Ad(ArrayList<VPReward> rewards, VPPurchase purchase, String url, boolean conversion) {
            this.rewards = rewards;
            this.purchase = purchase;
            this.url = url;
            this.conversion = conversion;
        }
    }

    public static String SDK_TYPE = "Android";
    public static String SDK_VERSION = "";
    static final Map<String, Ad> ads = new HashMap<String, Ad>();
    public static final Map<String, String> userInfo = new LinkedHashMap<String, String>();
    public static final List<String> events = new ArrayList<String>();
    private static ElbeLor instance = new ElbeLor(null);
    private static boolean test;
    /** One session for the app, whichever instance started it. */
    private static boolean session;
    private final String appId;
    private final Set<String> cached = new HashSet<String>();
    private ElbeLorListener listener;

    ElbeLor(String appId) {
        this.appId = appId;
    }

    public static void setAd(String placement, Ad ad) {
        ads.put(placement, ad);
    }

    static void record(String event) {
        events.add(event);
        System.out.println("ElbeLor: " + event);
    }

    public static ElbeLor getInstance() {
        return instance;
    }

    public static ElbeLor init(Activity activity, String appId, String appSecret) {
        instance = new ElbeLor(appId);
        record("init " + appId + " (" + SDK_TYPE + " " + SDK_VERSION + ")");
        return instance;
    }

    public static boolean isTest() {
        return test;
    }

    public static void setTest(boolean value) {
        test = value;
    }

    public void setListener(ElbeLorListener listener) {
        this.listener = listener;
    }

    public void appExecute(Activity activity) {
        record("appExecute " + appId);
    }

    public void onStart(Activity activity) {
        if (!session) record("session started");
        session = true;
    }

    public void onStop(Activity activity) {
        stopSessionNow();
    }

    public void stopSessionNow() {
        if (session) record("session stopped");
        session = false;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (intent != null && intent.getExtras() != null) treatPushMessage(activity, intent.getExtras());
    }

    public void cacheInterstitial(Activity activity, String placement) {
        if (appId != null && ads.containsKey(placement)) {
            cached.add(placement);
            if (listener != null) listener.onCachedInterstitial(this, placement);
        } else if (listener != null) {
            listener.onFailedToCacheInterstitial(this, placement, appId == null ? "not initialized" : "no ad for placement");
        }
    }

    public boolean hasCachedInterstitial(String placement) {
        return cached.contains(placement);
    }

    public void openInterstitial(Activity activity, String placement) {
        if (listener == null) return;
        if (!cached.remove(placement)) {
            listener.onFailedToOpenInterstitial(this, placement, "no cached ad");
            return;
        }
        Ad ad = ads.get(placement);
        listener.onReadyToOpenInterstitial(this, placement);
        if (ad.rewards != null) listener.onRequestedReward(this, placement, ad.rewards);
        if (ad.purchase != null) listener.onRequestedPurchase(this, placement, ad.purchase);
        if (ad.url != null || (ad.rewards == null && ad.purchase == null && !ad.conversion)) listener.onRequestedOpen(this, placement, ad.url);
        if (ad.conversion) listener.onCompleteConversion(this, placement);
        listener.onClosedInterstitial(this, placement);
    }

    public void trackEvent(String keyName) {
        record("trackEvent " + keyName);
    }

    public void trackEvent(String keyName, HashMap<String, String> params) {
        record("trackEvent " + keyName + " " + params);
    }

    public void trackEvent(String keyName, double value) {
        record("trackEvent " + keyName + " " + value);
    }

    public void trackEvent(String keyName, String key, String value, double score) {
        record("trackEvent " + keyName + " " + key + "=" + value + " " + score);
    }

    public void trackPurchaseEvent(String keyName, String productName, String productId, double price, String currencyCode,
                                   String campaignId, String contentId, String contentCategory, String userId) {
        record("trackPurchaseEvent " + keyName + " " + Arrays.asList(productName, productId, price, currencyCode, campaignId, contentId, contentCategory, userId));
    }

    static void setUser(String key, Object value) {
        userInfo.put(key, String.valueOf(value));
        record("user " + key + "=" + value);
    }

    public static void setUserAccountType(String accountType) {
        setUser("accountType", accountType);
    }

    public static void setUserBirth(String birth) {
        setUser("birth", birth);
    }

    public static void setUserFriends(double friends) {
        setUser("friends", friends);
    }

    public static void setUserGender(String gender) {
        setUser("gender", gender);
    }

    public static void setUserId(String userId) {
        setUser("id", userId);
    }

    public static void setUserLevel(double level) {
        setUser("level", level);
    }

    public static void setUserServerId(String serverId) {
        setUser("serverId", serverId);
    }

    public static void setUserInfo(HashMap<String, String> info) {
        for (Map.Entry<String, String> e : info.entrySet()) setUser(e.getKey(), e.getValue());
    }

    // Push: settings kept in the app's preferences, notifications posted through Android.
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("elbelor_push", Context.MODE_PRIVATE);
    }

    public void registerPushToken(String token) {
        record("push token " + token);
    }

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("enabled", true);
    }

    public static void setPushEnable(Context context, boolean enable) {
        prefs(context).edit().putBoolean("enabled", enable).commit();
    }

    public static void setNotificationLights(Context context, int argb, int onMs, int offMs) {
        prefs(context).edit().putInt("light_argb", argb).putInt("light_on", onMs).putInt("light_off", offMs).commit();
    }

    public static void setNotificationVibrate(Context context, long[] pattern) {
        StringBuilder s = new StringBuilder();
        for (long p : pattern) s.append(s.length() > 0 ? "," : "").append(p);
        prefs(context).edit().putString("vibrate", s.toString()).commit();
    }

    public static void showNotification(Context context, int id, String title, String text, boolean autoCancel) {
        if (!isPushEnabled(context)) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("elbelor", "Notices", NotificationManager.IMPORTANCE_DEFAULT));
        SharedPreferences p = prefs(context);
        Notification.Builder builder = new Notification.Builder(context, "elbelor")
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text).setAutoCancel(autoCancel);
        if (p.contains("light_argb")) builder.setLights(p.getInt("light_argb", 0), p.getInt("light_on", 0), p.getInt("light_off", 0));
        Notification notification = builder.build();
        if (p.contains("vibrate")) {
            String[] parts = p.getString("vibrate", "").split(",");
            notification.vibrate = new long[parts.length];
            for (int i = 0; i < parts.length; i++) notification.vibrate[i] = Long.parseLong(parts[i]);
        }
        manager.notify(id, notification);
    }

    /** A push bundle carries "title" and "message" (and an optional "id"); others are not the SDK's. */
    public static boolean treatPushMessage(Context context, Bundle extras) {
        if (extras == null || !extras.containsKey("title") || !extras.containsKey("message")) return false;
        showNotification(context, Integer.parseInt(extras.getString("id", "1")), extras.getString("title"), extras.getString("message"), true);
        return true;
    }

    // Offerwall: handed on to the project's InnovalueSDK.
    public void initOfferwall(Activity activity, String userId, final OfferwallInitListener listener) {
        InnovalueSDK.getInstance().setUserName(activity, appId, userId, new InnovalueInitListener() {
            public void onInitialized() {
                listener.inited();
            }

            public void onFailed(String message) {
                listener.failedToInit();
            }
        });
    }

    public void openOfferwall(Activity activity, final OnOfferwallClosedListener listener) {
        InnovalueSDK.getInstance().startInnovalueActivity(activity, new InnovalueCloseListener() {
            public void onClose(int flag) {
                listener.closed(flag == 1);
            }
        });
    }

    public void getPoint(Activity activity, final GetPointListener listener) {
        InnovalueSDK.getInstance().setListener(new InnovalueListener() {
            public void onPoint(int point, String message) {
                listener.got(point, message);
            }

            public void onError(int code, String message) {
                listener.failedToGet(message);
            }
        });
        InnovalueSDK.getInstance().getTotalPoint(activity);
    }

    public void usePoint(Activity activity, int amount, final UsePointListener listener) {
        InnovalueSDK.getInstance().setListener(new InnovalueListener() {
            public void onPoint(int point, String message) {
                listener.used(point, message);
            }

            public void onError(int code, String message) {
                listener.failedToUse(message);
            }
        });
        InnovalueSDK.getInstance().getBuyPoint(activity, amount);
    }

    public void joinComplete(Activity activity) {
        InnovalueSDK.getInstance().joinComplete(activity);
    }

    public void missionComplete(Activity activity) {
        InnovalueSDK.getInstance().missionComplete(activity);
    }
}
