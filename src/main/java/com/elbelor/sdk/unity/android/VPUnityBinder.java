/*
 * Bridges a Unity game and the ElbeLor SDK on Android. Unity calls the public methods of the
 * single shared binder, and most of them post the matching ElbeLor call to the UI thread of
 * UnityPlayer.currentActivity. The SDK reports results back through the ElbeLorListener methods
 * and the per-call listeners here, which turn each result into a JSON string and hand it to
 * Unity's HandleNativeEvent. The vp field is shared by every call: init swaps it on the UI thread,
 * and the lifecycle field lets either Android or Unity, whichever reports first, own session start
 * and stop.
 */
package com.elbelor.sdk.unity.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.elbelor.sdk.VPExceptionHandler;
import com.elbelor.sdk.VPPurchase;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.offerwall.GetPointListener;
import com.elbelor.sdk.offerwall.OnOfferwallClosedListener;
import com.elbelor.sdk.offerwall.UsePointListener;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.VPLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton binder that also acts as the SDK's event listener, so init's setListener makes SDK
 * callbacks flow back into this object and on to Unity.
 */
public class VPUnityBinder implements ElbeLor.ElbeLorListener {
    /**
     * Built when the class loads; the constructor is private, so this is the only instance and
     * Unity reaches the binder through it.
     */
    public static VPUnityBinder gInstance = new VPUnityBinder();

    private final static String TAG = "VPUnityBinder";

    /**
     * Values of the lifecycle field: UNKNOWN until the first start or stop call, then ANDROID or
     * UNITY for good.
     */
    private final int LIFECYCLE_UNKNOWN = -1;
    private final int LIFECYCLE_ANDROID = 0;
    private final int LIFECYCLE_UNITY = 1;

    // Set by whichever side (Android or Unity) reports start/stop first; only that side drives the session afterwards.
    private volatile int lifecycle = LIFECYCLE_UNKNOWN;

    /**
     * Read by every SDK call here; methods that use it outside a UI-thread task see whichever
     * instance is current at that moment, including the constructor's instance before init's task
     * has run.
     */
    ElbeLor vp;

    /**
     * Uses whatever ElbeLor instance exists before init.
     */
    private VPUnityBinder() {
        VPLog.d(TAG, "new VPUnityBinder()");
        vp = ElbeLor.getInstance();
    }

    /**
     * Builds the event JSON from handlerKey plus name/value pairs at even/odd positions, e.g.
     * ("OnGetPoint", "point", 5, "msg", "ok") gives
     * {"handlerKey":"OnGetPoint","point":5,"msg":"ok"}. Names are cast to String; only Integer,
     * Double and String values are written, so a null or other-typed value leaves its name out.
     * With no pairs the JSON holds only handlerKey.
     */
    private String makeEventString(final String handlerKey, final Object ... args) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("handlerKey", handlerKey);

        if (args.length >= 2) {
            for (int i = 0; i < args.length; i += 2) {
                String name = (String) args[i];

                Object value = args[i + 1];
                // An Integer fails both later checks, so it is written once as an int and never
                // overwritten as a double.
                if (value instanceof Integer) {
                    jsonObject.put(name, (int) value);
                }

                if (value instanceof Double) {
                    jsonObject.put(name, (double) value);
                } else if (value instanceof String) {
                    jsonObject.put(name, (String) value);
                }
            }
        }

