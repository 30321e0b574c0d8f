/*
 * Shows a blog in a WebView, starting at the URL passed in the fragment arguments. Link taps load
 * in the WebView only when their host is the blog host or one of its subdomains; for other links
 * the client returns true, so the WebView does not load them. A cancelable progress dialog appears
 * when a page starts and is dismissed when it finishes. The back key steps back through the
 * WebView history before it is passed on to other handlers.
 */
package com.garrorio.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garrorio.android.R;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Utils;

import java.util.Locale;

public class BlogsFragment extends GarrorioBaseFragment {


    /**
     * Default start address; onCreate replaces it with the "URL" argument, which both factories
     * always store, so passing null to newInstance(String) leaves this null.
     */
    String BLOGS_URL = "https://journal.example";

    private OnFragmentInteractionListener mListener;
    private WebView blogList;
    /**
     * Non-null only while a page-load dialog is on screen; onPageStarted checks it so redirects or
     * chained loads do not stack a second dialog.
     */
    ProgressDialog progressDialog = null;

    int offset = 0;
    int limit = 10;

    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;

    /**
     * Both factories write the start address under the "URL" key that onCreate reads back.
     */
    public static BlogsFragment newInstance() {
        BlogsFragment fragment = new BlogsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", "https://journal.example");
        fragment.setArguments(bundle);
        return fragment;
    }

    public static BlogsFragment newInstance(String url) {
        BlogsFragment fragment = new BlogsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public BlogsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            BLOGS_URL = getArguments().getString("URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_blog, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "Blog");
            mCurrentFragmentTag = "BLOG";
            blogList = (WebView) view.findViewById(R.id.blogList);
            blogList.getSettings().setLoadsImagesAutomatically(true);
            blogList.getSettings().setJavaScriptEnabled(true);
            blogList.loadUrl(BLOGS_URL);

            setUpActionBar(view, "Blogs");

            // Only pages of the blog host are loaded inside the WebView
            blogList.setWebViewClient(new WebViewClient() {
                @Override
                @TargetApi(21)
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning true tells the WebView not to load the URL itself, so only
                    // blog-host addresses navigate inside it. This overload is the one used on API
                    // 21 and later.
                    return !isBlogHost(request.getUrl());
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Overload for older platforms with the same rule; a null URL counts as
                    // off-host and is not loaded.
                    return url == null || !isBlogHost(Uri.parse(url));
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Creates the dialog only once per load cycle and not while the activity is
                    // finishing.
                    if (progressDialog == null && !mActivity.isFinishing()) {
                        progressDialog = new ProgressDialog(mActivity);
                        progressDialog.setMessage("Loading. Please wait...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(true);
                        // Cancelling with back closes the dialog and also forwards a back press to
                        // the activity held in Constants.context.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ((Activity) Constants.context).onBackPressed();
                            }
                        });
                        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {
                                // onPageFinished may already have cleared the field by the time
                                // the show callback runs, hence the null check before styling the
                                // progress bar.
                                if (progressDialog != null) {
                                    Utils.updateProgressBarStyle((ProgressBar) progressDialog
                                            .findViewById(android.R.id.progress));
                                }
                            }
                        });
                        progressDialog.show();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Resetting the field lets the next page start create a fresh dialog.
                    Utils.dismissDialog(progressDialog);
                    progressDialog = null;
                }
            });

            blogList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While the WebView has history, back is consumed on both down and up so it
                // reaches no other handler, but navigation happens only on key-up, once per press.
                // With no history the key is returned unhandled.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && blogList.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            blogList.goBack();
                        }
                        return true;
                    }
                    return false;
                }
            });
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private static boolean isBlogHost(Uri uri) {
        String host = uri == null ? null : uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("journal.example") || host.endsWith(".journal.example");
    }

    /**
     * Forwards to the listener only when one is set; after onDetach clears it, calls do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
