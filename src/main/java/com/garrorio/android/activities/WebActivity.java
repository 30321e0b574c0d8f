/*
 * Opens the http or https URI from the launching intent in a WebView, with JavaScript on and file
 * access off. An empty URI string or any other scheme finishes the activity at once. A progress
 * dialog covers each load from page start to page finish. The back key steps through the WebView's
 * own history until there is nothing left to go back to, and then falls through to the activity's
 * normal back handling.
 */
package com.garrorio.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.utils.Utils;

public class WebActivity extends GarrorioBaseActivity {

    private ProgressDialog progressDialog = null;
    /**
     * Assigned only when the intent URI passes both checks below.
     */
    private WebView mWebActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        try {
            Uri uri = getIntent().getData();
            // Both conditions must hold. For example, a file: or javascript: URI is non-empty but
            // fails isWebScheme, so the activity finishes without loading anything.
            if (!TextUtils.isEmpty(uri.toString()) && isWebScheme(uri)) {
                mWebActivity = (WebView) findViewById(R.id.webActivity);
                mWebActivity.getSettings().setLoadsImagesAutomatically(true);
                mWebActivity.getSettings().setJavaScriptEnabled(true);
                mWebActivity.getSettings().setAllowFileAccess(false);
                mWebActivity.loadUrl(uri.toString());
                mWebActivity.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // The same single-dialog guard as a page start: a repeated start before
                        // the finish reuses the dialog already showing, and nothing is shown on a
                        // closing activity.
                        if (progressDialog == null && !isFinishing()) {
                            progressDialog = new ProgressDialog(WebActivity.this);
                            progressDialog.setMessage("Loading. Please wait...");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(false);
                            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    // Guards against the dialog having been dismissed and nulled
                                    // before the show callback arrives.
                                    if (progressDialog != null) {
                                        Utils.updateProgressBarStyle((ProgressBar) progressDialog.findViewById(android.R.id.progress));
                                    }
                                }
                            });
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Utils.dismissDialog(progressDialog);
                        // Nulling the field lets the next navigation create and show a new dialog.
                        progressDialog = null;
                    }
                });
                mWebActivity.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // When there is no history, this returns false, so the key reaches the
                        // activity's default back handling. Only key-up goes back, so one press
                        // steps back one page.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebActivity.canGoBack()) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                mWebActivity.goBack();
                            }
                            return true;
                        }
                        return false;
                    }
                });

            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the network error dialog on every resume while offline.
        if(!Utils.isOnline()){
            AppPopups.getInstance().showNetworkErrorMessageDialog(WebActivity.this);
        }
    }

    /**
     * The literal is the receiver, so a URI with no scheme (null) returns false. The comparison
     * ignores case, so "HTTPS" also passes.
     */
    private static boolean isWebScheme(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

}
