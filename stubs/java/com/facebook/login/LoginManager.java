/*
 * Stand-in for the Facebook SDK's login manager (see FacebookSdk): a login with the device's user
 * succeeds with the permissions asked for, with none it is cancelled; the answer arrives on the
 * main looper, to the callback registered by then.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /**
     * No login screen opens here: the activity is ignored and the answer is posted straight to the
     * callback, while the real SDK starts a login activity and answers through
     * CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logInWith(permissions, null);
    }

    public void logInWith(final Collection<String> permissions, final FacebookCallback<LoginResult> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                FacebookCallback<LoginResult> target = callback != null ? callback : mCallback;
                String userId = FacebookSdk.userId();
                if (userId == null) {
                    if (target != null) target.onCancel();
                    return;
                }
                AccessToken current = AccessToken.getCurrentAccessToken();
                HashSet<String> granted = new HashSet<String>(permissions);
                if (current != null && current.getUserId().equals(userId)) granted.addAll(current.getPermissions());
                AccessToken token = new AccessToken("EAAB" + Integer.toHexString(userId.hashCode()) + granted.size(), userId, granted);
                AccessToken.setCurrentAccessToken(token);
                if (target != null) target.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        System.out.println("Facebook: logged out");
    }
}
