/*
 * Lists the songs saved for offline playback and lets the user remove them by swiping or clear
 * them all. When the fragment resumes with a signed-in user, getOfflineStreams reads the saved
 * songs from the database on a worker thread. Songs whose file is missing are deleted from the
 * database; the rest go into the staging list mTempOfflineContent. In offline mode the staged
 * songs go straight into the shared ContentUtils list. Online, updateOfflineStreamData sends one
 * Volley request per song, and dataReceived appends each reply, or the saved item if the request
 * failed, notifying the adapter once the shared list reaches the staged count. The fragment is
 * also the list's scroll listener, so swiping is turned off while the list scrolls.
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

public class OfflineFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    /**
     * Holds the most recently started load so onDestroyView can cancel it while it is unfinished.
     */
    private static AsyncTask pAsyncTask;
    private OnFragmentInteractionListener mListener;
    LinearLayout offline_action_bar;
    LinearLayout backActionBar;
    TextView error;
    ImageView clear;
    /**
     * Staging list for one load. Its size is the target count that dataReceived compares the
     * shared list against to decide a refresh round is done.
     */
    private ArrayList<Content> mTempOfflineContent;
    SwipeDismissListViewTouchListener mSwipeTouchListener;
    AlertDialog mRemoveDialog;
    ListView listView;
    ImageView refresh;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment OfflineFragment.
     */
    public static OfflineFragment newInstance() {
        OfflineFragment fragment = new OfflineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OfflineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        try {
            // Reset only by the base class or other screens; this fragment does not change it
            // again in onDestroyView.
            mCurrentFragmentTag = "OFFLINE";
            view = inflater.inflate(R.layout.fragment_offline, container, false);

            offline_action_bar = (LinearLayout) view.findViewById(R.id.offline_action_bar);
            backActionBar = (LinearLayout) view.findViewById(R.id.backActionBar);
            Utils.publishGoogleAnalyticsEvent("section", "open", "Offline Streams");
            // Offline mode shows its own action bar with a refresh button. Otherwise the standard
            // back bar with the "Offline Mode" title is used.
            if (Constants.isOfflineMode) {
                offline_action_bar.setVisibility(View.VISIBLE);
                backActionBar.setVisibility(View.GONE);
                refresh = (ImageView) view.findViewById(R.id.refresh);
                refresh.setVisibility(View.VISIBLE);
                refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refresh leaves offline mode only when a connection is available. The
                        // global flag is cleared before startOnlineMode is called. With no
                        // connection, a dialog is shown and the mode stays as it is.
                        if (Utils.isOnline()) {
                            Constants.isOfflineMode = false;
                            Utils.startOnlineMode(true);
                        } else {
                            AppPopups.getInstance().showOfflineModeDialog(Constants.context, "No Internet Connection!", "Please check your Internet Connection and try again later.");
                        }
                    }
                });
            } else {
                setUpActionBar(view, "Offline Mode");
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
            error = (TextView) view.findViewById(R.id.tv_Error);
            if (error != null) {
                error.setVisibility(View.GONE);
            } else {
                error.setVisibility(View.VISIBLE);
            }

            listView = (ListView) view.findViewById(R.id.offlineLv);
            // The list shows the shared ContentUtils content, which the load below fills.
            listView.setAdapter(ContentUtils.getInstance().getContentViewAdapter());


            mSwipeTouchListener = new SwipeDismissListViewTouchListener(listView,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        public boolean canDismiss(int position) {
                            return true;
                        }

                        // Positions arrive highest first, so removing a higher row leaves the
                        // lower positions valid. Each row's database entry is deleted first, and
                        // only on success is the row removed from the list and any matching queue
                        // entry dropped. Each position has its own try block, so one failure does
                        // not stop the rest.
                        public void onDismiss(View listView, int[] reverseSortedPositions) {
                            for (int pos : reverseSortedPositions) {
                                try {
                                    // The item is read before removeContent(pos) drops it from the
                                    // list, because the queue lookup below needs it.
                                    Content lContent = ContentUtils.getInstance().getContent(pos);
                                    if (DBHelper.getInstance(Constants.context).deleteMedia(lContent)) {
                                        ContentUtils.getInstance().removeContent(pos);

                                        int queuePos = PlayerUtils.getInstance().isAlreadyInQueue(lContent);
                                        // isAlreadyInQueue gives -1 for a song that is not queued,
                                        // so only a queued copy is removed.
                                        if (queuePos != -1) {
                                            PlayerUtils.getInstance().removeFromQueue(queuePos);
                                        }
                                        if (PlayerUtils.getInstance().getQueueLength() == 0) {
                                            PlayerUtils.getInstance().hidePlayer();
                                        }
                                        // The remaining count comes from the database, not the
                                        // list. The clear button is hidden and the empty text
                                        // shown once no saved song is left.
                                        int lCount = DBHelper.getInstance(Constants.context).getMediaCount("song");
                                        if (lCount <= 0) {
                                            clear.setVisibility(View.GONE);
                                            if (error != null) {
                                                error.setVisibility(View.VISIBLE);
                                            } else {
                                                error.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        AppPopups.getInstance().showMessage(mActivity, "Sorry! Unable to remove this song from List.", Toast.LENGTH_LONG);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

            listView.setOnTouchListener(mSwipeTouchListener);
            // Setting this scroll listener is required to ensure that during ListView scrolling,
            // we don't look for swipes.
            listView.setOnScrollListener(this);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row whose dismiss is still pending brings it back.
                    if (mSwipeTouchListener.existPendingDismisses(position)) {
                        mSwipeTouchListener.undoPendingDismiss(position);
                    }
                }
            });


            // Starts with a fresh staging list and an empty shared list before onResume starts the
            // load.
            mTempOfflineContent = new ArrayList<Content>();
            ContentUtils.getInstance().clearContent();

            view.setFocusableInTouchMode(true);
            view.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Forwards only when a listener is attached. onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Loads only for a signed-in user, because getContentData reads the user's token for
            // every request. Without a user, the logout message is shown.
            if (AppController.getInstance().getUser() != null) {
                getOfflineStreams();
            } else {
                if (error != null) {
                    error.setText(Constants.context.getResources().getString(R.string.offline_logout));
                    error.setVisibility(View.VISIBLE);
                } else {
                    error.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Left empty: only scroll state changes matter for swiping.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            // Swiping is disabled in SCROLL_STATE_TOUCH_SCROLL. Whenever it is disabled,
            // pending dismisses are committed.
            boolean enable = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            mSwipeTouchListener.setEnabled(enable);
            if (!enable) {
                mSwipeTouchListener.processPendingDismisses();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // The refresh requests, the staging list, the dialog and the load task are released
            // before super.onDestroyView. If any step throws, the references are still dropped in
            // the catch.
            AppController.getInstance().cancelPendingRequests(OfflineFragment.class.getName());
            resetTempContentList();
            mTempOfflineContent = null;
            if (mRemoveDialog != null && mRemoveDialog.isShowing()) {
                mRemoveDialog.dismiss();
            }

            if (pAsyncTask != null && pAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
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

    /**
     * Also run again after Clear all, so the emptied database shows the no-content state.
     */
    private void getOfflineStreams() {
        try {
            pAsyncTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    GarrorioBaseActivity.showProgressBar();
                    GarrorioBaseActivity.showProgressBarCentral();
                }

                @Override
                protected Boolean doInBackground(Void... arg0) {
                    try {
                        // onDestroyView sets the list to null, so it is rebuilt here if a load
                        // runs after that.
                        if (mTempOfflineContent == null) {
                            mTempOfflineContent = new ArrayList<Content>();
                        }
                        ArrayList<Content> pVal = DBHelper.getInstance(Constants.context).getSavedSong("song", "offline");
                        // Returns false only when the database has no saved songs. It returns true
                        // as soon as any row exists, even if every file is missing and the staging
                        // list ends up empty.
                        if (pVal.size() > 0) {
                            for (int i = 0; i < pVal.size(); i++) {
                                Content pContent = pVal.get(i);
                                // Entries whose downloaded file is gone are dropped from the database
                                if (Utils.isFileExists(Utils.getOfflineStreamFile("song", pContent))) {
                                    mTempOfflineContent.add(pContent);
                                } else {
                                    DBHelper.getInstance(Constants.context).deleteMedia(pContent);
                                }
                            }
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An exception while reading counts as no content.
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    try {
                        // false shows the no-content message and hides the clear button. true
                        // hides the message and offers clear.
                        if (!result) {
                            if (error != null) {
                                error.setText(Constants.context.getResources().getString(R.string.offline_not_content));
                                error.setVisibility(View.VISIBLE);
                            }
                            if (clear != null) {
                                clear.setVisibility(View.GONE);
                            }
                        } else {
                            if (error != null) {
                                error.setVisibility(View.GONE);
                            }
                            if (clear != null) {
                                clear.setVisibility(View.VISIBLE);
                            }
                        }
                        // Offline mode gives the staged songs to the player and shows them
                        // directly, with no server round trip. Online, each song is first
                        // refreshed from the server.
                        if (Constants.isOfflineMode) {
                            PlayerUtils.getInstance().prepareSuggestions(mTempOfflineContent);
                        }
                        if (Constants.isOfflineMode) {
                            PlayerUtils.getInstance().addDefaultMusic(mTempOfflineContent);
                            ContentUtils.getInstance().clearContent();
                            ContentUtils.getInstance().addContent(mTempOfflineContent);
                            ContentUtils.getInstance().notifyContent();
                            // The staging list is emptied once its items are in the shared list.
                            resetTempContentList();
                        } else {
                            updateOfflineStreamData();
                        }
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                protected void onCancelled() {
                    // onCancelled(Boolean) calls this no-argument version by default, so a cancel
                    // clears the staging list twice. Clearing an already empty list does no harm.
                    super.onCancelled();
                    resetTempContentList();
                }

                @Override
                protected void onCancelled(Boolean result) {
                    super.onCancelled(result);
                    resetTempContentList();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the shared list, then requests each staged song. Rows come back in the order the
     * replies arrive, not in database order. With nothing staged no request is sent, so the
     * progress bars are hidden here instead of in dataReceived.
     */
    private void updateOfflineStreamData() {
        if (mTempOfflineContent == null) {
            return;
        }
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        ContentUtils.getInstance().clearContent();
        if (mTempOfflineContent.size() > 0) {
            for (int i = 0; i < mTempOfflineContent.size(); i++) {
                getContentData(mTempOfflineContent.get(i));
            }
        } else {
            resetTempContentList();
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
    }

    private void getContentData(final Content pContent) {
        if (pContent == null) {
            return;
        }

        final String url = Utils.getUrl("getSpecificContent");

        // Every outcome (OK reply, refused reply or network error) calls dataReceived. So each
        // staged song adds one row, and the completion check can be reached even when requests
        // fail.
        GarrorioStringRequest lRequest = new GarrorioStringRequest
                (Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that is not OK keeps the saved item as it is.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response, pContent);
                        } else {
                            GarrorioBaseActivity.hideProgressBar();
                            GarrorioBaseActivity.hideProgressBarCentral();
                            dataReceived(null, pContent);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                        // The saved item is still appended below, so the song stays listed without
                        // a connection.
                        Utils.processRequestError(error);
                        dataReceived(null, pContent);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // Needs a signed-in user. onResume starts loading only when AppController
                        // has one.
                        params.put("token", AppController.getInstance().getUser().getToken());
                        params.put("type_id", pContent.getId());
                        params.put("contentTpe", pContent.getType());
                        return (Utils.checkParams(params));
                    }
                };

        // Tagged with the class name so onDestroyView can cancel outstanding requests.
        AppController.getInstance().addToRequestQueue(lRequest, OfflineFragment.class.getName());
    }

    /**
     * Only the first element of "content_info" is used. It updates the database row and is
     * appended to the shared list. Without a response, or without an element, the saved item is
     * appended as it is.
     */
    private void dataReceived(String response, Content pContent) {
        try {
            JSONObject jObject = null;
            // Starts as an empty array, so a null or refused response falls through to appending
            // the saved item unchanged.
            JSONArray jsonArrayContent = new JSONArray();
            if (response != null) {
                jObject = new JSONObject(response);
                // A refused reply (the item is gone from the server) carries no "content_info".
                if (jObject.has("content_info")) {
                    jsonArrayContent = jObject.getJSONArray("content_info");
                }
            }

            Content lContent = pContent;
            Gson gson = new Gson();
            if (jsonArrayContent.length() > 0) {
                // Gson maps the first element onto Content, and the database row is updated with
                // it before the fresh item is listed.
                lContent = gson.fromJson(jsonArrayContent.get(0).toString(), Content.class);
                DBHelper.getInstance(Constants.context).updateMedia(lContent);
            }
            ContentUtils.getInstance().addContent(lContent);

            // Completion is reached when the shared list is at least the staged size. With 4
            // staged items, the adapter is notified after the fourth reply.
            if (ContentUtils.getInstance().getContentSize() >= mTempOfflineContent.size()) {
                ContentUtils.getInstance().notifyContent();
                resetTempContentList();
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        } catch (Exception e) {
            // A parse failure appends nothing for this item, so the catch hides the progress bars
            // itself and shows a message.
            e.printStackTrace();
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
        }

    }

    /**
     * Clears the list but keeps the object, so later loads can keep adding to it.
     */
    private void resetTempContentList() {
        if (mTempOfflineContent != null) {
            mTempOfflineContent.clear();
        }
    }

    /**
     * On confirmation, deletes every saved row and empties the player queue, hides the player,
     * then reloads. The reload finds no rows and shows the no-content text. Cancel only closes the
     * dialog.
     */
    private void clearOfflineStreams() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Constants.context);
            builder.setTitle("Clear Offline Streams");
            builder.setMessage("Do you want to clear Offline Streams?");
            builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    DBHelper.getInstance(Constants.context).clearAllMedia();
                    PlayerUtils.getInstance().emptyQueue();
                    PlayerUtils.getInstance().hidePlayer();
                    getOfflineStreams();
                    Utils.dismissDialog(dialog);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    Utils.dismissDialog(dialog);
                }
            });
            AlertDialog lDialog = builder.create();
            lDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
