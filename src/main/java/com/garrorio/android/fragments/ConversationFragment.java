/*
 * Shows a paged chat thread with one other user and lets the user send text and emoji to that
 * user. onCreateView binds the views through initViews and calls getConversation, which posts the
 * thread id with limit and offset. dataReceived parses each reply into Conversation: it builds the
 * adapter from the first page and prepends each later, older page. Scrolling to the top makes
 * onScroll move offset back one page, gated by isLoading, isError and isMoreDataAvailable. A send
 * goes through sendMessages; when the reply's msg is "Success", resetVariables widens limit to
 * cover every page fetched so far and getConversation reloads from offset 0.
 */
package com.garrorio.android.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.ConversationAdapter;
import com.garrorio.android.models.Conversation;
import com.garrorio.android.models.Messages;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ConversationFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Bundle keys. PARAM1 holds the other user's id, which serves as the thread id; PARAM2 holds
     * the display name and PARAM3 the profile picture URL.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Public and static, so other code can read the open thread's id without holding a reference
     * to this fragment.
     */
    public static String threadId;
    private String mThreadId;
    LinearLayout textBox;
    Button send, emoticons;
    EmojiconEditText et_message;
    ListView conversationListView;
    ArrayList<Conversation.Message> conversationList;
    ConversationAdapter conversationAdapter;
    FrameLayout mEmojiconsFrame;
    String szName, szPicture;
    ImageView imgSender;

    /**
     * The paging window sent with each fetch. onScroll advances offset by limit for each older
     * page, and resetVariables folds offset back into limit.
     */
    int offset = 0, limit = 10;
    /**
     * isLoading blocks a second fetch while one is in flight. isError stops scroll paging after a
     * failed request until a later reply clears it. isMoreDataAvailable turns false once a reply
     * carries no messages list.
     */
    boolean isLoading = false, isError = false, isMoreDataAvailable = true;
    OnFragmentInteractionListener mListener;

    boolean isEmojiClicked = false;
    /**
     * Kept so initViews, updateViews and the emoji popup can find views after onCreateView; it
     * stays null if inflation throws.
     */
    View rootView = null;

    /**
     * Stores only the id. Name and picture stay null here and are filled from t_userinfo in the
     * first reply handled by dataReceived.
     */
    public static ConversationFragment newInstance(String param1) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static ConversationFragment newInstance(User param1) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1.getUserid());
        args.putString(ARG_PARAM2, param1.getFirst_name() + " " + param1.getLast_name());
        args.putString(ARG_PARAM3, param1.getProfile_pic());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same argument layout as the User overload, but taken from a message's sender info.
     */
    public static ConversationFragment newInstance(Messages.SenderInfo param1) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1.getUser_id());
        args.putString(ARG_PARAM2, param1.getFirst_name() + " " + param1.getLast_name());
        args.putString(ARG_PARAM3, param1.getProfile_pic());
        fragment.setArguments(args);
        return fragment;
    }

    public ConversationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstancefragment) {
        super.onCreate(savedInstancefragment);
        if (getArguments() != null) {
            // threadId is static and shared by every instance. The fragment last created or resumed
            // sets it. This instance keeps its own copy for its requests.
            threadId = getArguments().getString(ARG_PARAM1);
            mThreadId = threadId;
            szName = getArguments().getString(ARG_PARAM2);
            szPicture = getArguments().getString(ARG_PARAM3);
        }
    }

    /**
     * Resets offset before the first request so a recreated view starts again from the first page.
     * Exceptions are printed and rootView is returned, which is null if inflation failed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancefragment) {
        try {
            rootView = inflater.inflate(R.layout.fragment_conversation, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "Conversations");
            offset = 0;
            initViews();
            mCurrentFragmentTag = "CONVERSATION";
            getConversation();
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;

    }

    /**
     * Swaps the toggle button's background between the smiley and keyboard drawables to show which
     * input the button will switch to.
     */
    private void changeEmojiKeyboardIcon(Button iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setBackgroundResource(drawableResourceId);
    }

    /**
     * Does nothing once onDetach has cleared mListener.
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

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the request every time but queues it only when no fetch is pending, so repeated
     * scroll callbacks send at most one request at a time. Volley calls getParams when it builds
     * the request body, so offset and limit are read then.
     */
    private void getConversation() {
        GarrorioStringRequest mStringRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("viewConversation"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress bars and flags are reset on every reply, including one that
                        // isResponseOk rejects; only accepted replies reach dataReceived.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                        }
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                        isLoading = false;
                        isError = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // While isError is true, onScroll requests no more pages; the next reply that
                // reaches onResponse clears it.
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

                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("to_id", mThreadId);
                params.put("limit", "" + limit);
                params.put("offset", "" + offset);

                return Utils.checkParams(params);
            }
        };

        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(mStringRequest, ConversationFragment.class.getName());
        }
    }

    /**
     * The first page, when there is no adapter yet, becomes the adapter's data and the list jumps
     * to its end. Each later page holds older messages and is prepended. A null messages list
     * marks the end of the history.
     */
    private void dataReceived(String response) {
        Gson gson = new Gson();
        try {

            // Runs on every reply, before the JSON is read, so the send and emoji controls are
            // wired even when the reply has no messages.
            updateViews();

            Conversation temp = gson.fromJson(response, Conversation.class);
            conversationList = temp.getMessages();
            if (conversationList != null) {
                if (conversationAdapter == null) {
                    // Name and picture are taken from t_userinfo only when the fragment was opened
                    // with just an id.
                    if (szName == null)
                    {
                        szName = temp.getT_userinfo().getFirst_name()+" "+ temp.getT_userinfo().getLast_name();
                        setUpActionBar(rootView, szName);
                    }
                    if (szPicture == null)
                    {
                        szPicture = temp.getT_userinfo().getProfile_pic();
                        BitmapUtils.loadRoundedImage(szPicture, R.drawable.member_placeholder, imgSender);
                    }
                    conversationAdapter = new ConversationAdapter(mActivity, conversationList);
                    conversationListView.setAdapter(conversationAdapter);
                    // Selecting position count scrolls to the last row.
                    conversationListView.setSelection(conversationAdapter.getCount());
                } else {
                    // Reversing the page and then inserting each item at index 0 keeps the page's
                    // own order at the head. Page [a,b,c] is reversed to [c,b,a]; inserting c,
                    // then b, then a at 0 gives [a,b,c, existing...].
                    Collections.reverse(conversationList);

                    for (int i = 0; i < conversationList.size(); i++) {
                        Conversation.Message mMessage = conversationList.get(i);
                        conversationAdapter.add(0, mMessage);
                    }

                    // Keep the current scroll position after prepending older messages
                    int currentPosition = conversationListView.getFirstVisiblePosition() + conversationList.size();
                    // top is the pixel offset of the first visible row, or 0 when there is no
                    // child. setSelectionFromTop uses it to put the same message at the same
                    // height.
                    View v = conversationListView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();

                    conversationAdapter.notifyDataSetChanged();
                    // With row 2 at the top and 10 messages prepended, currentPosition is 12,
                    // which is the same message as before.
                    conversationListView.setSelectionFromTop(currentPosition, top);
                }

            } else {
                // An empty reply closes paging; resetVariables reopens it.
                isMoreDataAvailable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure leaves isError false, so a later scroll to the top can request
            // again.
            isError = false;
        }
    }

    /**
     * Wires the length warning, the emoji popup, the profile tap and the send button. Every
     * listener uses the views bound by initViews.
     */
    private void updateViews() {
        try {


            et_message.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Over 201 characters the field only shows an error; the text is kept as it
                    // is.
                    if (s.length() > 201) {
                        et_message.setError("Text limit is exceeded");
                    }
                }
            });


            final EmojiconsPopup popup = new EmojiconsPopup(rootView, mActivity);

            //Will automatically set size according to the soft keyboard size
            popup.setSizeForSoftKeyboard();

            //If the emoji popup is dismissed, change emojiButton to smiley icon
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    changeEmojiKeyboardIcon(emoticons, R.drawable.smiley);
                }
            });

            //If the text keyboard closes, also dismiss the emoji popup
            popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

                @Override
                public void onKeyboardOpen(int keyBoardHeight) {
                }

                @Override
                public void onKeyboardClose() {
                    if (popup.isShowing())
                        popup.dismiss();
                }
            });

            //On emoji clicked, add it to edittext
            popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

                @Override
                public void onEmojiconClicked(Emojicon emojicon) {
                    if (et_message == null || emojicon == null) {
                        return;
                    }

                    // A negative selection start means the field has no cursor, so the emoji is
                    // appended. Otherwise it replaces the selected range; min and max cover a
                    // selection made right to left.
                    int start = et_message.getSelectionStart();
                    int end = et_message.getSelectionEnd();
                    if (start < 0) {
                        et_message.append(emojicon.getEmoji());
                    } else {
                        et_message.getText().replace(Math.min(start, end),
                                Math.max(start, end),
                                emojicon.getEmoji(), 0,
                                emojicon.getEmoji().length());
                    }
                }
            });

            //On backspace clicked, emulate the KEYCODE_DEL key event
            popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

                @Override
                public void onEmojiconBackspaceClicked(View v) {
                    // Action 0 is ACTION_DOWN, so only a key-down event for KEYCODE_DEL reaches
                    // the field.
                    KeyEvent event = new KeyEvent(
                            0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                            KeyEvent.KEYCODE_ENDCALL);
                    et_message.dispatchKeyEvent(event);
                }
            });

            // To toggle between text keyboard and emoji keyboard keyboard(Popup)
            emoticons.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //If popup is not showing => emoji keyboard is not visible, we need to show it
                    if (!popup.isShowing()) {

                        //If keyboard is visible, simply show the emoji popup
                        if (popup.isKeyBoardOpen()) {
                            popup.showAtBottom();
                            changeEmojiKeyboardIcon(emoticons, R.drawable.ic_action_keyboard);
                        }

                        //else, open the text keyboard first and immediately after that show the emoji popup
                        else {
                            et_message.setFocusableInTouchMode(true);
                            et_message.requestFocus();
                            popup.showAtBottomPending();
                            final InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(et_message, InputMethodManager.SHOW_IMPLICIT);
                            changeEmojiKeyboardIcon(emoticons, R.drawable.ic_action_keyboard);
                        }
                    }

                    //If popup is showing, simply dismiss it to show the undelying text keyboard
                    else {
                        popup.dismiss();
                    }
                }
            });

            imgSender.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the profile for mThreadId, which the code uses as the other user's id.
                    Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(mThreadId), "USER_PROFILE");
                }
            });

            send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(v);
                    // Matches any text that contains "<", one or more characters other than ">",
                    // and then ">". "a<b>c" matches and is refused; "a < b" does not match.
                    String regExpr =  ".*\\<[^>]+>.*";
                    String message = null;
                    final Pattern pattern = Pattern.compile(regExpr);
                    message = et_message.getText().toString();

                    try {
                        String temp = URLEncoder.encode(message, "UTF-8");
                        Matcher m=pattern.matcher(message);

                        if (m.find()){
                            AppPopups.getInstance().showMessage(mActivity, "Content not supported...", Toast.LENGTH_LONG);
                            return;
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // As in the watcher, the error only marks the field; the message is still
                    // sent.
                    if (message.length() > 201) {
                        et_message.setError("Text limit is exceeded");
                    }

                    // Empty text shows a prompt. Other text is formatted and run through the
                    // emoticon parser before it is sent to mThreadId.
                    if (TextUtils.isEmpty(message)) {
                        AppPopups.getInstance().showMessage(mActivity, "Please write something", Toast.LENGTH_SHORT);

                    } else {
                        message = Utils.formatMessage(message);
                        sendMessages(mThreadId, Utils.parseStringForEmoticon(message));
                    }
                    // The field is cleared on every path that reaches here, even for empty text. A
                    // message refused for markup returns earlier and stays in the field.
                    et_message.getText().clear();
                }
            });
            if (szPicture != null) {
                BitmapUtils.loadRoundedImage(szPicture, R.drawable.member_placeholder, imgSender);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getConversation there is no isLoading guard, so each tap queues its own request with
     * the text captured at the time of the tap.
     */
    private void sendMessages(final String user_id, final String message) {
        GarrorioStringRequest mStringRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("sendMessage"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is handled only if isResponseOk accepts it; the progress bars
                        // are hidden either way.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            sendMessageResponse(response);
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
                Map<String, String> params = new HashMap<String, String>();

                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("to_id", user_id);
                params.put("message_text", message);

                return Utils.checkParams(params);
            }
        };

        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        AppController.getInstance().addToRequestQueue(mStringRequest, ConversationFragment.class.getName());
    }

    /**
     * getString throws if msg or error is missing, which ends in the catch and skips the reload. A
     * non-empty error is shown, and a msg of exactly "Success" reloads the thread so the sent
     * message appears.
     */
    private void sendMessageResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = jsonObject.getString("msg");
            String error = jsonObject.getString("error");

            if (error != null && !error.isEmpty()) {
                AppPopups.getInstance().showMessage(mActivity, error, Toast.LENGTH_LONG);
            }
            if (status != null && status.equals("Success")) {
                // resetVariables clears the adapter, so the reload takes the first-page branch in
                // dataReceived and rebuilds the whole list.
                resetVariables();
                getConversation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Writes this instance's thread back to the static field when it returns to the
        // foreground, because another instance's onCreate may have overwritten it.
        threadId = mThreadId;
        // Runs after onCreateView too. It rebinds the views and keeps the current conversationList.
        initViews();
    }

    /**
     * Drops the list state and paging state tied to the view so a recreated view starts fresh.
     */
    @Override
    public void onDestroyView() {
        conversationListView = null;
        conversationAdapter = null;
        conversationList = null;

        // Undoes any widening of limit done by resetVariables.
        limit = 10;
        offset = 0;

        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Called for every scroll callback, so the guard below lets through only one request per
     * arrival at the top.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips callbacks that arrive before any rows are laid out.
        if (visibleItemCount == 0) {
            return;
        }

        // Load older messages when scrolled to the top
        if (firstVisibleItem == 0 && totalItemCount > visibleItemCount && !isLoading && !isError && isMoreDataAvailable && conversationList != null && conversationList.size() > 0) {
            // Moves back one page: offset 0 with limit 10 becomes 10. totalItemCount must exceed
            // visibleItemCount, so a thread that fits on screen never pages.
            offset += limit;
            getConversation();
        }
    }

    /**
     * Nulling the adapter and list makes the next dataReceived rebuild the list rather than
     * prepend to it.
     */
    private void resetVariables()
    {
        conversationAdapter = null;
        conversationList = null;
        // Grows the page size to cover the pages already fetched, then restarts from the newest
        // page. For example, offset 20 and limit 10 give limit 30 and offset 0.
        limit = offset + limit;
        offset = 0;
        // Reopens paging after an empty page had closed it.
        isMoreDataAvailable = true;
    }

    /**
     * Rebinds the views from rootView and registers this fragment as the list's scroll listener.
     * It keeps an existing conversationList and creates an empty one only when it is null, so
     * onScroll's size check fails until data arrives.
     */
    public void initViews()
    {
        send = (Button) rootView.findViewById(R.id.send);
        emoticons = (Button) rootView.findViewById(R.id.ic_emoticons);
        et_message = (EmojiconEditText) rootView.findViewById(R.id.et_message);

        // szName is null here when the fragment was opened with only an id; dataReceived calls
        // setUpActionBar again once the name is known.
        setUpActionBar(rootView, szName);

        imgSender  = (ImageView) rootView.findViewById(R.id.conversation_profile_pic);
        if (szPicture != null) {
            BitmapUtils.loadRoundedImage(szPicture, R.drawable.member_placeholder, imgSender);
        }
        if (conversationList == null) {
            conversationList = new ArrayList<>();
        }

        conversationListView = (ListView) rootView.findViewById(R.id.lv);
        conversationListView.setOnScrollListener(this);
    }

    /**
     * Callback a host can implement to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

}
