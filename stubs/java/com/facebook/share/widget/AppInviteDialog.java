// Stand-in for the Facebook SDK's com.facebook.share.widget.AppInviteDialog: opens the Facebook screen for a
// result, which the local test user accepts; the registered callback hears of it through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private static final int REQUEST_CODE = 64213;
    private final Activity activity;

    public static class Result {
    }

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(AppInviteContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }
}
