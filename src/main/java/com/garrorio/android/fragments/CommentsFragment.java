/*
 * Shows the comments for one item, identified by a type and an id passed through newInstance, and
 * lets the user post a new comment. onCreate reads the two arguments. onCreateView binds the
 * views, attaches an adapter backed by the values list and starts the fetch, whose reply replaces
 * the list in dataReceived. postComment checks the typed text and sends it, and addComment appends
 * the comment from the server's reply. Both requests are tagged with this class name and show
 * progress bars that their success and error callbacks hide again.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.garrorio.android.adapters.CommentsAdapter;
import com.garrorio.android.models.Comment;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsFragment extends GarrorioBaseFragment {

    /**
     * Bundle keys shared by newInstance, which writes type and type_id, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * These stay null when the fragment has no arguments, because onCreate only assigns them when
     * getArguments is non-null.
     */
    String type, type_id;

    Button btn_post;
    EditText et_comment;
    CommentsAdapter commentsAdapter;
    ListView lv_comments;
    TextView tv_error;

    boolean isCommentPosted = false;

    /**
     * Backing list handed to the adapter; dataReceived clears and refills this same instance in
     * place so the adapter keeps seeing it.
     */
    private ArrayList<Comment> values = new ArrayList<>();

    public static CommentsFragment newInstance(String type, String type_id) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        args.putString(ARG_PARAM2, type_id);
        fragment.setArguments(args);
        return fragment;
    }

    public CommentsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
            type_id = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;

        // Any failure here is only printed, and if inflation itself throws, null is returned as
        // the view.
        try {

            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_comments, container, false);

            initViews(view);

            setUpActionBar(view, "Comments");

            // The adapter must exist before requestData, because both dataReceived and addComment
            // call it when their replies arrive.
            commentsAdapter = new CommentsAdapter(mActivity, values);
            lv_comments.setAdapter(commentsAdapter);
            requestData(type, type_id);

            // The fetch answers asynchronously, so this refresh only shows whatever values already
            // holds, not the fetched comments.
            commentsAdapter.notifyDataSetChanged();
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void initViews(View v) throws Exception {
        lv_comments = (ListView) v.findViewById(R.id.lv_comments);
        tv_error = (TextView) v.findViewById(R.id.tv_error);
        et_comment = (EditText) v.findViewById(R.id.et_comment);
        btn_post = (Button) v.findViewById(R.id.btn_post);
        btn_post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postComment();

            }
        });
    }

    public void postComment() {
        // The field is cleared before the check, so whitespace-only input such as "   " trims to
        // "" and is discarded while the warning shows.
        String str_comment = et_comment.getText().toString().trim();
        et_comment.setText("");
        if (str_comment.equalsIgnoreCase("")) {
            AppPopups.getInstance().showMessage(mActivity, "Please Write Some Thing", Toast.LENGTH_LONG);
        } else {
            Utils.hideKeyboard(et_comment);
            // Only the text is set locally; the rest of the comment comes from the server's reply
            // in addComment.
            Comment comment = new Comment();
            comment.setComment(str_comment);

            postCommentToServer(comment);
        }
    }

    private void postCommentToServer(final Comment comment) {
        GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("postComment"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Only a reply that passes isResponseOk is added, but the progress bar is
                        // hidden in both cases.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            addComment(response);
                        }
                        GarrorioBaseActivity.hideProgressBar();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                GarrorioBaseActivity.hideProgressBar();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to comment url
                Map<String, String> params = new HashMap<String, String>();
                // The token comes from the current user on every send, and the map passes through
                // Utils.checkParams before it is returned.
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("type_id", type_id);
                params.put("type", type);
                params.put("comment", comment.getComment());

                return Utils.checkParams(params);
            }

        };

        // The bar is shown before queueing so that the hide calls in both callbacks balance it.
        GarrorioBaseActivity.showProgressBar();
        AppController.getInstance().addToRequestQueue(strReq, CommentsFragment.class.getName());

    }

    /**
     * getParams below reads these parameters, which shadow the fields of the same names; callers
     * pass the fields, so the values match.
     */
    private void requestData(String type, String type_id) throws Exception {
        GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("getComments"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                        }
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to comments url
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("type_id", type_id);
                params.put("type", type);
                params.put("comment_flag", "1");

                return Utils.checkParams(params);
            }

        };

        // Both bars are shown here, and each callback hides both of them.
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        AppController.getInstance().addToRequestQueue(strReq, CommentsFragment.class.getName());

    }

    /**
     * Parses the reply's "comments" array and converts each element to a Comment with Gson,
     * replacing the current list.
     */
    public void dataReceived(String _reply) {

        Gson gson = new Gson();
        JSONObject response = null;
        try {
            response = new JSONObject(_reply);
            JSONArray jArray = response.getJSONArray("comments");
            // The list is cleared only after the "comments" array was found, so a reply without it
            // leaves the old comments in place and shows the popup instead.
            values.clear();
            for (int i = 0; i < jArray.length(); i++) {
                Comment comment = (Comment) gson.fromJson(jArray.get(i).toString(), Comment.class);
                values.add(comment);
            }
            commentsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            // Returning here skips the empty-state toggle below, so tv_error keeps its previous
            // visibility.
            return;
        }

        // The empty-state text appears when nothing was loaded, for example when the reply
        // contains "comments": [].
        if (commentsAdapter.getCount() < 1) {
            tv_error.setVisibility(View.VISIBLE);
        } else {
            tv_error.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the "comment" object from the post reply and appends it to the list shown on screen.
     */
    private void addComment(String _reply) {

        JSONObject _c;
        try {
            _c = new JSONObject(_reply);
            JSONObject _commentJson = _c.getJSONObject("comment");
            Comment comment = new Gson().fromJson(_commentJson.toString(), Comment.class);

            // Whatever the reply held for the picture and the first and last name is overwritten
            // with the signed-in user's values.
            comment.setProfile_pic(AppController.getInstance().getUser().getProfile_pic());
            comment.setFirst_name(AppController.getInstance().getUser().getFirst_name());
            comment.setLast_name(AppController.getInstance().getUser().getLast_name());

            commentsAdapter.add(comment);
            // The empty-state text is hidden because the list now has the new comment.
            tv_error.setVisibility(View.GONE);

        } catch (Exception e) {
            // A parse failure is only printed: no popup appears, unlike in dataReceived, and the
            // comment is not shown.
            e.printStackTrace();
        }
    }
}
