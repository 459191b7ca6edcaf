package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;

/**
 * Stand-in for the Facebook SDK's LoginManager (Facebook cannot be reached here): logging in signs
 * in the account written in the stubs settings file, the file named by the system property
 * "facebook.properties", else stubs/facebook.properties under "stubs.dir" (id, first_name,
 * last_name, email, gender). The result reaches the fragment's onActivityResult as the Facebook
 * login screen's would; with no account id in the file the login is cancelled.
 */
public class LoginManager {
    private static final int REQUEST_CODE = 0xFB;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                Bundle account = data.getExtras();
                Profile.setCurrentProfile(new Profile(account.getString("id"), account.getString("first_name", ""),
                        account.getString("last_name", "")));
                callback.onSuccess(new LoginResult(new AccessToken(account)));
            }
        });
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        Properties account = new Properties();
        String file = System.getProperty("facebook.properties",
                System.getProperty("stubs.dir", "stubs") + "/facebook.properties");
        try (InputStream in = new FileInputStream(file)) {
            account.load(in);
        } catch (IOException e) {
            account.clear();
        }
        final Intent data = new Intent();
        for (String name : account.stringPropertyNames()) {
            data.putExtra(name, account.getProperty(name).trim());
        }
        final int resultCode = data.getStringExtra("id") == null || data.getStringExtra("id").isEmpty()
                ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(REQUEST_CODE, resultCode, data);
            }
        });
    }
}
