/*
 * Shows an event's ticket page in a WebView under a title taken from the arguments, and guards
 * against leaving it during payment. A WebViewClient watches each navigation; reaching certain
 * pages on the payment host sets a flag that the back-key listener reads to ask for confirmation
 * before exiting. When the flag is off, back walks the WebView history instead. The same client
 * shows a progress dialog while a page loads and dismisses it when loading ends; cancelling that
 * dialog leaves the screen. onDestroyView clears both the flag and the dialog.
 */
package com.garrorio.android.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garrorio.android.R;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Utils;

public class EventDetailFragment extends GarrorioBaseFragment {
    private static final String ARG_Link = "link";
    private String link;
    private static final String ARG_Title = "title";
    private String title;
    private WebView mWebAview;
    private AlertDialog mConfirmationDialog;
    /**
     * True while the last navigation on the payment host went to an Index, Confirm or Checkout
     * page; navigations to other hosts leave it unchanged.
     */
    private boolean showConformationDialogue;
    /**
     * Non-null only between onPageStarted and onPageFinished; the null check keeps repeated page
     * starts from stacking dialogs.
     */
    ProgressDialog progressDialog = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param link  Link of the Ticket URL.
     * @param title Title of the Eventpage.
     * @return A new instance of fragment EventDetailFragment.
     */

    public static EventDetailFragment newInstance(String link, String title) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Link, link);
        args.putString(ARG_Title, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            link = getArguments().getString(ARG_Link);
            title = getArguments().getString(ARG_Title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_event_detail, container, false);
            setUpActionBar(rootView, title);
            Utils.publishGoogleAnalyticsEvent("section", "open", title);
            mCurrentFragmentTag = "EVENT_DETAIL";
            mWebAview = (WebView) rootView.findViewById(R.id.webView);
            mWebAview.getSettings().setLoadsImagesAutomatically(true);
            // JavaScript runs for the page's own scripts. The cache is cleared, disk files
            // included, so each visit loads fresh content.
            mWebAview.getSettings().setJavaScriptEnabled(true);
            showConformationDialogue = false;
            mWebAview.clearCache(true);
            CookieManager cookieManager = CookieManager.getInstance();
            // From Lollipop on, third-party cookies must be allowed for each WebView; older
            // versions only have the global cookie switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(mWebAview, true);
            } else {
                cookieManager.setAcceptCookie(true);
            }
            mWebAview.loadUrl(link);
            mWebAview.setWebViewClient(new WebViewClient() {

                // Lollipop and later call this overload and older versions call the String one.
                // Both update the flag the same way and return false, so the WebView itself loads
                // every URL.
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    Uri uri = Uri.parse(url);
                    if ("easypay.easypaisa.com.pk".equalsIgnoreCase(uri.getHost())) {
                        // Matches any URL that contains one of the three page names: a Confirm.jsf
                        // URL on that host sets the flag, and any other page on it clears the
                        // flag.
                        showConformationDialogue = url.contains("Index.jsf") || url.contains("Confirm.jsf") || url.contains("Checkout.jsf");
                    }
                    return false;
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if ("easypay.easypaisa.com.pk".equalsIgnoreCase(uri.getHost())) {
                        showConformationDialogue = url.contains("Index.jsf") || url.contains("Confirm.jsf") || url.contains("Checkout.jsf");
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // No new dialog is made while one is already showing or while the activity is
                    // finishing.
                    if (progressDialog == null && !mActivity.isFinishing()) {
                        progressDialog = new ProgressDialog(mActivity);
                        progressDialog.setMessage("Loading. Please wait...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(true);
                        // Cancelling with back while a page loads leaves the screen through the
                        // activity held in Constants.context.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ((FragmentActivity) Constants.context).onBackPressed();
                            }
                        });
                        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                if(progressDialog != null) {
                                    // Restyles the dialog's spinner once the dialog is shown and
                                    // its progress view can be found.
                                    Utils.updateProgressBarStyle((ProgressBar) progressDialog.findViewById(android.R.id.progress));
                                }
                            }
                        });
                        progressDialog.show();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Dismisses and drops the dialog so the next page start can create a new one.
                    Utils.dismissDialog(progressDialog);
                    progressDialog = null;
                }
            });
            mWebAview.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // While the flag is set, back asks for confirmation. Otherwise it steps back
                    // through WebView history, then leaves the activity. Back key events are
                    // consumed; other keys are left unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (showConformationDialogue) {
                                showConfirmationDialog();
                            } else {
                                if (mWebAview.canGoBack()) {
                                    mWebAview.goBack();
                                } else {
                                    mActivity.onBackPressed();
                                }
                            }
                        }
                        // Back is consumed on both down and up, but only up acts, so one press
                        // triggers one action.
                        return true;
                    }
                    return false;
                }
            });
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void showConfirmationDialog() {
        try {
            // A second back press while the dialog is showing does nothing more.
            if (mConfirmationDialog != null && mConfirmationDialog.isShowing())
                return;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Constants.context);
            // The dialog is not cancelable, so it ends only through Yes, which goes back through
            // the activity, or No, which closes it and clears the reference.
            alertDialogBuilder.setTitle("Confirmation!").setMessage("Do you really want to exit?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utils.dismissDialog(dialog);
                            mConfirmationDialog = null;
                        }
                    });
            mConfirmationDialog = alertDialogBuilder.create();
            mConfirmationDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the flag and dismisses the loading dialog so the destroyed view does not leave a
        // dialog attached to the activity.
        showConformationDialogue = false;
        Utils.dismissDialog(progressDialog);
        progressDialog = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
