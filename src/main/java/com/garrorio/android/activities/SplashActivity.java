/*
 * Acts as a startup gate. It checks a fixed list of permissions, asks for any that are missing,
 * and runs initApp only when all are granted. If everything is already granted, onCreate calls
 * initApp directly. Otherwise onRequestPermissionsResult either calls initApp or shows one dialog
 * that retries the request, opens the app settings, or exits. initApp resets shared app state,
 * then one second later either logs in a guest or binds the player, depending on the stored user.
 */
package com.garrorio.android.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.AppSharedPreferences;
import com.garrorio.android.R;
import com.garrorio.android.utils.AppSignatureHelper;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends GarrorioBaseActivity {

    /**
     * Ties the request to its result callback; results carrying any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 369;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Constants.context = SplashActivity.this;

        Utils.updateProgressBarStyle(findViewById(R.id.progressBarCentral));
        // When anything is missing, initApp waits for onRequestPermissionsResult instead.
        if (checkAndRequestPermissions()) {
            initApp();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.context = SplashActivity.this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.context = SplashActivity.this;
    }

    /**
     * Every entry is checked on each pass, and only those not yet granted are requested.
     */
    String appPermissions[] = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.VIBRATE};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            HashMap<String, Integer> permissionsDenied = new HashMap<>();
            int deniedCount = 0;
            // An empty grantResults array also leaves deniedCount at 0, so it proceeds to initApp.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionsDenied.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }
            // Example: if 2 of the 9 listed permissions are denied, deniedCount is 2 and a single
            // dialog follows; if none are denied, the app starts.
            if (deniedCount == 0) {
                initApp();
            } else {
                // A single dialog is shown, chosen by the first denied permission.
                for (Map.Entry<String, Integer> entry : permissionsDenied.entrySet()) {
                    String permissionName = entry.getKey();
                    int permissionResult = entry.getValue();
                    // When the system offers a rationale, the dialog explains the need, and its
                    // grant button re-runs checkAndRequestPermissions, which asks again only for
                    // what is still missing.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {

                        AppPopups.getInstance().showPermissionDialog("Permissions Required!", "This app needs Internet, Storage and Location permissions to work without any problems.", R.string.yes_grant_permissions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkAndRequestPermissions();
                            }
                        }, R.string.no_exit_app, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }, false);

                    } else {

                        // Without a rationale, as after a permanent denial, the system prompt
                        // cannot be shown again. The dialog therefore offers this app's details
                        // settings page instead.
                        AppPopups.getInstance().showPermissionDialog("", "You have denied some permissions. Allow all permissions at [Setting] > [Permissions]", R.string.go_to_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                // NEW_TASK opens settings in its own task, and this screen then
                                // finishes, so returning does not resume the splash.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }, R.string.no_exit_app, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }, false);

                    }
                    break;
                }
            }
        }
    }


    /**
     * Called only once all listed permissions are granted. AppSharedPreferences is created here
     * with the application context before the delayed task reads it through the no-argument
     * getInstance.
     */
    private void initApp() {
        NetworkUtils.getInstance().resetStreams();
        AppController.getInstance().setIncomingLink();
        AppController.getInstance().setIncomingData();
        AppController.getInstance().setUDID();
        AppSharedPreferences.getInstance(getApplicationContext()).init();
        // Discover sections cached by an earlier run are fetched again.
        Utils.resetDiscoverPage();

        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        appSignatureHelper.getAppSignatures();
        // The signatures are computed and written to the error log on every start.
        GarrorioLogUtils.e("Garrorio", "App Signature: " + appSignatureHelper.getAppSignatures());

        // After 1000 ms the stored user is loaded. When getUser() is null, a guest login is made
        // with the device id; otherwise the player is bound.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppController.getInstance().setUser(AppSharedPreferences.getInstance().getUser());
                if (AppController.getInstance().getUser() == null) {
                    NetworkUtils.getInstance().loginGuest(AppController.getInstance().getUDID());
                } else {
                    PlayerUtils.getInstance().bindPlayer();
                }
            }
        }, 1000L);
    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it requests
     * just the missing ones under PERMISSION_REQUEST_CODE and returns false, so callers must wait
     * for onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : appPermissions) {
            int result = ActivityCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    // Back is ignored while the splash screen is shown.
    @Override
    public void onBackPressed() {
    }


}
