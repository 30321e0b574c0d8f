/*
 * Loads one user's playlists with a single POST and shows them in a list, and lets the signed-in
 * owner delete one of their own playlists by long-pressing a row and confirming a dialog. onCreate
 * reads the playlist type and user id from the arguments. onCreateView binds the list and error
 * views and starts getPlayLists, whose response handler parses the rows into mPlaylists, builds or
 * refreshes the adapter and installs the long-press handler. Deletion goes from deletePlaylist's
 * dialog to deletePlaylistRequest, which removes the row only after the server accepts it. The
 * static tv_error and mPlaylistAdapter let the static updateError show the empty message, and
 * onDestroyView clears them.
 */
package com.garrorio.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.PlaylistAdapter;
import com.garrorio.android.models.Playlist;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.SwipeDismissListViewTouchListener;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfilePlaylistFragment extends GarrorioBaseFragment {
    private String mPlaylistType;
    /**
     * Argument keys: ARG_PARAM1 carries the playlist type and ARG_PARAM2 the user id, written by
     * newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so it points at the error view of the most recently created view. updateError()
     * does nothing unless it has been bound by onCreateView.
     */
    private static TextView tv_error;
    /**
     * Published by playlistsDataReceived so the static updateError can read the row count; null
     * counts as an empty list and shows the error view.
     */
    public static PlaylistAdapter mPlaylistAdapter;
    /**
     * Page size and start sent with the playlist request, 5 and 0 as initialised.
     */
    int limit = 5, offset = 0;
    boolean isLoading = false, isError = false, isMoreDataAvailable = true;
    /**
     * Backing list shared with the adapter, so rows added here appear after notifyDataSetChanged.
     * It is null after onDestroyView, and deletePlaylistRequest then returns at once.
     */
    ArrayList<Playlist> mPlaylists;
    SwipeDismissListViewTouchListener mSwipeTouchListener;
    /**
     * Kept so onDestroyView can dismiss a confirmation that is still on screen.
     */
    AlertDialog pDeleteDialog = null;
    private PlaylistAdapter mAdapter;
    private String userId;
    ListView lv;

    public ProfilePlaylistFragment() {
    }

    /**
     * Values go into the arguments Bundle rather than fields, so the framework hands them back to
     * onCreate when it recreates the fragment.
     */
    public static ProfilePlaylistFragment newInstance(String PlaylistType, String userId) {
        ProfilePlaylistFragment fragment = new ProfilePlaylistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, PlaylistType);
        args.putString(ARG_PARAM2, userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With 0 rows or no adapter the error view is shown; with 3 rows it is hidden.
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
        // A fragment built with the bare constructor has no arguments, so userId stays null and is
        // sent that way.
        if (getArguments() != null) {
            mPlaylistType = getArguments().getString(ARG_PARAM1);
            userId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.profile_playlists, container,
                    false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "User Playlists");
            lv = (ListView) view.findViewById(R.id.lv_playlist);
            // Rebinds the static error view to this view's TextView; onDestroyView clears it only
            // while it still points here.
            tv_error = (TextView) view.findViewById(R.id.tv_error);
            setUpActionBar(view, "My Playlists");
            // Must exist before getPlayLists, because the response handler appends to it.
            mPlaylists = new ArrayList<Playlist>();
            // The request is asynchronous; rows arrive after this method has returned the view.
            getPlayLists();
            view.setFocusableInTouchMode(true);
            view.requestFocus();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If inflation fails the exception is printed and null is returned.
        return view;
    }

    private void deletePlaylistRequest(final Playlist deletePlaylist) {
        if (mPlaylists == null)
            return;
        // Captures the current list so a late response still removes the row from the list the
        // request was made for, even if mPlaylists has since been nulled.
        final ArrayList<Playlist> playlists = mPlaylists;
        GarrorioStringRequest req = new GarrorioStringRequest(Method.POST, Utils.getUrl("delete"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The row and the cached copy are removed only once the server confirms the
                // deletion, so updateError() sees the reduced count.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    try {
                        AppPopups.getInstance().showMessage(mActivity, "Playlist Deleted", Toast.LENGTH_SHORT);
                        // ArrayList.remove(Object) drops the first element equal to
                        // deletePlaylist.
                        playlists.remove(deletePlaylist);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        updateError();
                        // Keeps the app-wide playlist cache in step with the row just removed.
                        ContentUtils.getInstance().getUserPlaylists().removePlaylist(deletePlaylist);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs whether or not the response was accepted, so the bars shown before
                // enqueuing are always hidden on a reply.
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
                // Concatenating with an empty string turns the id into the string form the form
                // parameters need.
                params.put("item_id", "" + deletePlaylist.getId());
                params.put("item_type", "playlist");
                return Utils.checkParams(params);
            }

        };

        // Both progress bars are shown before the request is queued; each listener hides them
        // again.
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        AppController.getInstance().addToRequestQueue(req, ProfilePlaylistFragment.class.getName());

    }

    /**
     * Fetches the first page of playlists; only responses that pass isResponseOk reach the parser,
     * and failures go to processRequestError with no progress bar involved.
     */
    private void getPlayLists() {
        try {
            GarrorioStringRequest getPlayListsRequest = new GarrorioStringRequest(Method.POST, Utils.getUrl("getPlaylistsUser"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (NetworkUtils.getInstance().isResponseOk(response))
                                playlistsDataReceived(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.processRequestError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("userid", userId);
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(offset));
                    return Utils.checkParams(params);

                }
            };
            AppController.getInstance().addToRequestQueue(getPlayListsRequest, ProfilePlaylistFragment.class.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the "audioplaylists" array from the JSON reply and appends each entry to mPlaylists.
     */
    private void playlistsDataReceived(String response) {
        Gson gsonobj = new Gson();
        try {
            JSONObject in = new JSONObject(response);
            JSONArray playlistsJArray = in.getJSONArray("audioplaylists");
            // An empty page shows the error view and marks no more data; the loop below then adds
            // nothing.
            if (playlistsJArray.length() < 1) {
                tv_error.setVisibility(View.VISIBLE);
                isLoading = false;
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < playlistsJArray.length(); i++) {
                // Each element is turned back into a string and mapped onto Playlist by Gson.
                Playlist pObj = gsonobj.fromJson(playlistsJArray.get(i).toString(), Playlist.class);
                mPlaylists.add(pObj);
            }
            // The first reply creates the adapter over mPlaylists; later replies only notify it,
            // since it already reads the same list.
            if (mAdapter == null) {
                mAdapter = new PlaylistAdapter(mActivity, mPlaylists, false, "Audio");
                lv.setAdapter(mAdapter);
            }else
            mAdapter.notifyDataSetChanged();
            mPlaylistAdapter = mAdapter;

            if (mPlaylistAdapter != null) {
                lv.setAdapter(mPlaylistAdapter);
                // The long-press handler is installed only when at least one playlist arrived.
                if (mPlaylists != null && mPlaylists.size() > 0) {
                    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                                try {
                                    // The position indexes mPlaylists directly, the list the
                                    // adapter is built on.
                                    Playlist playlist = mPlaylists.get(position);
                                    // Only the owner's own, non-ad, non-"liked" playlists can be deleted
                                    if (!playlist.getId().startsWith("like_my_playlist") && playlist.getIsAd() != 1 &&
                                            AppController.getInstance().getUser().getUserid().equalsIgnoreCase(playlist.getUser_id()))
                                        deletePlaylist(position);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows a Delete/Cancel confirmation; the playlist at the given position is read only when
     * Delete is pressed.
     */
    private void deletePlaylist(final int position) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            builder.setTitle("Delete Playlist");
            builder.setMessage("Do you want to delete this Playlist?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The playlist is read here so the request has it. The row and the cached
                    // copy are removed once the server confirms the deletion.
                    Playlist mPlaylist = mPlaylists.get(position);
                    deletePlaylistRequest(mPlaylist);
                    Utils.dismissDialog(dialog);
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing, just hide dialog
                    Utils.dismissDialog(dialog);
                }
            });

            // Stored so onDestroyView can dismiss it.
            pDeleteDialog = builder.create();
            pDeleteDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the list turns later delete requests into no-ops. Nulling the adapters
        // makes the next view build its own adapter.
        if (pDeleteDialog != null && pDeleteDialog.isShowing())
            pDeleteDialog.dismiss();
        // Clears the static view only if it still belongs to this fragment, so a newer view's
        // binding is left alone.
        if (getView() != null && tv_error == getView().findViewById(R.id.tv_error)) {
            tv_error = null;
        }
        mPlaylists = null;
        mAdapter = null;
        // The static adapter is cleared too, so updateError treats the list as empty until new
        // data arrives.
        mPlaylistAdapter = null;
        super.onDestroyView();
    }

}
