/*
 * Wraps Android runtime permission checks and requests for a support fragment, tagging every
 * request with one fixed request code so its answer can be told apart from the fragment's other
 * requests. hasPermissions only checks and never asks. requestPermissions asks, first showing a
 * rationale dialog when Android advises one. onRequestPermissionsResult must be called from the
 * fragment's own result callback, and it turns the answer into PermissionListener calls. No state
 * is kept between calls apart from the constant.
 */
package com.garrorio.android.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests made from a fragment. Results come back to the fragment's
 * onRequestPermissionsResult, which hands them to onRequestPermissionsResult here.
 */
public class PermissionManager {

    /**
     * Every request made here uses this code, and onRequestPermissionsResult drops results that
     * carry any other code, so it must stay distinct from other request codes the fragment uses.
     */
    private static final int REQUEST_CODE = 7001;

    public interface PermissionListener {
        void onPermissionsGranted(List<String> permissions);

        void onPermissionsDenied(List<String> permissions);

        /**
         * The user closed the explanation without letting the request be made.
         */
        void onPermissionRequestRejected();
    }

    /**
     * Returns true only when every permission is already granted, stopping at the first one that
     * is not; with no permissions passed it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Asks for the permissions. When Android advises explaining first, the rationale is shown and
     * the request is made only if the user goes on.
     */
    public static void requestPermissions(final Fragment fragment, final PermissionListener listener, String rationale,
                                          final String... permissions) {
        // explain becomes true if Android advises a rationale for at least one permission; the |=
        // keeps checking the rest rather than stopping early.
        boolean explain = false;
        for (String permission : permissions) {
            explain |= fragment.shouldShowRequestPermissionRationale(permission);
        }
        // The request goes out at once when no rationale is advised or none was supplied, so a
        // null or empty rationale always skips the dialog.
        if (!explain || TextUtils.isEmpty(rationale)) {
            fragment.requestPermissions(permissions, REQUEST_CODE);
            return;
        }
        // The dialog cannot be cancelled by touching outside it or pressing back, so the user must
        // press OK, which makes the request, or Cancel, which calls onPermissionRequestRejected
        // and makes no request, so no result callback follows.
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.requestPermissions(permissions, REQUEST_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPermissionRequestRejected();
                    }
                })
                .show();
    }

    /**
     * Splits the answer to a request made here into granted and denied permissions.
     */
    public static void onRequestPermissionsResult(Fragment fragment, PermissionListener listener, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // Results with other request codes belong to other callers and are left alone.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        // Bounding by both array lengths avoids an index error when they differ; the extra entries
        // of the longer array are dropped.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // Each list is reported only when it is non-empty, so a mixed answer calls
        // onPermissionsGranted and then onPermissionsDenied, in that order, and an empty answer
        // calls neither.
        if (!granted.isEmpty()) {
            listener.onPermissionsGranted(granted);
        }
        if (!denied.isEmpty()) {
            listener.onPermissionsDenied(denied);
        }
    }
}
