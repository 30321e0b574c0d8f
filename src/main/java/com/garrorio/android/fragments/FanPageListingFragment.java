/*
 * Shows a fan page's content in a ListView, either from a JSON array handed in at creation (shown
 * as "Episodes", with no paging) or by paging through a POST request keyed by list type, fan page
 * id and order. Songs and videos are added to the shared ContentUtils collection, whose adapter
 * backs the list. Every other list type is collected in the local albums list behind an
 * AlbumsAdapter. onScroll advances offset by limit and calls loadListingData, guarded by
 * isLoading, isMoreDataAvailable and isError. handleResponse appends each page, refreshes the
 * adapter and shows or hides the empty message. onDestroyView resets paging so a rebuilt view
 * starts again from the first page.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.AlbumsAdapter;
import com.garrorio.android.models.Content;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanPageListingFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Argument keys: param1 holds the list type, param2 the fan page id, param3 the sort order and
     * param4 a preloaded JSON array. Each newInstance overload fills only its own subset of these
     * keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private String szListType;
    private String szFanPageID;
    private String szOrder;
    /**
     * Set just before a request is enqueued and cleared in both response callbacks, so scrolling
     * cannot start a second page fetch while one is pending.
     */
    boolean isLoading = false;
    /**
     * Set by any failed or rejected response, and it blocks further paging until onDestroyView
     * clears it.
     */
    boolean isError = false;
    /**
     * Turned off by an empty page or by preloaded JSON, after which onScroll stops asking for
     * more.
     */
    boolean isMoreDataAvailable = true;
    ArrayList<Content> albums = new ArrayList<>();
    /**
     * Page position sent to the server; each scroll trigger adds limit, so the first page uses 0
     * and the third uses 20.
     */
    int offset = 0;
    int limit = 10;
    AlbumsAdapter albumAdapter = null;
    private String jsonString = null;
    ListView listView;
    TextView tv_error;

    private OnFragmentInteractionListener mListener;

    public FanPageListingFragment() {
        // Required empty public constructor
    }

    /**
     * Supplies only the JSON string, so onCreateView takes the preloaded branch and never touches
     * the network.
     */
    public static FanPageListingFragment newInstance(String jsonString) {
        FanPageListingFragment fragment = new FanPageListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM4, jsonString);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Supplies the three values that loadListingData sends as fanpageid, content_type and order.
     */
    public static FanPageListingFragment newInstance(String listTYPE, String szFanPageID, String szOrder) {
        FanPageListingFragment fragment = new FanPageListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, listTYPE);
        args.putString(ARG_PARAM2, szFanPageID);
        args.putString(ARG_PARAM3, szOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            szListType = getArguments().getString(ARG_PARAM1);
            szFanPageID = getArguments().getString(ARG_PARAM2);
            szOrder = getArguments().getString(ARG_PARAM3);
            jsonString = getArguments().getString(ARG_PARAM4);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mContentView = null;
        try {
            mContentView = inflater.inflate(R.layout.fragment_fanpage_listing, container, false);
            // UI
            mContentView.setFocusableInTouchMode(true);
            mContentView.requestFocus();
            // To clear previous singleton
            ContentUtils.getInstance().clearContent();

            // Replaced on every view creation because onDestroyView sets albums to null.
            albums = new ArrayList<Content>();
            TextView artitsBio = (TextView) mContentView.findViewById(R.id.artistbio);
            tv_error = (TextView) mContentView.findViewById(R.id.tv_error);

            tv_error.setVisibility(View.GONE);

            ((ImageView) mContentView
                    .findViewById(R.id.back_img))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GarrorioBaseActivity.getGarrorioFragmentManager().popBackStackImmediate();
                        }
                    });

            listView = (ListView) mContentView.findViewById(R.id.lv);
            listView.setOnScrollListener(this);

            // A non-empty preloaded array is treated as the complete list, so paging is switched
            // off before it is parsed.
            if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
                setUpActionBar(mContentView, "Episodes");
                isMoreDataAvailable = false;
                populateSesonVideos(jsonString);

            } else {
                // A null list type throws here; the catch below then returns the view without an
                // adapter set.
                if (szListType.equalsIgnoreCase("song")) {
                    setUpActionBar(mContentView, "Artist Songs");
                    mCurrentFragmentTag = "ARTIST_PAGE_SONGS";
                } else if (szListType.equalsIgnoreCase("video")) {
                    setUpActionBar(mContentView, "Artist Videos");
                    mCurrentFragmentTag = "ARTIST_PAGE_VIDEOS";
                } else {
                    // Any other type is pluralised into the title, e.g. "album" gives "Artist
                    // albums".
                    setUpActionBar(mContentView, "Artist " + szListType + "s");
                }
                loadListingData();
            }

            // The list starts on the shared content adapter even for album lists; handleResponse
            // swaps in an AlbumsAdapter once the first non-empty album page arrives.
            listView.setAdapter(ContentUtils.getInstance().getContentViewAdapter());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContentView;
    }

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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Parses each array element into a Content with Gson, adds it to the shared collection, and
     * notifies only once at the end. Text that is not a JSON array throws, and onCreateView's
     * catch handles it.
     */
    private void populateSesonVideos(String jSongData) throws JSONException {

        Content album;
        Gson gson = new Gson();
        JSONArray mAlbumsJArray = new JSONArray(jSongData);
        for (int i = 0; i < mAlbumsJArray.length(); i++) {
            album = gson.fromJson(mAlbumsJArray.get(i).toString(), Content.class);
            // populating up collection with singleton contents
            ContentUtils.getInstance().addContent(album);
        }
        ContentUtils.getInstance().notifyContent();
    }

    public void loadListingData() {
        // The request is built on every call, but getParams reads offset and limit only when
        // Volley builds the body, so it sends the values current at that time.
        GarrorioStringRequest garrorioStringRequest = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("fanpageContent"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // handleResponse runs before isLoading is cleared. A response that
                        // isResponseOk rejects sets isError, which stops onScroll from paging.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            handleResponse(response, szListType);
                            isError = false;
                        } else {
                            isError = true;
                        }
                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                isError = true;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("fanpageid", szFanPageID);
                params.put("limit", limit + "");
                params.put("offset", offset + "");
                params.put("content_type", szListType);
                params.put("order", szOrder);
                return Utils.checkParams(params);
            }
        };

        // Skipping the enqueue while loading stops onScroll, which fires many times per gesture,
        // from requesting the same page twice.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // The class name is the request tag, so requests from this screen can be cancelled as
            // a group.
            AppController.getInstance().addToRequestQueue(garrorioStringRequest, FanPageListingFragment.class.getName());

        }
    }

    public void handleResponse(String response, String listType) {
        Gson gson = new Gson();
        try {
            JSONObject mobj = new JSONObject(response);
            // getJSONArray throws when "collection" is missing; the catch at the end then skips
            // the list update and the empty-message check.
            JSONArray mALbumArray = mobj.getJSONArray("collection");

            if (mALbumArray == null || mALbumArray.length() == 0) {
                isMoreDataAvailable = false;
            } else {
                // Songs and videos go to the shared collection, and everything else goes into the
                // local albums list.
                if (szListType.equalsIgnoreCase("song") || szListType.equals("video")) {
                    for (int i = 0; i < mALbumArray.length(); i++) {
                        Content song;
                        song = gson.fromJson(mALbumArray.get(i).toString(), Content.class);
                        // populating up collection with singleton contents
                        ContentUtils.getInstance().addContent(song);
                    }
                } else {
                    for (int i = 0; i < mALbumArray.length(); i++) {
                        Content album;
                        album = gson.fromJson(mALbumArray.get(i).toString(), Content.class);
                        albums.add(album);
                    }
                }

                if (!szListType.equalsIgnoreCase("song") && !szListType.equals("video")) {
                    // The first non-empty album page creates the adapter and puts it on the list;
                    // later pages only notify it of the appended rows.
                    if (albumAdapter == null) {
                        albumAdapter = new AlbumsAdapter(mActivity, albums);
                        listView.setAdapter(albumAdapter);
                    } else {
                        albumAdapter.notifyDataSetChanged();
                    }
                } else {
                    ContentUtils.getInstance().notifyContent();
                }
            }

            // Checked after every successful response. An empty later page leaves the count above
            // zero, so the message stays hidden.
            if (!szListType.equalsIgnoreCase("song") && !szListType.equals("video")) {
                if (albums.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("There is currently no album uploaded by this artist");
                } else {
                    tv_error.setVisibility(View.GONE);
                }
            } else {
                if (ContentUtils.getInstance().getContentSize() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                    if (szListType.equals("video")) {
                        tv_error.setText("There is currently no video uploaded by this artist");
                    } else {
                        tv_error.setText("There is currently no song uploaded by this artist");
                    }
                } else {
                    tv_error.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No rows are visible during layout passes, so there is nothing to measure against.
        if (visibleItemCount == 0)
            return;
        // offset is advanced before the call so getParams sends the next page, e.g. 10 becomes 20
        // on the third fetch.
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount) && !isLoading
                && isMoreDataAvailable && !isError) {
            offset = offset + limit;
            loadListingData();
        }
    }

    @Override
    public void onDestroyView() {

        // Paging state is reset here because a fragment kept on the back stack can outlive its
        // view and create a new one later.
        offset = 0;
        limit = 10;
        albums = null;
        isError = false;
        isLoading = false;
        albumAdapter = null;
        listView = null;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }
}
