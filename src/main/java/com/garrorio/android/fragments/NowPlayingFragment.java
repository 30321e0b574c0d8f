/*
 * Shows the player's queue as a list whose rows can be swiped away. On each resume, getNowPlaying
 * runs a background task that reads every queue entry from PlayerUtils, keeps the non-null entries
 * not typed "radio", and marks each kept entry "song". Back on the main thread it replaces the
 * shared ContentUtils list with them and refreshes the title count and empty-state views through
 * the static updateViews. Because radio entries are left out, list positions can differ from queue
 * indices, so swipe removal goes through getQueueIndex to find the real queue slot. A static
 * fragment reference and a static task are shared across instances: a new load cancels an
 * unfinished one, and onDestroyView cancels it as well.
 */
package com.garrorio.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.SwipeDismissListViewTouchListener;
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class NowPlayingFragment extends GarrorioBaseFragment {
    /**
     * Set by newInstance and onCreate, and read by updateViews. While it is null, updateViews
     * does nothing.
     */
    private static NowPlayingFragment fragment;
    /**
     * Holds the single queue load in flight, shared by all instances. getNowPlaying cancels it
     * before starting another, and onDestroyView cancels it while it is unfinished.
     */
    private static AsyncTask pAsyncTask;


    ListView lvNowPlaying;
    TextView txtPlayerQueue;
    TextView txtError;
    ImageView imgvClearQueue;


    /**
     * Drives swipe-to-dismiss on the list. The item click listener also uses it to undo a dismiss
     * that is still pending.
     */
    SwipeDismissListViewTouchListener mSwipeTouchListener;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment NowPlayingFragment.
     */
    public static NowPlayingFragment newInstance() {
        // Assigning the static field here lets updateViews reach the newest instance even before
        // its onCreate has run.
        fragment = new NowPlayingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a fresh queue load, so only the latest result fills the shared list. Exceptions
     * thrown while building or starting the task are printed and swallowed.
     */
    public static void getNowPlaying() {
        try {
            if (pAsyncTask != null && pAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                pAsyncTask.cancel(true);
            }
            pAsyncTask = new AsyncTask<Void, Void, Void>() {
                // Filled on the worker thread and passed to ContentUtils only in onPostExecute, so
                // the shared list changes only on the main thread.
                private ArrayList<com.garrorio.android.models.Content> pNowPlayingContent = new ArrayList<Content>();

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    GarrorioBaseActivity.showProgressBar();
                    GarrorioBaseActivity.showProgressBarCentral();
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    com.garrorio.android.models.Content lContent;
                    int lQueueSize = 0;

                    // With no player the list stays empty, so onPostExecute still clears the
                    // shared content and the empty-state text shows.
                    if (PlayerUtils.getInstance().getPlayer() == null) {
                        return null;
                    }

                    lQueueSize = PlayerUtils.getInstance().getQueueLength();
                    GarrorioLogUtils.i("GarrorioServer", "Queue Size:" + lQueueSize);
                    if (lQueueSize > 0) {
                        // Kept entries stay in queue order. A queue of [song, radio, song] gives
                        // list rows 0 and 1 for queue indices 0 and 2, and getQueueIndex reverses
                        // that mapping. Every kept entry is retyped "song", whatever its type was.
                        for (int lVal = 0; lVal < lQueueSize; lVal++) {
                            lContent = PlayerUtils.getInstance().getQueueSong(lVal);
                            if (lContent != null) {
                                if (!"radio".equalsIgnoreCase(lContent.getType())) {
                                    lContent.setType("song");
                                    pNowPlayingContent.add(lContent);
                                }
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // The list is replaced, not appended to: clear, add the new entries, then
                    // notify so the ListView redraws once.
                    ContentUtils.getInstance().clearContent();
                    ContentUtils.getInstance().addContent(pNowPlayingContent);
                    ContentUtils.getInstance().notifyContent();

                    GarrorioBaseActivity.hideProgressBar();
                    GarrorioBaseActivity.hideProgressBarCentral();
                    // Runs after the shared list is filled, so the title count and empty-state
                    // view read the new size.
                    NowPlayingFragment.updateViews();

                    if (pNowPlayingContent != null) {
                        pNowPlayingContent.clear();
                        pNowPlayingContent = null;
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    NowPlayingFragment.updateViews();
                    if (pNowPlayingContent != null) {
                        pNowPlayingContent.clear();
                        pNowPlayingContent = null;
                    }
                }

                @Override
                protected void onCancelled(Void result) {
                    // AsyncTask's onCancelled(Result) calls the no-argument onCancelled by
                    // default, so both overrides run on a cancel. The null check makes the second
                    // cleanup harmless.
                    super.onCancelled(result);
                    NowPlayingFragment.updateViews();
                    if (pNowPlayingContent != null) {
                        pNowPlayingContent.clear();
                        pNowPlayingContent = null;
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point for code without an instance. It is a no-op until an instance is created.
     */
    public static void updateViews() {
        // getNowPlaying is static and can run before any instance exists, so its callbacks can
        // reach this point with no fragment set.
        if (fragment == null) {
            return;
        }

        // updatePlayerQueueCount does nothing of its own until onCreateView has set
        // txtPlayerQueue.
        fragment.updatePlayerQueueCount();
    }

    public NowPlayingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system without newInstance still claims the static reference
        // here, so it receives updateViews.
        fragment = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen becomes visible, so queue changes made elsewhere show up on
        // return.
        getNowPlaying();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            // Reset to "NONE" in onDestroyView.
            mCurrentFragmentTag = "NOW_PLAYING";
            view = inflater.inflate(R.layout.fragment_now_playing, container, false);

            ImageView back = (ImageView) view.findViewById(R.id.back_img);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GarrorioBaseActivity.getGarrorioFragmentManager().popBackStackImmediate();
                }
            });

            lvNowPlaying = (ListView) view.findViewById(R.id.lv);
            txtPlayerQueue = (TextView) view.findViewById(R.id.player_queue);
            imgvClearQueue = (ImageView) view.findViewById(R.id.player_clear_queue);
            txtError = (TextView) view.findViewById(R.id.tv_error);
            // Both views start hidden. updateError shows one of them once the content size is
            // known.
            txtError.setVisibility(View.GONE);
            imgvClearQueue.setVisibility(View.GONE);
            imgvClearQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearQueue();
                }
            });

            // ContentUtils is a singleton that other screens also fill. Emptying it before
            // attaching the adapter keeps their rows from showing while the load runs.
            ContentUtils.getInstance().clearContent();
            lvNowPlaying.setAdapter(ContentUtils.getInstance().getContentViewAdapter());

            mSwipeTouchListener = new SwipeDismissListViewTouchListener(lvNowPlaying,
                    new SwipeDismissListViewTouchListener.DismissCallbacks() {
                        public boolean canDismiss(int position) {
                            return true;
                        }

                        // Positions arrive highest first, so removing a higher row leaves the
                        // lower positions valid. Each position is mapped to a queue index. If the
                        // mapping gives -1, or the player refuses the removal, the row stays and
                        // an error message is shown.
                        public void onDismiss(View listView, int[] reverseSortedPositions) {
                            for (int pos : reverseSortedPositions) {
                                int lIndex = getQueueIndex(pos);
                                if (lIndex >= 0 && PlayerUtils.getInstance().removeFromQueue(lIndex)) {
                                    ContentUtils.getInstance().removeContent(pos);
                                    // Hides the player once the last queue entry is gone.
                                    if (PlayerUtils.getInstance().getQueueLength() == 0) {
                                        PlayerUtils.getInstance().hidePlayer();
                                    }
                                    // Refreshes the count and shows the empty text when the list
                                    // reaches zero rows.
                                    updateViews();
                                } else {
                                    AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });

            lvNowPlaying.setOnTouchListener(mSwipeTouchListener);
            // Setting this scroll listener is required to ensure that during ListView scrolling,
            // we don't look for swipes.
            lvNowPlaying.setOnScrollListener(mSwipeTouchListener.makeScrollListener());

            lvNowPlaying.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row whose dismiss is still pending brings it back.
                    if (mSwipeTouchListener.existPendingDismisses(position)) {
                        mSwipeTouchListener.undoPendingDismiss(position);
                    }
                }
            });

            view.setFocusableInTouchMode(true);
            view.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (pAsyncTask != null && pAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            pAsyncTask.cancel(true);
            pAsyncTask = null;
        }
        mCurrentFragmentTag = "NONE";
        super.onDestroyView();
    }

    /**
     * Asks for confirmation first. On Clear, it empties the shared list and the player queue,
     * hides the player and refreshes the count, which also shows the empty-state text. Cancel only
     * closes the dialog.
     */
    public void clearQueue() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Clear Queue");
            builder.setMessage("Do you want to clear your player queue?");
            builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    ContentUtils.getInstance().clearContent();
                    PlayerUtils.getInstance().emptyQueue();
                    PlayerUtils.getInstance().hidePlayer();
                    updatePlayerQueueCount();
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

    /**
     * An empty list shows the error text and hides the clear button; any rows reverse that. This
     * is only reached through updatePlayerQueueCount, whose check on txtPlayerQueue means
     * onCreateView has already assigned these views.
     */
    private void updateError() {
        int lContentSize = ContentUtils.getInstance().getContentSize();
        if (lContentSize == 0) {
            txtError.setVisibility(View.VISIBLE);
            imgvClearQueue.setVisibility(View.GONE);
        } else {
            txtError.setVisibility(View.GONE);
            imgvClearQueue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title is the string resource, followed by the count in parentheses when rows exist. With
     * 3 rows it reads the base title plus " (3)"; with 0 rows it is the bare title.
     */
    private void updatePlayerQueueCount() {
        String lTitle = null;
        if (txtPlayerQueue != null) {
            int lContentSize = ContentUtils.getInstance().getContentSize();
            if (lContentSize > 0) {
                lTitle = Constants.context.getString(R.string.player_queue_title);
                lTitle += (" (" + lContentSize + ")");
                txtPlayerQueue.setText(lTitle);
            } else {
                txtPlayerQueue.setText(Constants.context.getString(R.string.player_queue_title));
            }
            updateError();
        }
    }

    /**
     * Maps a list position to the player queue index, skipping the entries the loader leaves out.
     */
    public static int getQueueIndex(int position) {
        // Walks the live queue with the same filter as the loader (non-null and not radio) and
        // counts down position on each kept entry. The entry where position was 0 is the answer.
        // Example: queue [song, radio, song] and position 1. Index 0 is kept and position drops to
        // 0. Index 1 is skipped. Index 2 is kept, position is 0, so the method returns 2. It
        // returns -1 when position lies beyond the kept entries.
        int lQueueSize = PlayerUtils.getInstance().getQueueLength();
        for (int lVal = 0; lVal < lQueueSize; lVal++) {
            Content lContent = PlayerUtils.getInstance().getQueueSong(lVal);
            if (lContent != null && !"radio".equalsIgnoreCase(lContent.getType())) {
                if (position-- == 0) {
                    return lVal;
                }
            }
        }
        return -1;
    }
}
