/*
 * Shows the user's downloaded songs and lets them be removed by swipe or all at once. onCreateView
 * builds the views, picks the offline or online action bar and links the list to the shared
 * ContentUtils adapter. onResume starts a background task that reads saved songs from DBHelper and
 * drops rows whose file is gone. In offline mode the result goes straight into the shared list.
 * Otherwise updateOfflineStreamData asks the server for fresh data on each item and counts the
 * replies in mPendingRequests until all have answered. The static task, the temporary list and the
 * pending count are shared between these steps, and onDestroyView cancels and clears them.
 */
package com.garrorio.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.garrorio.android.database.DBHelper;
import com.garrorio.android.models.Content;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.SwipeDismissListViewTouchListener;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use the {@link DownloadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DownloadFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Typed with OfflineFragment's listener interface. It is read only in onButtonPressed and set
     * to null in onDetach.
     */
    private OfflineFragment.OnFragmentInteractionListener mListener;
    TextView error;
    ImageView clear;
    ListView listView;
    AlertDialog mRemoveDialog;
    /**
     * Static, so it holds the latest load task across instances. onDestroyView cancels it if it
     * has not finished.
     */
    private static AsyncTask pAsyncTask;
    SwipeDismissListViewTouchListener mSwipeTouchListener;
    /**
     * Carries the songs loaded by the background task to onPostExecute and then to the per-item
     * refresh. onDestroyView sets it to null, and resetTempContentList empties it.
     */
    private ArrayList<Content> mTempOfflineContent;
    /**
     * Number of refresh requests still without an answer. updateOfflineStreamData sets it to the
     * item count, and each answer lowers it in requestFinished.
     */
    private int mPendingRequests;
    LinearLayout offline_action_bar;
    ImageView refresh;
    LinearLayout backActionBar;


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DownloadFragment.
     */
    public static DownloadFragment newInstance() {
        // The Bundle is empty, so the fragment reads no arguments.
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        try {
            // Tag read by the base fragment; this screen uses the same "OFFLINE" tag as the
            // offline screen.
            mCurrentFragmentTag = "OFFLINE";
            view = inflater.inflate(R.layout.fragment_download, container, false);
            offline_action_bar = (LinearLayout) view.findViewById(R.id.offline_action_bar);
            backActionBar = (LinearLayout) view.findViewById(R.id.backActionBar);
            Utils.publishGoogleAnalyticsEvent("section",
                    "open", "Downloads");
            // Offline mode swaps the normal action bar for one with a refresh button. Online mode
            // builds the standard titled bar.
            if (Constants.isOfflineMode) {
                offline_action_bar.setVisibility(View.VISIBLE);
                backActionBar.setVisibility(View.GONE);
                refresh = (ImageView) view.findViewById(R.id.refresh);
                refresh.setVisibility(View.VISIBLE);
                refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves offline mode only when a connection is present. Otherwise it
                        // keeps the flag and shows a dialog.
                        if (Utils.isOnline()) {
                            Constants.isOfflineMode = false;
                            Utils.startOnlineMode(true);
                        } else {
                            AppPopups.getInstance().showOfflineModeDialog(Constants.context, "No Internet Connection!", "Please check your Internet Connection and try again later.");
                        }
                    }
                });
            } else {
                setUpActionBar(view, "Downloads");
                offline_action_bar.setVisibility(View.GONE);
                backActionBar.setVisibility(View.VISIBLE);
            }
            clear = (ImageView) view.findViewById(R.id.clear);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearOfflineStreams();
                }
            });

            // Hidden at first; onResume or the load task shows it later with a logout or
            // no-content message.
            error = (TextView) view.findViewById(R.id.tv_Error);
            if (error != null)
                error.setVisibility(View.GONE);
            else
                error.setVisibility(View.VISIBLE);

            listView = (ListView) view.findViewById(R.id.offlineLv);
            // The list uses the singleton adapter from ContentUtils, so every removeContent,
            // addContent and notifyContent call below changes what this list shows.
            listView.setAdapter(ContentUtils.getInstance().getContentViewAdapter());
            // canDismiss returns true for every position, so any row can be swiped away.
            mSwipeTouchListener = new SwipeDismissListViewTouchListener(listView,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        @Override
                        public boolean canDismiss(int position) {
                            return true;
                        }

                        @Override
                        public void onDismiss(View listView, int[] reverseSortedPositions) {
                            // Positions come in reverse-sorted order, so removing a higher index
                            // first leaves lower ones valid. For dismissed rows 5 and 2, row 5
                            // goes first and index 2 still points at the same item.
                            for (int position : reverseSortedPositions) {
                                try {
                                    Content mContent = ContentUtils.getInstance().getContent(position);
                                    // The row leaves the list and the player queue only after the
                                    // database delete succeeds. A failed delete keeps the row and
                                    // shows a toast.
                                    if (DBHelper.getInstance(Constants.context).deleteMedia(mContent)) {
                                        ContentUtils.getInstance().removeContent(position);
                                        int queue_pos = PlayerUtils.getInstance().isAlreadyInQueue(mContent);
                                        if (queue_pos != -1) {
                                            PlayerUtils.getInstance().removeFromQueue(queue_pos);
                                        }
                                        // The player is hidden once the removal leaves its queue
                                        // empty.
                                        if (PlayerUtils.getInstance().getQueueLength() == 0) {
                                            PlayerUtils.getInstance().hidePlayer();
                                        }
                                        // Once no "song" rows remain in the database, the clear
                                        // button is hidden and the empty-state text is shown.
                                        if (DBHelper.getInstance(Constants.context).getMediaCount("song") <= 0) {
                                            clear.setVisibility(View.GONE);
                                            if (error != null)
                                                error.setVisibility(View.VISIBLE);
                                            else
                                                error.setVisibility(View.GONE);
                                        }
                                    }else {
                                        AppPopups.getInstance().showMessage(mActivity, "Sorry! Unable to remove this song from List.", Toast.LENGTH_LONG);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
            listView.setOnTouchListener(mSwipeTouchListener);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row that has a pending swipe dismissal cancels that dismissal
                    // instead.
                    if (mSwipeTouchListener.existPendingDismisses(position)) {
                        mSwipeTouchListener.undoPendingDismiss(position);
                    }
                }
            });

            // Starts with an empty temporary list and clears the shared adapter data, so earlier
            // entries are not shown before onResume's load finishes.
            mTempOfflineContent = new ArrayList<>();
            ContentUtils.getInstance().clearContent();
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The load runs only for a signed-in user, because getContentData sends the user's
            // token. Signed-out users see the logout message.
            if (AppController.getInstance().getUser() != null)
                getOfflineStreams();
            else if (error != null) {
                error.setText(Constants.context.getResources().getString(R.string.offline_logout));
                error.setVisibility(View.VISIBLE);
            } else
                error.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        try {
            // Cleanup order matters: the temporary list is emptied and dropped, then an unfinished
            // load is cancelled. cancel(true) routes the task to onCancelled instead of
            // onPostExecute.
            resetTempContentList();
            mTempOfflineContent = null;
            if (mRemoveDialog != null)
                if (mRemoveDialog.isShowing())
                    mRemoveDialog.dismiss();
            if (pAsyncTask != null)
                if (pAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    pAsyncTask.cancel(true);
                    pAsyncTask = null;
                }
        } catch (Exception e) {
            e.printStackTrace();
            mRemoveDialog = null;
            pAsyncTask = null;
        }
        super.onDestroyView();
    }

    private void getOfflineStreams() {
        try {
            // Stored in the static field so onDestroyView can cancel it.
            pAsyncTask = new AsyncTask<Void, Void, Boolean>() {
                // Filled on the worker thread in doInBackground and read on the main thread in
                // onPostExecute, which runs after it.
                private final ArrayList<Content> mLoaded = new ArrayList<Content>();

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Both progress indicators stay visible until onPostExecute, or until the
                    // network refresh finishes.
                    GarrorioBaseActivity.showProgressBar();
                    GarrorioBaseActivity.showProgressBarCentral();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        // Reads the rows stored with type "song" and state "downloaded". An empty
                        // result skips the loop and ends in return false.
                        ArrayList<Content> mMedia = DBHelper.getInstance(Constants.context).getSavedSong("song", "downloaded");
                        if (mMedia.size() > 0) {
                            for (int i = 0; i < mMedia.size(); i++) {
                                Content mContent = mMedia.get(i);
                                // Keep only entries whose downloaded file is still on disk
                                if (Utils.isFileExists(Utils.getOfflineStreamFile("song", mContent)))
                                    mLoaded.add(mContent);
                                else
                                    DBHelper.getInstance(Constants.context).deleteMedia(mContent);
                            }
                            // True means at least one stored row still has its file. False covers
                            // no such row or an exception, and makes onPostExecute show the
                            // no-content message.
                            return mLoaded.size() > 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    try {
                        // onDestroyView sets this list to null, so it is rebuilt here when the
                        // task finishes after that.
                        if (mTempOfflineContent == null)
                            mTempOfflineContent = new ArrayList<Content>();
                        // addAll appends, so a list not emptied by resetTempContentList would show
                        // duplicates.
                        mTempOfflineContent.addAll(mLoaded);
                        if (aBoolean == false) {
                            if (error != null) {
                                error.setText(Constants.context.getResources().getString(R.string.download_not_content));
                                error.setVisibility(View.VISIBLE);
                            }
                            if (clear != null)
                                clear.setVisibility(View.GONE);
                        } else {
                            if (error != null)
                                error.setVisibility(View.GONE);
                        }

                        // In offline mode the loaded songs also feed the player's suggestions and
                        // default music before being shown.
                        if (Constants.isOfflineMode) {
                            PlayerUtils.getInstance().prepareSuggestions(mTempOfflineContent);
                        }

                        if (Constants.isOfflineMode) {
                            // The offline branch shows the local rows as they are. addDefaultMusic
                            // runs before the shared list is filled, so whatever it adds to the
                            // temporary list is shown too.
                            PlayerUtils.getInstance().addDefaultMusic(mTempOfflineContent);
                            ContentUtils.getInstance().clearContent();
                            ContentUtils.getInstance().addContent(mTempOfflineContent);
                            ContentUtils.getInstance().notifyContent();
                            resetTempContentList();
                        } else {
                            // Online, each item is refreshed from the server instead, and the
                            // shared list is published only when all replies are in.
                            updateOfflineStreamData();
                        }
                        // Runs after either branch.
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // Clears the temporary list so a cancelled load leaves nothing behind.
                    resetTempContentList();
                }

                @Override
                protected void onCancelled(Boolean aBoolean) {
                    // The base onCancelled(Result) calls onCancelled(), so both clears can run.
                    // Clearing an empty list changes nothing.
                    super.onCancelled(aBoolean);
                    resetTempContentList();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateOfflineStreamData() {
        // A null list means onDestroyView has already run, so nothing is requested.
        if (mTempOfflineContent == null)
            return;
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        // The shared list is emptied before the requests go out, because each good reply appends
        // one item to it.
        ContentUtils.getInstance().clearContent();
        if (mTempOfflineContent.size() > 0) {
            // The count is set before any request is queued, so every reply, good or failed,
            // counts down from the full total.
            mPendingRequests = mTempOfflineContent.size();
            for (int i = 0; i < mTempOfflineContent.size(); i++) {
                Content mContent = mTempOfflineContent.get(i);
                getContentData(mContent);
            }
        } else {
            // With no items no request is sent and requestFinished never runs, so the progress
            // bars are hidden here.
            resetTempContentList();
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
    }

    private void getContentData(final Content mContent) {
        if (mContent == null)
            return;
        // POSTs to the "getSpecificContent" endpoint. Every path calls requestFinished once
        // (dataReceived does so after parsing), so the pending count reaches zero even when
        // requests fail.
        GarrorioStringRequest mRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("getSpecificContent"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (NetworkUtils.getInstance().isResponseOk(response))
                    dataReceived(response);
                else {
                    GarrorioBaseActivity.hideProgressBar();
                    GarrorioBaseActivity.hideProgressBarCentral();
                    requestFinished();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
                requestFinished();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mParams = new HashMap<String, String>();
                // getUser() must not be null here, which onResume checks before starting any load.
                mParams.put("token", AppController.getInstance().getUser().getToken());
                mParams.put("type_id", mContent.getId());
                // The key is sent to the server exactly as written.
                mParams.put("contentTpe", mContent.getType());
                return Utils.checkParams(mParams);
            }
        };
        // Queued with OfflineFragment's class name as the request tag.
        AppController.getInstance().addToRequestQueue(mRequest, OfflineFragment.class.getName());
    }

    private void dataReceived(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only the first element of "content_info" is used. It updates the stored row and is
            // appended to the shared list. An empty array adds nothing but still counts as an
            // answer.
            JSONArray jsonArray = jsonObject.getJSONArray("content_info");
            if (jsonArray.length() > 0) {
                Gson gson = new Gson();
                Content mContent = gson.fromJson(jsonArray.get(0).toString(), Content.class);
                DBHelper.getInstance(Constants.context).updateMedia(mContent);
                ContentUtils.getInstance().addContent(mContent);
            }
        }catch (Exception e){
            e.printStackTrace();
            // A parse error hides the progress bars and shows a message. The answer still counts,
            // because requestFinished below runs either way.
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
        }
        // Completion rule: updateOfflineStreamData empties the shared content list and sends
        // one request per stored item, and each good response adds one item. When every request
        // has answered, with or without content, the list is shown and the progress bars are
        // hidden. For example, three downloads mean three requests, and the list is shown after
        // the third answer.
        requestFinished();
    }

    private void requestFinished() {
        // Decrements first, then compares. The answer that takes the count from 1 to 0 publishes
        // the list, and "<=" also catches a count that is already at or below zero.
        if (--mPendingRequests <= 0) {
            ContentUtils.getInstance().notifyContent();
            resetTempContentList();
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
    }

    private void resetTempContentList() {
        // Empties the list instead of replacing it, so later loads reuse it. A null list, after
        // onDestroyView, is skipped.
        if (mTempOfflineContent != null)
            mTempOfflineContent.clear();
    }

    /**
     * Asks before deleting. Clear removes every stored media row, empties and hides the player,
     * and then reloads. The reload finds no rows and so shows the no-content message and hides the
     * clear button.
     */
    private void clearOfflineStreams() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Constants.context);
            builder.setTitle("Clear Offline Streams");
            builder.setMessage("Do you want to clear Offline Streams?");
            builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    DBHelper.getInstance(Constants.context).clearAllMedia();
                    PlayerUtils.getInstance().emptyQueue();
                    PlayerUtils.getInstance().hidePlayer();
                    // Runs after clearAllMedia so the new load reads the already empty table.
                    getOfflineStreams();
                    Utils.dismissDialog(dialog);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.dismissDialog(dialog);
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Swiping is turned off while the user drags the list. Any dismissals still pending are
        // applied when such a drag begins.
        boolean enable = scrollState != ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        try {
            mSwipeTouchListener.setEnabled(enable);
            if (!enable)
                mSwipeTouchListener.processPendingDismisses();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty: only scroll state changes matter here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
