/*
 * Stand-in for the Facebook SDK's login button (see FacebookSdk): a click logs in with the read
 * permissions set on it.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private List<String> mPermissions = new ArrayList<String>();
    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        super(context);
        setText("Log in with Facebook");
    }

    public void setReadPermissions(List<String> permissions) {
        mPermissions = permissions;
    }

    /**
     * The CallbackManager is ignored in this stub, while the real button routes its results
     * through it.
     */
    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        LoginManager.getInstance().logInWith(mPermissions, mCallback);
        return true;
    }
}
