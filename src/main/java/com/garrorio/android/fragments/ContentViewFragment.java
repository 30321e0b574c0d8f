/*
 * Shows one content item above a paged list of its comments, and lets the signed-in user post
 * comments, delete their own, and insert emoji while typing. onCreate decodes the item from JSON
 * arguments into mContent. onCreateView builds both lists, wires the listeners and calls
 * requestData, whose response goes to dataReceived, which appends comments and may start playback
 * once. Scrolling near the end advances offset by limit and requests again, gated by isLoading,
 * isError and isMoreDataAvailable. Posting runs postComment, then postCommentToServer, then
 * addComment; deleting runs the static deleteComment, a confirm dialog, then deleteCommentRequest.
 * The displayed item, both adapters and the deletion target are static, so every instance shares
 * them.
 */
package com.garrorio.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.CommentsAdapter;
import com.garrorio.android.adapters.ContentViewAdapter;
import com.garrorio.android.models.Comment;
import com.garrorio.android.models.Content;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;
import com.garrorio.android.utils.VideoUtils;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentViewFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Shared by all instances. onCreate and onCreateView overwrite it from mContent, so it holds
     * the item of whichever instance last ran either method. The autoplay runnable, initViews and
     * getAction read it.
     */
    public static Content content;

    /**
     * Key under which newInstance stores the item as a JSON string and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Static and replaced each time any instance builds its view.
     */
    public static ContentViewAdapter mContentViewAdapter;

    public static CommentsAdapter commentsAdapter;
    public EmojiconEditText et_comment;
    /**
     * Confirmation dialog created by deleteComment, stored on the instance held in the static
     * fragment field.
     */
    AlertDialog pDeleteDialog = null;

    /**
     * Paging window for the comment requests. offset starts at 0 and grows by limit on each
     * scroll-triggered load (0, 10, 20, ...). onDestroyView resets all of these.
     */
    int offset = 0;
    int limit = 10;
    /**
     * isLoading blocks overlapping page loads and deletes. isError stops scroll paging after a
     * failed load. isMoreDataAvailable is cleared once a page comes back empty.
     */
    boolean isLoading = false, isError = false, isMoreDataAvailable = true;

    /**
     * Target of the static deleteComment. newInstance sets it, and a long press on an own comment
     * sets it again.
     */
    private static ContentViewFragment fragment;

    Button btn_post, ic_emoticons;
    TextView tv_error, tv_comments;

    ListView lv_content, lv_comments;

    ArrayList<Content> contents;
    ArrayList<Comment> commentList;

    /**
     * This instance's own item, which onCreateView copies back into the shared static content.
     */
    private Content mContent;

    public ContentViewFragment() {

    }

    /**
     * The item goes through Gson into a string argument, so the fragment works on a decoded copy
     * made in onCreate rather than on the caller's object.
     */
    public static ContentViewFragment newInstance(Content param1) {
        fragment = new ContentViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, new Gson().toJson(param1));

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static so adapters can call it without holding the fragment. It acts on the instance whose
     * comment list was last long-pressed, or else the one most recently made by newInstance. If no
     * such instance exists, the resulting exception is caught and only printed.
     */
    public static void deleteComment(final int position) {

        try {
            final ContentViewFragment target = fragment;
            final Comment selected = target.commentList.get(position);
            // The dialog is built on Constants.context rather than on this fragment's activity.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Constants.context);
            alertDialogBuilder.setTitle("Delete Comment");
            alertDialogBuilder.setMessage("Do you want to delete this comment?");
            alertDialogBuilder.setPositiveButton("Delete",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The comment is looked up again, so its current index is used even
                            // if the list changed while the dialog was open.
                            int index = target.commentList.indexOf(selected);
                            if (index >= 0)
                                target.deleteCommentRequest(index);
                            Utils.dismissDialog(dialog);
                        }
                    });

            alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Utils.dismissDialog(dialog);
                        }
                    });

            fragment.pDeleteDialog = alertDialogBuilder.create();
            fragment.pDeleteDialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, the static content left by another instance stays in place and
            // becomes this instance's mContent on the next line.
            content = new Gson().fromJson(getArguments().getString(ARG_PARAM1), Content.class);

        }
        mContent = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;
        try {
            // Restores the shared static field to this instance's item, because another instance
            // may have replaced it since onCreate.
            content = mContent;
            // Hides the player only when its queue is empty.
            if(PlayerUtils.getInstance().getQueueLength() == 0)
                PlayerUtils.getInstance().hidePlayer();

            view = inflater.inflate(R.layout.fragment_content_view, container, false);
            initViews(view);

            // The header list holds exactly one element: the displayed item.
            contents = new ArrayList<>();
            contents.add(content);

            mContentViewAdapter = new ContentViewAdapter(mActivity, contents);
            lv_content.setAdapter(mContentViewAdapter);

            // Each new view starts with an empty list. onDestroyView has reset offset, so the
            // first request asks for offset 0.
            commentList = new ArrayList<>();
            commentsAdapter = new CommentsAdapter(mActivity, commentList);
            lv_comments.setAdapter(commentsAdapter);
            lv_comments.setOnScrollListener(this);
            lv_comments.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               final int position, long id) {
                    // Compares the current user's id with the comment's author id, so a long press
                    // does nothing on other people's comments. Positions index commentList
                    // directly because the list has no header rows.
                    if(AppController.getInstance().getUser().getUserid().equals(commentList.get(position).getUser_id())) {
                        // Points the static target at this instance before calling the static
                        // deleteComment, so the dialog acts on this fragment's list.
                        fragment = ContentViewFragment.this;
                        deleteComment(position);
                    }

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });



            et_comment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For text longer than 201 characters, this only marks the field with an
                    // error. postComment does not check the length.
                    if(s.length() > 201){
                        et_comment.setError("Text limit is exceeded");
                    }
                }
            });



            // Starts the first page load. Its response fills the comments list and may trigger
            // autoplay.
            requestData();

            setUpActionBar(view, content.getTitle());

            // Makes the root view focusable and gives it focus, so key events go to the view.
            view.setFocusableInTouchMode(true);
            view.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // mAutoPlay is inherited. Clearing it, together with resetting the paging state, means a
        // rebuilt view loads from the first page and does not start playback again.
        mAutoPlay = false; offset = 0; limit = 10; isError = false; isLoading = false; isMoreDataAvailable = true;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // The keyboard is hidden through the focused view's window token. When nothing has
            // focus, the call is skipped.
            View view = mActivity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    private void initViews(View view) {
        try {
            lv_content = (ListView) view.findViewById(R.id.lv_content);
            lv_comments = (ListView) view.findViewById(R.id.lv_comments);
            tv_error = (TextView) view.findViewById(R.id.tv_error);
            tv_comments = (TextView) view.findViewById(R.id.tv_comments);
            // Uses the static content, which onCreateView set just before calling this method.
            tv_comments.setText(content.getTitle() + " Comments");

            et_comment = (EmojiconEditText) view.findViewById(R.id.et_comment);
            ic_emoticons = (Button) view.findViewById(R.id.ic_emoticons);
            // Touching the input hides the empty-list message. Returning false lets the normal
            // touch handling, such as focus and cursor placement, proceed.
            et_comment.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tv_error.setVisibility(View.GONE);
                    return false;
                }
            });

            btn_post = (Button) view.findViewById(R.id.btn_post);
            btn_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postComment();
                }
            });

            // The emoji popup is anchored to the root view and sized to match the soft keyboard.
            final EmojiconsPopup popup = new EmojiconsPopup(view, mActivity);
            popup.setSizeForSoftKeyboard();
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // The icon shows a keyboard while the popup is visible. Dismissing the popup
                    // by any route restores the smiley.
                    changeEmojiKeyboardIcon(ic_emoticons,R.drawable.smiley);
                }
            });


            popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

                @Override
                public void onKeyboardOpen(int keyBoardHeight) {
                }

                @Override
                public void onKeyboardClose() {
                    // The popup is dismissed whenever the soft keyboard closes.
                    if (popup.isShowing())
                        popup.dismiss();
                }
            });


            popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
                @Override
                public void onEmojiconClicked(Emojicon emojicon) {
                    if (et_comment == null || emojicon == null) {
                        return;
                    }

                    // A negative start means the field has no cursor, so the emoji is appended.
                    // Otherwise it replaces the selected range. min and max handle a selection
                    // made backwards: start 5 and end 2 replace characters 2 to 5.
                    int start = et_comment.getSelectionStart();
                    int end = et_comment.getSelectionEnd();
                    if (start < 0) {
                        et_comment.append(emojicon.getEmoji());
                    } else {
                        et_comment.getText().replace(Math.min(start, end),
                                Math.max(start, end), emojicon.getEmoji(), 0,
                                emojicon.getEmoji().length());
                    }
                }
            });

            popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
                @Override
                public void onEmojiconBackspaceClicked(View v) {
                    // Builds a key-down event (action 0 is ACTION_DOWN) with KEYCODE_DEL and
                    // dispatches it to the input, which deletes as if the keyboard's delete key
                    // had been pressed.
                    KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                    et_comment.dispatchKeyEvent(event);
                }
            });



            ic_emoticons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the popup. If the keyboard is already open, the popup shows at the
                    // bottom at once. Otherwise the input gets focus, the popup is queued with
                    // showAtBottomPending, and the soft keyboard is requested.
                    if (!popup.isShowing()) {

                        if (popup.isKeyBoardOpen()) {
                            popup.showAtBottom();
                            changeEmojiKeyboardIcon(ic_emoticons, R.drawable.ic_action_keyboard);
                        } else {
                            et_comment.setFocusableInTouchMode(true);
                            et_comment.requestFocus();
                            popup.showAtBottomPending();
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(et_comment, InputMethodManager.SHOW_IMPLICIT);
                            changeEmojiKeyboardIcon(ic_emoticons, R.drawable.ic_action_keyboard);
                        }
                    } else {
                        popup.dismiss();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void changeEmojiKeyboardIcon(Button iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setBackgroundResource(drawableResourceId);
    }



    /**
     * Order matters here. The keyboard is hidden first. Guests are sent to login and nothing is
     * posted. Text that is empty after formatMessage and trimming is rejected with a toast. The
     * field is cleared before the request is sent, and nothing puts the text back if the request
     * fails.
     */
    public void postComment() {
        try {
            Utils.hideKeyboard(et_comment);
            if(Utils.isGuestUser()){
                Utils.startLoginActivity(false);
                return;
            }
            String comment = Utils.formatMessage(et_comment.getText().toString());
            if(TextUtils.isEmpty(comment.trim())){
                AppPopups.getInstance().showMessage(mActivity, "Please write something", Toast.LENGTH_SHORT);
                return;
            }
            et_comment.getText().clear();

            // Only the text is set here. The full comment shown in the list comes from the
            // server's reply in addComment.
            Comment comment_obj = new Comment();
            comment_obj.setComment(comment);
            postCommentToServer(comment_obj);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Captures the comment at the given position now. Later changes to the list, such as new rows
     * added at the top, do not change which comment is deleted.
     */
    private void deleteCommentRequest(final int position) {

        if(commentList == null)
            return;
        final Comment deleted = commentList.get(position);

        GarrorioStringRequest jsObjRequest = new GarrorioStringRequest(
                Request.Method.POST, Utils.getUrl("deleteComment"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // isLoading is shared with paging. While a page load is running, a delete
                        // is never queued, and while a delete is pending, scrolling does not load
                        // pages.
                        isLoading = false;

                        if (NetworkUtils.getInstance().isResponseOk(response)) {

                            // Starts as a failure. Only a flag status of 1 clears it, so any other
                            // flag or a parse exception shows the failure toast. A response that
                            // fails isResponseOk shows no message at all.
                            boolean isProblem = true;

                            try {
                                if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                                    isProblem = false;
                                    // Removes the comment captured when the request was made, so
                                    // rows added meanwhile do not shift the target.
                                    commentList.remove(deleted);
                                    commentsAdapter.notifyDataSetChanged();
                                    // An empty list shows the empty-comments message again.
                                    if(commentList.size() == 0)
                                        tv_error.setVisibility(View.VISIBLE);
                                    else
                                        tv_error.setVisibility(View.GONE);

                                    AppPopups.getInstance().showMessage(mActivity, "Comment deleted", Toast.LENGTH_SHORT);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isProblem = true;
                            }

                            if (isProblem) {
                                AppPopups.getInstance().showMessage(mActivity, "Sorry! Unable to delete this comment", Toast.LENGTH_LONG);
                            }

                        }

                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",AppController.getInstance().getUser().getToken());
                // Sends the id of the comment captured at request time.
                params.put("comment_id",deleted.getId());
                return Utils.checkParams(params);
            }
        };

        // The request is always built but is queued only when nothing else is loading. Otherwise
        // it is dropped without any message.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest, ContentViewFragment.class.getName());
        }

    }

    /**
     * Unlike paging and deleting, posting ignores isLoading. It shows and hides only the top
     * progress bar, not the central one.
     */
    private void postCommentToServer(final Comment comment) {

        GarrorioStringRequest jsObjRequest = new GarrorioStringRequest(
                Request.Method.POST, Utils.getUrl("postComment"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",AppController.getInstance().getUser().getToken());
                // The item's id and type identify what the comment belongs to.
                params.put("type_id",mContent.getId());
                params.put("type",mContent.getType());
                params.put("comment",comment.getComment());
                return Utils.checkParams(params);
            }
        };

        GarrorioBaseActivity.showProgressBar();
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest, ContentViewFragment.class.getName());
    }



    /**
     * Fetches one page of comments for mContent. A good response goes to dataReceived and clears
     * isError. A bad response or a network error sets isError, which stops onScroll from paging
     * until onDestroyView resets it.
     */
    private void requestData() {

        // Request a string response from the provided URL.
        GarrorioStringRequest jsObjRequest = new GarrorioStringRequest(
                Request.Method.POST, Utils.getUrl("getComments"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                            isError = false;
                        } else
                            isError = true;

                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isError = true;
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token",AppController.getInstance().getUser().getToken());
                params.put("type_id",mContent.getId());
                params.put("type",mContent.getType());
                // getParams runs when the request is sent, so it reads the current limit and
                // offset. For the third page it sends limit 10 and offset 20.
                params.put("limit",""+limit);
                params.put("offset",""+offset);
                params.put("comment_flag","1");
                return Utils.checkParams(params);
            }
        };

        // When a load is already in progress, this request is discarded and the running one
        // continues.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest, ContentViewFragment.class.getName());
        }
    }



    /**
     * Reads the "comments" array and decodes each element with Gson, appending them in server
     * order after any earlier pages. An empty array clears isMoreDataAvailable, which ends scroll
     * paging. A parse failure shows a toast and returns before the empty-list message is updated.
     */
    public void dataReceived(String response) {

        Gson gson = new Gson();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("comments");
            if(jsonArray.length() == 0){
                isMoreDataAvailable = false;
            }

            for(int i = 0 ; i < jsonArray.length() ; i++){
                Comment comment = gson.fromJson(jsonArray.get(i).toString(),Comment.class);
                commentList.add(comment);
            }
            commentsAdapter.notifyDataSetChanged();

            // The flag is cleared before scheduling, so later pages never start playback again.
            // Playback runs 500 ms later on the static content: items of type "video" (any case)
            // go to the video player, and all other types play as songs.
            if(mAutoPlay) {
                mAutoPlay = false;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (content.getType().equalsIgnoreCase("video")) {
                            VideoUtils.getInstance().setCurrentVideo(content);
                            PlayerUtils.getInstance().playVideo(Constants.context, content);
                        } else
                            PlayerUtils.getInstance().playSong(content);
                    }
                }, 500);
            }

        }
        catch (Exception e){
            e.printStackTrace();
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!",Toast.LENGTH_LONG);
            return;
        }


        // The message appears only when no comments have loaded across all pages.
        if(commentList != null && commentList.size() == 0)
            tv_error.setVisibility(View.VISIBLE);
        else
            tv_error.setVisibility(View.GONE);


    }


    /**
     * Decodes the "comment" object from the post reply. It fills in the current user's profile
     * picture and inserts the comment at index 0, so it appears at the top. Any parse error is
     * only printed, and the list stays as it was.
     */
    private void addComment(String response) {

        try{
            tv_error.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject(response);
            JSONObject comment_obj = jsonObject.getJSONObject("comment");
            Comment newComment = new Gson().fromJson(comment_obj.toString(),Comment.class);
            newComment.setProfile_pic(AppController.getInstance().getUser().getProfile_pic());
            commentList.add(0,newComment);
            commentsAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Builds a completed view action for app indexing from the shared item's title, description
     * and deep link. Any exception while building, for example from a missing deep link, falls
     * back to the base class action.
     */
    @Override
    public Action getAction() {

        try {
            Thing object = new Thing.Builder()
                    .setName(content.getTitle())
                    .setDescription(content.getDescription())
                    .setUrl(Uri.parse(content.getDeepLink()))
                    .build();

            return new Action.Builder(Action.TYPE_VIEW)
                    .setObject(object)
                    .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                    .build();
        }catch(Exception e){
            return super.getAction();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // Scroll callbacks with no visible rows, for example before layout, are ignored.
        if(visibleItemCount == 0)
            return;

        // A load starts only if Utils.loadMoreContent reports the end is near, nothing is loading,
        // the last page was not empty, at least one comment exists and the last load did not fail.
        // An empty list therefore never pages.
        if(Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount) && !isLoading && isMoreDataAvailable && commentList.size() > 0 && !isError){
            // offset is advanced before the call because getParams reads the field when the
            // request is sent. From offset 10 the next request asks for offset 20.
            offset = offset + limit;
            requestData();
        }
    }

    /**
     * Scroll state changes are not used. Paging depends only on onScroll positions.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
