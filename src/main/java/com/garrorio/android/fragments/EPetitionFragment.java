/*
 * Shows a petition page built from fanpage data. onCreateView inflates the layout, wires the click
 * handlers, then POSTs the id taken from the arguments to the fanpage endpoint. A response that
 * isResponseOk accepts is parsed by dataReceived into mFanpageData, the state every handler reads,
 * and updateView fills the hidden container and reveals it. Tapping the sign button sends the
 * follow call, raises the follower count locally and opens an optional comment dialog, and either
 * dialog button ends in share(). Requests are tagged with the class name so onPause can cancel
 * them, and onResume fetches again if no data had arrived.
 */
package com.garrorio.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.ContentViewAdapter;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EPetitionFragment extends GarrorioBaseFragment {
    /**
     * Bundle key under which newInstance stores the fanpage id that onCreate reads back into
     * fanpageId.
     */
    private static final String ARG_PARAM1 = "param1";

    private View rootView;

    private LinearLayout ll_fanpage;
    private TextView artistName;
    private TextView txt_followers_count;
    private RelativeLayout rl_followers;
    private RelativeLayout rl_comments;
    private TextView txt_comments_count;
    private TextView tv_download_share;
    private TextView bio;
    private Button follow;
    private ImageView cover;

    private ListView lv;

    private ImageButton ib_share;

    private TextView tv_error;

    private String fanpageId;
    /**
     * Parsed page data. It stays null until a response has been accepted and parsed, and every
     * click handler and the comment request read it.
     */
    private Fanpage mFanpageData;
    /**
     * Set in onPause when no page data has been received yet, so that onResume repeats the fetch
     * once.
     */
    private boolean reloadOnResume;

    /**
     * The id goes into the fragment arguments, so it is still there when the system recreates the
     * fragment through the empty constructor.
     */
    public static EPetitionFragment newInstance(String param1) {
        EPetitionFragment fragment = new EPetitionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public EPetitionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fanpageId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.e_petitionpage_layout, container, false);

            initViews(rootView);
            setUpActionBar(rootView, "Rise for Pakistan");
            getFanPageData(fanpageId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    private void initViews(View v) throws Exception{
        ll_fanpage = (LinearLayout) v.findViewById(R.id.ll_fanpage);
        // Kept hidden until updateView has data, so the empty layout does not show while loading
        // or after a failed load.
        ll_fanpage.setVisibility(View.GONE);
        artistName = (TextView) v.findViewById(R.id.artistName);
        txt_followers_count = (TextView) v.findViewById(R.id.txt_followers_count);
        rl_followers = (RelativeLayout) v.findViewById(R.id.rl_followers);
        rl_followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the follower list for this page, reading mFanpageData at the moment of the
                // click.
                Utils.transactFragment(true, R.id.container, FollowersFragment.newInstance(mFanpageData.getId(), "fanpage", "followers"), "NONE");
            }
        });
        rl_comments = (RelativeLayout) v.findViewById(R.id.rl_comments);
        rl_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comments screen takes a Content, so a minimal one is built from the page id
                // and title with the type fanpage.
                Content data = new Content();
                data.setId(mFanpageData.getId());
                data.setTitle(mFanpageData.getTitle());
                data.setType("fanpage");

                Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(data), "CONTENT_DETAIL");
            }
        });
        txt_comments_count = (TextView) v.findViewById(R.id.txt_comments_count);
        tv_download_share = (TextView) v.findViewById(R.id.tv_download_share);
        bio = (TextView) v.findViewById(R.id.bio);
        follow = (Button) v.findViewById(R.id.follow);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Signing is only allowed when getHisOwn is the text 0. A null or any other value
                // falls through to the own-page message.
                if (mFanpageData.getHisOwn() != null && "0".equalsIgnoreCase(mFanpageData.getHisOwn())) {

                    if ("0".equalsIgnoreCase(mFanpageData.getIsAlreadyFollowed())) {
                        // The label and the count change right after the follow call is made, not
                        // in any response handler here.
                        NetworkUtils.getInstance().followUnFollowFanPage(mFanpageData, null, null);
                        follow.setText("Signed");
                        updateFollowers(1);

                        // After a new signature the user is asked for an optional reason. The
                        // dialog's buttons then lead to share.
                        postCommentDialog();
                    } else {
                        AppPopups.getInstance().showMessage(mActivity, "You already signed.", Toast.LENGTH_LONG);
                    }
                } else {
                    AppPopups.getInstance().showMessage(mActivity, "You can't follow your Own Page.", Toast.LENGTH_LONG);
                }
            }
        });
        cover = (ImageView) v.findViewById(R.id.cover);
        lv = (ListView) v.findViewById(R.id.lv);
        ib_share = (ImageButton) v.findViewById(R.id.ib_share);
        ib_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        // The share text is the signed-in user's first and last name in upper case, then a fixed
        // sentence and the page bio, and the page cover is passed as the image.
        Utils.shareOnFacebook("Sign this Petition - Rise For Pakistan", AppController.getInstance().getUser().getFirst_name().toUpperCase() + " " + AppController.getInstance().getUser().getLast_name().toUpperCase() + "   JUST SIGNED THIS PETITION ON GARRORIO.COM " + mFanpageData.getBio(), "https://garrorio.com/riseforpakistan", mFanpageData.getCover());
    }
    /**
     * POSTs the token and the fanpage id. Only a response that isResponseOk accepts is parsed, and
     * both progress bars are hidden on success, rejection and error alike.
     */
    private void getFanPageData(final String fanpageId) {
        GarrorioStringRequest postRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("fanpage"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                        }

                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                        Utils.processRequestError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("fanpageid", fanpageId);
                return Utils.checkParams(params);
            }
        };

        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        // The class name is the queue tag. onPause uses it to cancel this request together with
        // any pending comment post.
        AppController.getInstance().addToRequestQueue(postRequest, EPetitionFragment.class.getName());
    }

    @Override
    public void onPause() {
        // Cancels every queued request tagged with this class name. Because that can drop the page
        // load, the reload flag is set whenever mFanpageData is still null.
        AppController.getInstance().cancelPendingRequests(EPetitionFragment.class.getName());
        reloadOnResume = mFanpageData == null;
        // Volley does not deliver callbacks for cancelled requests, so the progress bars are
        // hidden here instead.
        GarrorioBaseActivity.hideProgressBar();
        GarrorioBaseActivity.hideProgressBarCentral();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before fetching, so one resume starts at most one load.
        if (reloadOnResume) {
            reloadOnResume = false;
            getFanPageData(fanpageId);
        }
    }

    /**
     * Expects a JSON object whose fanpageInfo array holds the page as its first element. Gson maps
     * that element onto Fanpage.
     */
    private void dataReceived(String response) {
        Gson gson = new Gson();

        try {
            final JSONObject responseObject = new JSONObject(response);
            // getJSONArray throws if the key is missing or is not an array. The catch below only
            // logs this, so the page stays hidden.
            JSONArray responseArray = responseObject.getJSONArray("fanpageInfo");

            // An empty array leaves mFanpageData unchanged and the container hidden.
            if (responseArray == null || responseArray.length() == 0)
                return;

            mFanpageData = gson.fromJson(responseArray.get(0).toString(), Fanpage.class);

            if (mFanpageData != null) {
                updateView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the views from mFanpageData and shows the container. dataReceived calls it only after
     * a non-null parse.
     */
    private void updateView() {
        ll_fanpage.setVisibility(View.VISIBLE);

        // set data
        txt_followers_count.setText(mFanpageData.getFanpageFollowersCount());
        txt_comments_count.setText(mFanpageData.getCommentsCount());
        artistName.setText(mFanpageData.getTitle());
        // The bio is treated as HTML and rendered as styled text.
        bio.setText(Html.fromHtml(mFanpageData.getBio()));
        // A cover URL containing default-cover uses the local placeholder directly. Otherwise the
        // image is loaded with the same placeholder as fallback.
        if (mFanpageData.getCover().contains("default-cover")) {
            cover.setImageResource(R.drawable.placeholder_artist);
        } else {
            BitmapUtils.loadImage(mFanpageData.getCover(), R.drawable.placeholder_artist, cover);
        }

        // Only the text 0 means not yet signed. Any other value, including null, shows Signed.
        if ("0".equalsIgnoreCase(mFanpageData.getIsAlreadyFollowed())) {
            follow.setText("Sign this petition");
        } else {
            follow.setText("Signed");
        }

        // The button is hidden unless getHisOwn is exactly 0, so a null value hides it too.
        if (!"0".equalsIgnoreCase(mFanpageData.getHisOwn())) {
            follow.setVisibility(View.GONE);
        }

        // The download line is set only when a first song exists. A page with no songs keeps the
        // layout's own text.
        if (mFanpageData.getArtistSongs() != null && !mFanpageData.getArtistSongs().isEmpty() && mFanpageData.getArtistSongs().get(0) != null) {
            String text = "<strong>Download the song '" + mFanpageData.getArtistSongs().get(0).getTitle() + "'</strong>" + " <br/><font color=\"#ff6000\">100% proceeds will go to a registered charity</font>";
            tv_download_share.setText(Html.fromHtml(text));
        }

        loadListView("song");
    }

    /**
     * Only the song tab fills the list. Any other tab name leaves the adapter as it was but still
     * re-measures the list.
     */
    private void loadListView(String tab) {
        ArrayList<Content> data = new ArrayList<>();
        switch (tab) {
            case "song":
                // songs and videos are shown together in one list
                if (mFanpageData.getArtistSongs() != null) {
                    data = mFanpageData.getArtistSongs();
                }

                if (mFanpageData.getArtistVideos() != null) {
                    // Videos follow the songs in one list. For example, 2 songs and 3 videos give
                    // 5 rows, with the videos at positions 2 to 4.
                    for (int i = 0; i < mFanpageData.getArtistVideos().size(); i++) {
                        data.add(mFanpageData.getArtistVideos().get(i));
                    }
                }

                ContentViewAdapter adapter = new ContentViewAdapter(mActivity, data);
                lv.setAdapter(adapter);
                break;
        }

        // Sets the list height from its rows once the adapter is in place.
        Utils.setListViewHeightBasedOnChildren(lv);

    }

    /**
     * Parses the follower count text, adds offset and writes the result to both the model and the
     * view. For example, 41 with offset 1 becomes 42. A null or non-numeric count throws and is
     * only logged, leaving both unchanged.
     */
    private void updateFollowers(int offset) {
        try {
            int i = Integer.parseInt(mFanpageData.getFanpageFollowersCount());
            i = i + offset;
            mFanpageData.setFanpageFollowersCount("" + i);
            txt_followers_count.setText("" + i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void postCommentDialog() {
        // Uses the optional-reason hint and labels the buttons as sign and skip.
        getUserInput(mActivity, "i am signing because... (optional)", "SIGN THIS E-PETITION", "SKIP");
    }

    /**
     * Builds a dialog without a title from input_dialog_layout, using the given hint and button
     * labels. Both buttons dismiss it and then call share, but the positive one first posts a
     * non-empty comment.
     */
    public void getUserInput(final Context context, String hint, String positiveButtonText, String negativeButtonText) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.input_dialog_layout, null);

        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editText);
        userInput.setHint(hint);
        Button positive = (Button) promptsView.findViewById(R.id.positiveButton);
        positive.setText(positiveButtonText);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgy = userInput.getText().toString();
                // An empty comment keeps the dialog open and shows a message. The user must type
                // something or press the negative button.
                if (TextUtils.isEmpty(msgy)) {
                    AppPopups.getInstance().showMessage(context, "You didn't write anything.", Toast.LENGTH_LONG);
                } else {
                    // post the comment on the server
                    postCommentToServer(msgy);

                    // The post is only queued at this point. The dialog closes and share runs
                    // without waiting for the result.
                    Utils.dismissDialog(alertDialog);
                    share();
                }
            }
        });
        Button negative = (Button) promptsView.findViewById(R.id.negativeButton);
        negative.setText(negativeButtonText);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dismissDialog(alertDialog);
                share();
            }
        });

        // Touching outside closes the dialog without share being called, since neither button
        // handler runs.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * POSTs the comment against this page. On success the comment count is parsed, incremented and
     * shown, so 7 becomes 8. A non-numeric count is only logged. Only the top progress bar is used
     * here.
     */
    private void postCommentToServer(final String msg) {
        GarrorioStringRequest postRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("postComment"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        GarrorioBaseActivity.hideProgressBar();

                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            try {
                                int i = Integer.parseInt(mFanpageData.getCommentsCount());
                                ++i;
                                mFanpageData.setCommentsCount(i + "");
                                txt_comments_count.setText(mFanpageData.getCommentsCount());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GarrorioBaseActivity.hideProgressBar();
                        Utils.processRequestError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                // Volley builds the body from getParams when it sends, so mFanpageData is read at
                // that time, not when the request is created.
                params.put("type_id", mFanpageData.getId());
                params.put("type", "fanpage");
                params.put("comment", msg);

                return Utils.checkParams(params);
            }
        };

        GarrorioBaseActivity.showProgressBar();
        AppController.getInstance().addToRequestQueue(postRequest, EPetitionFragment.class.getName());
    }
}
