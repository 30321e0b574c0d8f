package com.garrorio.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app's SMS-retriever hash, one per signing certificate: SHA-256 of
 * "<package name> <certificate as hex>", its first 9 bytes in base64, cut to 11 characters.
 */
public class AppSignatureHelper {
    private final Context context;

    public AppSignatureHelper(Context context) {
        this.context = context;
    }

    /**
     * Empty when the package or its signatures cannot be read.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    byte[] hash = digest.digest((packageName + " " + signature.toCharsString()).getBytes("UTF-8"));
                    hashes.add(Base64.encodeToString(Arrays.copyOf(hash, 9), Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashes;
    }
}
