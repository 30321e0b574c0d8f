/*
 * Shows the help/FAQ web page in a WebView under its own action bar title. onCreateView turns on
 * images and JavaScript, loads the fixed URL, and sets a client that lets the WebView follow only
 * links containing the FAQ host and path. A central progress bar is visible while a page loads. A
 * key listener makes the back key step through the WebView history before normal back handling
 * runs.
 */
package com.garrorio.android.fragments;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import com.garrorio.android.utils.Utils;

public class FAQsFragment extends GarrorioBaseFragment {

    private OnFragmentInteractionListener mListener;

    // layout
    ProgressBar progressBarCentral;
    private WebView wb_faq;
    /**
     * Loaded on every onCreateView; the link filters below match its host and path as a substring.
     */
    String URL = "https://musicapp.example/faq";


    public static FAQsFragment newInstance() {
        FAQsFragment fragment = new FAQsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public FAQsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = null;
        try {

            // Inflating the layout
            rootView = inflater.inflate(R.layout.fragment_faq, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "FAQ");
            mCurrentFragmentTag = "FAQ";

            wb_faq = (WebView) rootView.findViewById(R.id.wb_faq);
            progressBarCentral = (ProgressBar) rootView.findViewById(R.id.progressBarCentral);

            wb_faq.getSettings().setLoadsImagesAutomatically(true);
            wb_faq.getSettings().setJavaScriptEnabled(true);
            wb_faq.loadUrl(URL);

            setUpActionBar(rootView, "Help / FAQ's");

            wb_faq.setWebViewClient(new WebViewClient());


            wb_faq.setWebViewClient(new WebViewClient() {
                // The request-based overload applies on API 21 and later, and the string overload
                // on older versions. Both use the same rule, so the filter holds on all of them.
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    // Returning false lets the WebView load the link itself, and true cancels it.
                    // So a tap on a link that does not contain the FAQ host and path, such as an
                    // outside site, does nothing. Any URL whose text contains that path passes,
                    // query strings included.
                    if (request.getUrl().toString().contains("musicapp.example/faq"))
                        return false;

                    return true;

                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url.contains("musicapp.example/faq"))
                        return false;

                    return true;
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    // Shown at every page start and hidden at every finish, so links followed
                    // inside the FAQ show it too.
                    progressBarCentral.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBarCentral.setVisibility(View.GONE);
                }
            });


            // back key navigates the web view history first
            wb_faq.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                    // Acts only on ACTION_DOWN, so one press steps back once. With no history it
                    // returns false and the key goes on to the usual back handling.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN
                            && wb_faq.canGoBack()) {
                        wb_faq.goBack();
                        return true;
                    }
                    return false;
                }
            });

            // Lets the root view take focus in touch mode, so key input reaches the view tree.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();


        } catch (Exception e) {
            e.printStackTrace();

        }
        return rootView;
    }

    /**
     * Forwards the URI only while mListener is non-null; onDetach sets it to null.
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
        void onFragmentInteraction(Uri uri);
    }

}
