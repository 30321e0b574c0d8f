/*
 * Shows an artist's albums in a grid, taken from a fanpage JSON string passed in at creation.
 * onCreateView parses the string into Fanpage and appends its albums to mAlbumList. mAlbumList
 * backs an AlbumsAdapter created on the first fill. onDestroyView drops the list and adapter so
 * the next view rebuilds them. onPause cancels queued requests tagged with this class name.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.adapters.AlbumsAdapter;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class AlbumListingFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    private static final String ARG_PARAM1 = "param1";

    // VARIABLES USED IN CLASS
    String albumDetails;

    private GridView lv;

    private Fanpage mFanpageData;

    // PAGINATION VARIABLES
    int limit=10;
    int offset=0;
    boolean isLoading=false;
    boolean isError=false;
    boolean isMoreDataAvailable=true;


    // MEDIA
    AlbumsAdapter mAlbumAdapter;
    /**
     * Backs the adapter. It is nulled in onDestroyView and recreated in onCreateView, so it is
     * non-null before populateAlbumsData appends to it.
     */
    ArrayList<Content> mAlbumList=new ArrayList<Content>();

    RelativeLayout nativeAdContainer;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param key json string of fanpage
     * @return A new instance of fragment AlbumListingFragment.
     */
    public static AlbumListingFragment newInstance(String key) {
        // Keeping the string in the arguments Bundle lets it survive the system recreating the
        // fragment.
        AlbumListingFragment mFragment = new AlbumListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, key);  // KEY
        mFragment.setArguments(args);
        return mFragment;
    }

    public AlbumListingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            albumDetails = getArguments().getString(ARG_PARAM1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView=null;

        try{
            // ANALYTICS
            Utils.publishGoogleAnalyticsEvent("section", "open", "Albums");

            // VIEW
            rootView = inflater.inflate(R.layout.fragment_all_playlists, container, false);
            lv = (GridView) rootView.findViewById(R.id.lv);

            // ACTION BAR
            setUpActionBar(rootView,"Albums");

            // SET TITLE
            mCurrentFragmentTag="ARTIST_PAGE_ALBUMS";

            lv.setOnScrollListener(this);


            // INISIALIZE MY VARIABLES
            if (mAlbumList == null)
                mAlbumList = new ArrayList<Content>();
            offset = 0;


            // POPULATE DATA
            populateAlbumsData();
        }catch(Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView(){
        // The fragment can outlive its view on the back stack. Clearing the list and adapter makes
        // the next onCreateView build a fresh list and bind a new adapter to the new grid, instead
        // of appending the same albums again to the old list.
        mAlbumAdapter=null;
        mAlbumList=null;
        isLoading=false;
        isError=false;
        offset=0;
        limit=10;
        isMoreDataAvailable=true;
        super.onDestroyView();
    }

    @Override
    public void onPause(){
        AppController.getInstance().cancelPendingRequests(AlbumListingFragment.class.getName());
        super.onPause();
    }


    // POPULATE ALBUMS DATA
    private void populateAlbumsData(){
        Gson gson=new Gson();
        try{
            // With no argument, nothing is shown. A malformed string throws inside the try, and
            // the grid stays without an adapter.
            if(albumDetails!=null){
                mFanpageData = gson.fromJson(albumDetails, Fanpage.class);
                if(mFanpageData.getArtistAlbums()!=null &&  mFanpageData.getArtistAlbums().size()>0){
                    mAlbumList.addAll(mFanpageData.getArtistAlbums());
                    // An adapter is made once per view; later fills only notify it.
                    if(mAlbumAdapter==null){
                        mAlbumAdapter=new AlbumsAdapter(mActivity, mAlbumList);
                        lv.setAdapter(mAlbumAdapter);
                    }else{
                        mAlbumAdapter.notifyDataSetChanged();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll callbacks can arrive before the grid has laid out any items; those are ignored.
        if(visibleItemCount==0)
            return ;

        Utils.loadMoreContent(firstVisibleItem, visibleItemCount,  totalItemCount);
    }
}