        return jsonObject.toString();
    }

    /**
     * Builds the reward event, which needs a nested array that makeEventString cannot express. For
     * placement "main" and one reward named "gold" with quantity 10 the result is
     * {"handlerKey":"OnRequestRewards","rewards":[{"name":"gold","quantity":10}],"placement":"main"};
     * an empty list gives "rewards":[].
     */
    private String makeRewardString(final String handlerKey, final String placement, ArrayList<VPReward> rewards) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("handlerKey", handlerKey);

        JSONArray jsonArray = new JSONArray();

        for (VPReward reward : rewards) {
            JSONObject rewardObject = new JSONObject();
            rewardObject.put("name", reward.getName());
            rewardObject.put("quantity", reward.getQuantity());
            jsonArray.put(rewardObject);
        }

        jsonObject.put("rewards", jsonArray);
        jsonObject.put("placement", placement);

        return jsonObject.toString();
    }

    /**
     * Every event goes to the ElbeLorManager GameObject's HandleNativeEvent method, and Unity
     * tells events apart by handlerKey. If the JSON cannot be built, the error is only logged and
     * Unity gets nothing.
     */
    final void sendUnityMessage(final String handlerKey, final Object ... args) {
        try {
            final String event = makeEventString(handlerKey, args);
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", event);
            // Logged only after a successful send, so a missing debug line means the JSON step
            // failed.
            VPLog.d(TAG, handlerKey + " " + event);
        } catch (JSONException e) {
            VPLog.v(TAG, handlerKey + " " + e.getLocalizedMessage());
        }
    }

    private synchronized void setLifecycle(final int lifecycle) {
        // Only the first caller fixes the owner, even when both sides arrive at once.
        if (this.lifecycle == LIFECYCLE_UNKNOWN) {
            this.lifecycle = lifecycle;
        }
    }

    // region - Static Methods
    public static boolean isTest() {
        return ElbeLor.isTest();
    }

    public static void setTest(final boolean test) {
        ElbeLor.setTest(test);
    }

    public static boolean treatPushMessage(Context context, Bundle extras) {
        return ElbeLor.treatPushMessage(context, extras);
    }
    // endregion

    // region - Public Methods
    public void appExecute() {
        // The call is queued on the UI thread and this method returns before it runs;
        // UnityPlayer.currentActivity is read when the task executes, not when Unity calls.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.appExecute(UnityPlayer.currentActivity);
            }
        });
    }

    public void cacheInterstitial(final String placement) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.cacheInterstitial(UnityPlayer.currentActivity, placement);
            }
        });
    }

    public void destroy() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends the session straight away through the SDK, whichever side owns the
                // lifecycle.
                vp.stopSessionNow();
            }
        });
    }

    public void getPoint() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result arrives later through the listener, and Unity sees it as an
                // OnGetPoint event with point and msg, or OnFailedToGetPoint with msg.
                vp.getPoint(UnityPlayer.currentActivity, new GetPointListener() {
                    @Override
                    public void failedToGet(String msg) {
                        sendUnityMessage("OnFailedToGetPoint", "msg", msg);
                    }

                    @Override
                    public void got(int point, String msg) {
                        sendUnityMessage("OnGetPoint", "point", point, "msg", msg);
                    }
                });
            }
        });
    }

    public boolean hasCachedInterstitial(final String placement) {
        // Runs on the caller's thread against the current vp, so before init's UI task has run it
        // asks the constructor's instance.
        return vp.hasCachedInterstitial(placement);
    }

    /**
     * vp is replaced on the UI thread, so it keeps the instance from the constructor until this
     * task runs. Registering this binder as listener is what forwards the ElbeLorListener
     * callbacks below to Unity.
     */
    protected void init(final String appId, final String appSecret) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp = ElbeLor.init(UnityPlayer.currentActivity, appId, appSecret);
                vp.setListener(VPUnityBinder.this);
            }
        });
    }

    public void init(final String appId, final String appSecret, final String sdkType, final String sdkVersion) {
        // SDK_TYPE gets an "Android " prefix, e.g. sdkType "Unity" becomes "Android Unity". Both
        // fields are set on the caller's thread before init posts its task, so they are already in
        // place when ElbeLor.init runs.
        ElbeLor.SDK_TYPE = "Android " + sdkType;
        ElbeLor.SDK_VERSION = sdkVersion;
        init(appId, appSecret);
    }

    public void initOfferwall(final String userId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Offerwall setup is reported back as OnOfferwallInited or
                // OnFailedToInitOfferwall, with no extra fields.
                vp.initOfferwall(UnityPlayer.currentActivity, userId, new ElbeLor.OfferwallInitListener() {
                    @Override
                    public void failedToInit() {
                        sendUnityMessage("OnFailedToInitOfferwall");
                    }

                    @Override
                    public void inited() {
                        sendUnityMessage("OnOfferwallInited");
                    }
                });
            }
        });
    }

    public boolean isPushEnabled() {
        // Unlike most methods, this and the other push and notification calls without a UI task
        // run on the caller's thread with the Activity current at call time.
        return ElbeLor.isPushEnabled(UnityPlayer.currentActivity);
    }

    public void joinComplete() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.joinComplete(UnityPlayer.currentActivity);
            }
        });
    }

    public void missionComplete() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.missionComplete(UnityPlayer.currentActivity);
            }
        });
    }

    @Deprecated
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false and passes nothing to the SDK.
        return false;
    }

    public void onNewIntent(final Intent intent) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.onNewIntent(UnityPlayer.currentActivity, intent);
            }
        });
    }

    public void onStart() {
        try {
            // The first start or stop from either side claims ownership. If Android's onStart
            // comes first, lifecycle becomes ANDROID, and a later unityOnStart or unityOnStop sees
            // a value other than UNITY and does nothing.
            if (lifecycle == LIFECYCLE_UNKNOWN) {
                setLifecycle(LIFECYCLE_ANDROID);
            }
            // Re-read after setLifecycle: if Unity claimed ownership between the check and the
            // set, the value is UNITY and this Android call is skipped.
            if (lifecycle == LIFECYCLE_ANDROID) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vp.onStart(UnityPlayer.currentActivity);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception thrown while checking or scheduling is passed to VPExceptionHandler
            // instead of reaching the Android caller.
            VPExceptionHandler.report(e);
        }
    }

    @Deprecated
    public void onStart(Activity activity) {
        // The activity argument is ignored; the session uses UnityPlayer.currentActivity.
        onStart();
    }

    public void onStop() {
        try {
            if (lifecycle == LIFECYCLE_UNKNOWN) {
                setLifecycle(LIFECYCLE_ANDROID);
            }
            // Same ownership rule as onStart, so stop calls are forwarded only from the side that
            // also forwards start calls.
            if (lifecycle == LIFECYCLE_ANDROID) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vp.onStop(UnityPlayer.currentActivity);
                    }
                });
            }
        } catch (Exception e) {
            VPExceptionHandler.report(e);
        }
    }

    @Deprecated
    public void onStop(Activity activity) {
        onStop();
    }

    public void openInterstitial(final String placement) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.openInterstitial(UnityPlayer.currentActivity, placement);
            }
        });
    }

    public void openOfferwall() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.openOfferwall(UnityPlayer.currentActivity, new OnOfferwallClosedListener() {
                    @Override
                    public void closed(boolean param) {
                        // makeEventString does not write Boolean values, so the flag is sent as
                        // the integer 1 or 0 under "val".
                        sendUnityMessage("OnOfferwallClosed", "val", param ? 1 : 0);
                    }
                });
            }
        });
    }

    public void registerPushToken(final String pushToken) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.registerPushToken(pushToken);
            }
        });
    }

    public void setLogLevel(final int level) {
        // Takes effect at once on the caller's thread and changes VPLog's level for everything
        // that logs through it.
        VPLog.setLevel(level);
    }

    public void setNotificationLights(final int argb, final int onMs, final int offMs) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElbeLor.setNotificationLights(UnityPlayer.currentActivity, argb, onMs, offMs);
            }
        });
    }

    public void setNotificationVibrate(final long[] patternMillis) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElbeLor.setNotificationVibrate(UnityPlayer.currentActivity, patternMillis);
            }
        });
    }

    public void setPushEnable(final boolean enable) {
        ElbeLor.setPushEnable(UnityPlayer.currentActivity, enable);
    }

    public void setUserAccountType(final String accountType) {
        ElbeLor.setUserAccountType(accountType);
    }

    public void setUserBirth(final String birth) {
        ElbeLor.setUserBirth(birth);
    }

    public void setUserFriends(final double friends) {
        ElbeLor.setUserFriends(friends);
    }

    public void setUserGender(final String gender) {
        ElbeLor.setUserGender(gender);
    }

    public void setUserId(final String userId) {
        ElbeLor.setUserId(userId);
    }

    public void setUserInfo(final String userInfo) {
        VPLog.v(TAG, "setUserInfo(" + userInfo + ")");

        // A string that SdkUtils does not recognise as serialized data is dropped without any call
        // to the SDK.
        if (SdkUtils.isSerializedData(userInfo)) {
            HashMap<String, String> dict = SdkUtils.parseSerializedData(userInfo);
            ElbeLor.setUserInfo(dict);
        }
    }

    public void setUserLevel(final double level) {
        ElbeLor.setUserLevel(level);
    }

    public void setUserServerId(final String serverId) {
        ElbeLor.setUserServerId(serverId);
    }

    public void showNotification(final int notificationId, final String title, final String text, final boolean autoCancel) {
        ElbeLor.showNotification(UnityPlayer.currentActivity, notificationId, title, text, autoCancel);
    }

    public void trackEvent(final String keyName) {
        // Like the other trackEvent methods, this runs on the caller's thread and uses the current
        // vp.
        vp.trackEvent(keyName);
    }

    @Deprecated
    public void trackEventDict(final String keyName, final String stringified) {
        VPLog.v(TAG, "trackEventDict(" + keyName + "," + stringified + ")");
        // Parsed without the isSerializedData check that setUserInfo performs.
        HashMap<String, String> param = SdkUtils.parseSerializedData(stringified);
        vp.trackEvent(keyName, param);
    }

    public void trackEventDouble(final String keyName, final double value) {
        vp.trackEvent(keyName, value);
    }

    /**
     * Shares the name trackEventDouble but forwards a key, a value and a score to a separate
     * trackEvent overload.
     */
    public void trackEventDouble(String keyName, String key, String value, double score) {
        vp.trackEvent(keyName, key, value, score);
    }

    public void trackPurchaseEvent(final String keyName,
                                   final String productName, final String productId,
                                   final double price, final String currencyCode,
                                   final String campaignId, final String contentId,
                                   final String contentCategory, final String userId) {
        vp.trackPurchaseEvent(keyName, productName, productId, price, currencyCode, campaignId, contentId, contentCategory, userId);
    }
    // endregion

    public void unityOnStart() {
        // Unity's counterpart of onStart: it claims ownership for UNITY only when no side has
        // claimed it yet, and otherwise runs only if Unity already owns the session.
        if (lifecycle == LIFECYCLE_UNKNOWN) {
            setLifecycle(LIFECYCLE_UNITY);
        }
        if (lifecycle == LIFECYCLE_UNITY) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vp.onStart(UnityPlayer.currentActivity);
                }
            });
        }
    }

    public void unityOnStop() {
        // Same claim-then-check order as unityOnStart, so a stop from a side that does not own the
        // session is ignored.
        if (lifecycle == LIFECYCLE_UNKNOWN) {
            setLifecycle(LIFECYCLE_UNITY);
        }
        if (lifecycle == LIFECYCLE_UNITY) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vp.onStop(UnityPlayer.currentActivity);
                }
            });
        }
    }

    public void usePoint(final int amount) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Spends points through the SDK; Unity receives OnUsePoint with the resulting
                // point value and msg, or OnFailedToUsePoint with msg.
                vp.usePoint(UnityPlayer.currentActivity, amount, new UsePointListener() {
                    @Override
                    public void failedToUse(String msg) {
                        sendUnityMessage("OnFailedToUsePoint", "msg", msg);
                    }

                    @Override
                    public void used(int point, String msg) {
                        sendUnityMessage("OnUsePoint", "point", point, "msg", msg);
                    }
                });
            }
        });
    }

    // region - ElbeLorListener Implements
    @Override
    public void onCachedInterstitial(ElbeLor vp, String placement) {
        // The SDK-side listener callbacks each map to one handlerKey and pass the placement so
        // Unity can tell ad slots apart.
        sendUnityMessage("OnCacheInterstitial", "placement", placement);
    }

    @Override
    public void onClosedInterstitial(ElbeLor vp, String placement) {
        sendUnityMessage("OnCloseInterstitial", "placement", placement);
    }

    @Override
    public void onCompleteConversion(ElbeLor vp, String placement) {
        sendUnityMessage("OnCompleteConversion", "placement", placement);
    }

    @Override
    public void onFailedToCacheInterstitial(ElbeLor vp, String placement, String error) {
        sendUnityMessage("OnFailToCacheInterstitial", "placement", placement, "error", error);
    }

    @Override
    public void onFailedToOpenInterstitial(ElbeLor vp, String placement, String error) {
        sendUnityMessage("OnFailToOpenInterstitial", "placement", placement, "error", error);
    }

    @Override
    public void onReadyToOpenInterstitial(ElbeLor vp, String placement) {
        sendUnityMessage("OnOpenInterstitial", "placement", placement);
    }

    @Override
    public void onRequestedOpen(ElbeLor vp, String placement, String url) {
        // A null URL would make makeEventString drop the key, so it is replaced by an empty string
        // and "url" is always present.
        sendUnityMessage("OnRequestOpenUrl", "placement", placement, "url", (url == null) ? "" : url);
    }

    @Override
    public void onRequestedPurchase(ElbeLor vp, String placement, VPPurchase purchase) {
        // Each purchase field goes through makeEventString, so a field that is null or not an
        // Integer, Double or String is left out of the event.
        sendUnityMessage("OnRequestPurchase",
                "placement", placement,
                "name", purchase.getName(),
                "productId", purchase.getProductId(),
                "quantity", purchase.getQuantity(),
                "campaignId", purchase.getCampaignId(),
                "contentId", purchase.getContentId());
    }

    @Override
    public void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> rewards) {
        try {
            final String rewardsJson = makeRewardString("OnRequestRewards", placement, rewards);
            // Sent to the same GameObject and method as the other events, so Unity still tells it
            // apart by its handlerKey.
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", rewardsJson);
            VPLog.d(TAG, "onRequestedReward " + rewardsJson);
        } catch (JSONException e) {
            // If the JSON cannot be built, only this log line is written and Unity receives no
            // reward event.
            VPLog.v(TAG, "onRequestedReward");
        }
    }
    // endregion
}
