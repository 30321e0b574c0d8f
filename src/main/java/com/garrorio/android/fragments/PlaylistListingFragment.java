/*
 * Lists the user's audio or video playlists from the cached lists in ContentUtils, chosen by the
 * type argument. A long press can delete a playlist through a confirmation dialog and a POST. The
 * adapter and the empty-state text view are static so that updateError works without an instance.
 * A delete runs from the dialog to deletePlaylistRequest and, on an OK response, to removal from
 * the list, an adapter refresh and updateError. The create button opens AppPopups.createPlaylist
 * for the same type, and onViewCreated marks the matching playlist tab on the host.
 */
package com.garrorio.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.PlaylistAdapter;
import com.garrorio.android.models.Playlist;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.SwipeDismissListViewTouchListener;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlaylistListingFragment extends GarrorioBaseFragment {

    /**
     * Bundle key for the playlist type.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * In onCreateView, any value other than "Audio" in any case loads the video playlists.
     * onViewCreated selects the video tab only for exactly "Video".
     */
    private String mPlaylistType;
    /**
     * Static so updateError can reach the current adapter. It is reset to null for each new view
     * and in onDestroyView.
     */
    public static PlaylistAdapter mPlaylistAdapter;
    ListView lv;
    boolean isLoading = false;
    private static TextView tv_error;
    ImageView createNew;
    ArrayList<Playlist> mPlaylists;
    SwipeDismissListViewTouchListener mSwipeTouchListener;
    /**
     * The playlist most recently confirmed for deletion.
     */
    Playlist deletePlaylist;
    AlertDialog pDeleteDialog = null;

    public PlaylistListingFragment() {
    }

    public static PlaylistListingFragment newInstance(String playlistType) {
        PlaylistListingFragment fragment = new PlaylistListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, playlistType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the empty-state text when there is no adapter or it has no rows. Does nothing unless
     * tv_error has been bound by onCreateView.
     */
    public static void updateError() {
        if (tv_error == null) {
            return;
        }
        if (mPlaylistAdapter == null || mPlaylistAdapter.getCount() == 0) {
            tv_error.setVisibility(View.VISIBLE);
        } else {
            tv_error.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPlaylistType = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_playlists_listing, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "User Playlists");
            lv = (ListView) rootView.findViewById(R.id.lv);
            tv_error = (TextView) rootView.findViewById(R.id.tv_error);
            createNew = (ImageView) rootView.findViewById(R.id.createNew);
            setUpActionBar(rootView, "My Playlists");
            // Cleared first, so when the cached list is null no adapter from an earlier view
            // remains and updateError shows the empty text.
            mPlaylistAdapter = null;
            // A null type throws here; the exception is caught and the inflated view is returned
            // partly bound.
            if (mPlaylistType.equalsIgnoreCase("Audio")) {
                mPlaylists = ContentUtils.getInstance().getUserPlaylists().getAudio();
                if (mPlaylists != null) {
                    mPlaylistAdapter = new PlaylistAdapter(mActivity, mPlaylists, false, "Audio");
                }
            } else {
                mPlaylists = ContentUtils.getInstance().getUserPlaylists().getVideo();
                if (mPlaylists != null) {
                    mPlaylistAdapter = new PlaylistAdapter(mActivity, mPlaylists, false, "video");
                }
            }
            if (mPlaylistAdapter != null) {
                lv.setAdapter(mPlaylistAdapter);
                if (mPlaylists != null && mPlaylists.size() > 0) {
                    // The handler is set only when the list had rows when the view was created. It
                    // returns false, so the long press is not consumed.
                    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            try {
                                Playlist mplaylist = mPlaylists.get(position);
                                // Liked playlists and ads cannot be deleted
                                if (mplaylist.getId().startsWith("like_my_playlist") || mplaylist.getIsAd() == 1) {
                                } else {
                                    playListdelete(position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                }
            }

            updateError();
            createNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPopups.createPlaylist(mActivity, mPlaylistType, false);
                }
            });

            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Shows a confirmation dialog. Only the Delete button sends a request; Cancel just dismisses
     * the dialog. The position is fixed when the dialog is built and read on confirm, so the row
     * at that position at confirm time is the one deleted.
     */
    private void playListdelete(final int positon) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Delete Playlist");
            builder.setMessage("Do you want to delete this Playlist?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The playlist is read before it is removed so the request still has its id.
                    // It is removed from the list once the server confirms the deletion.
                    deletePlaylist = mPlaylists.get(positon);
                    deletePlaylistRequest(deletePlaylist);
                    Utils.dismissDialog(dialog);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.dismissDialog(dialog);
                }
            });
            pDeleteDialog = builder.create();
            pDeleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns at once when no list is bound. The list is held in a local, so the removal on
     * success goes to the list that was shown even if onDestroyView has since nulled mPlaylists.
     * Only an OK response removes the playlist, notifies the static adapter and updates the empty
     * text; a response that is not OK just hides the progress bars.
     */
    private void deletePlaylistRequest(final Playlist mPlaylist) {
        if (mPlaylists == null) {
            return;
        }
        final ArrayList<Playlist> playlists = mPlaylists;
        GarrorioStringRequest request = new GarrorioStringRequest(
                Method.POST, Utils.getUrl("delete"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    try {
                        AppPopups.getInstance().showMessage(mActivity, "Playlist Deleted", Toast.LENGTH_SHORT);
                        playlists.remove(mPlaylist);
                        if (mPlaylistAdapter != null) {
                            mPlaylistAdapter.notifyDataSetChanged();
                        }
                        updateError();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
                // item_id and item_type together name the item for the delete endpoint.
                params.put("item_id", "" + mPlaylist.getId());
                params.put("item_type", "playlist");
                return Utils.checkParams(params);
            }

        };
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        AppController.getInstance().addToRequestQueue(request, PlaylistListingFragment.class.getName());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // The host is taken from Constants.context and cast. A context that is not a
            // HomeActivity throws, the exception is caught, and the tab is left as it was.
            HomeActivity activity = (HomeActivity) Constants.context;
            if (activity != null) {
                switch (mPlaylistType) {
                    case "Video":
                        activity.setSelectPlaylistTab(R.id.tv_playlists_video);
                        break;
                    default:
                        activity.setSelectPlaylistTab(R.id.tv_playlists_audio);
                        break;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        mPlaylists = null;
        mPlaylistAdapter = null;
        // The static field is cleared only while it still points at this view's text view. A newer
        // instance that has already rebound it keeps its reference.
        if (getView() != null && tv_error == getView().findViewById(R.id.tv_error)) {
            tv_error = null;
        }
        super.onDestroyView();
    }

}
