// Stand-in for the Facebook SDK's login button, which can't reach Facebook here: a click signs in LoginManager's account and answers the callback.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(v -> {
            AccessToken token = LoginManager.getInstance().logIn(readPermissions);
            if (token == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    /**
     * Ignores the callback manager, which the SDK uses to route the login activity's result,
     * because here the click calls the callback itself.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
