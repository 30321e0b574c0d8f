/*
 * Backs a horizontally scrolling list whose rows are built from one of several model lists, chosen
 * by the type string passed to the constructor. Callers first hand over data through the Set…
 * methods and may append items with the add… methods. getCount, getItem and getView then each
 * branch on that same type string to pick the list to read. getView inflates a tile layout for the
 * type, caches its child views in a ViewHolder stored as the view tag, and fills in text and
 * images. It wires a click that opens a fragment or starts playback, shows native ads for items
 * flagged as ads, and can turn the last position into a "discover more" tile.
 */
package com.garrorio.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.fragments.BlogsFragment;
import com.garrorio.android.fragments.ContentListingFragment;
import com.garrorio.android.fragments.EPetitionFragment;
import com.garrorio.android.fragments.EventDetailFragment;
import com.garrorio.android.fragments.EventFragment;
import com.garrorio.android.fragments.FanPageFragment;
import com.garrorio.android.fragments.FanPageListingFragment;
import com.garrorio.android.fragments.MembersFragment;
import com.garrorio.android.fragments.MovieProfileFragment;
import com.garrorio.android.fragments.MoviesFragment;
import com.garrorio.android.fragments.MusicListViewFragment;
import com.garrorio.android.fragments.PeopleNearByFragment;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.fragments.TVSeriesFragment;
import com.garrorio.android.fragments.TVSeriesProfileFragment;
import com.garrorio.android.fragments.VideosListViewFragment;
import com.garrorio.android.models.Blog;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Events;
import com.garrorio.android.models.Movies;
import com.garrorio.android.models.Playlist;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;
import com.garrorio.android.utils.VideoUtils;

import java.util.ArrayList;

public class HorizontalContentAdapter extends GarrorioBaseAdapter {

    /**
     * Used once to get the layout inflater, and again by the video click handler, which passes it
     * to PlayerUtils.playVideo.
     */
    Context context;
    /**
     * The value "0" is set by the first constructor. In the video, artist, member and nearby
     * branches of getView it picks the gray tile background, and for videos also the general
     * listing screen. Any other value picks the white background, and for videos the listing
     * screen of that fan page.
     */
    String mFanpageId;
    /**
     * Selects the backing list, the tile layout, the binding branch and the click target. getCount
     * and getItem compare it ignoring case, but the switch statements in getView use exact string
     * equality, so there it must match the case labels exactly.
     */
    String mContentType;
    /**
     * When true, the last position of the active list is drawn as a "discover more" tile instead
     * of its item. Example: with 5 items, positions 0 to 3 show items and position 4 shows the
     * tile.
     */
    boolean mShowDiscoverMore;

    /**
     * One list is shared by the album, video, movie_video, topHits, recentlyPlayed, repostedSongs
     * and new_arrivals types. Four different setters and four add methods all write to it.
     */
    ArrayList<Content> mContentList;
    /**
     * Read only when the type is "playlist".
     */
    ArrayList<Playlist> mPlaylist;
    /**
     * Read when the type is "movie". getView checks only this list for null in that branch.
     */
    ArrayList<Movies> mMoviesList;
    /**
     * Shared by the tvseries, artist, member and NEAR_BY_FRIENDS types and by any unrecognized
     * type. getCount also uses it as the fallback when the content list is empty.
     */
    ArrayList<User> mUserList;
    /**
     * Read only when the type is "events". No add method appends to it, so it changes only through
     * SetEventsList.
     */
    ArrayList<Events> mEventsList;
    /**
     * Read only when the type is "blog". Like the events list, it changes only through its setter.
     */
    ArrayList<Blog> mBlogList;

    /**
     * Obtained from the context's system service in both constructors. getView uses it to inflate
     * a fresh tile when no recycled view is supplied.
     */
    LayoutInflater inflater;

    /**
     * All lists start null, so a setter for the list matching contentType must be called before
     * the adapter is displayed. Until then getCount falls into its catch and returns 0, and the
     * list-specific branches of getView return the inflated view without binding it.
     */
    public HorizontalContentAdapter(String contentType, Context context, boolean ShowDiscoverMore) {

        this.mContentType = contentType;
        this.context = context;
        this.mShowDiscoverMore = ShowDiscoverMore;
        // The literal "0" here is the same value the discover-more branches compare mFanpageId
        // against to decide which background and destination to use.
        this.mFanpageId = "0";

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fan-page variant of the constructor: it stores the given page id and enables the
     * discover-more tile unconditionally. That makes the last item of the active list a tile
     * unless the field is changed elsewhere.
     */
    public HorizontalContentAdapter(String contentType, Context context, String fanpageId) {

        this.mContentType = contentType;
        this.context = context;
        this.mFanpageId = fanpageId;
        this.mShowDiscoverMore = true;  //default will be true to show discover more

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference rather than copying its items, so later changes the caller makes
     * to the same ArrayList show up here. Nothing in this method tells the attached view that the
     * data changed.
     */
    public void SetContentList(ArrayList<Content> contentlist) {

        mContentList = contentlist;

    }

    /**
     * Writes the same mContentList field as SetContentList, SetTopHitsList and setNewArrivalList.
     * The last of these calls wins, whatever type the adapter was built for.
     */
    public void SetVideoList(ArrayList<Content> contentlist) {

        mContentList = contentlist;

    }

    /**
     * Stores the list in the shared content field, the same one the top-hits and reposted-songs
     * branches of getView read.
     */
    public void SetTopHitsList(ArrayList<Content> contentlist) {
        mContentList = contentlist;
    }

    /**
     * Stores the list in the shared content field, the same one the recentlyPlayed and
     * new_arrivals branches of getView read.
     */
    public void setNewArrivalList(ArrayList<Content> contentList){
        mContentList = contentList;
    }

    /**
     * The list is kept by reference. addPlayList appends to this same object, so it fails with a
     * NullPointerException if this setter was never called.
     */
    public void SetPlayList(ArrayList<Playlist> mPlayList){
        this.mPlaylist = mPlayList;
    }

    /**
     * SetUserList, SetPeoplenearbyList and SetTvSeriesList all assign mUserList, so only the most
     * recent call's list is shown.
     */
    public void SetUserList(ArrayList<User> contentlist) {

        mUserList = contentlist;

    }

    /**
     * Stores the list in the shared user field, which the NEAR_BY_FRIENDS branch of getView reads,
     * including each user's distance text.
     */
    public void SetPeoplenearbyList(ArrayList<User> contentlist){
        mUserList = contentlist;
    }

    /**
     * Only the "movie" type reads this field.
     */
    public void SetMoviesList(ArrayList<Movies> movielist){
        mMoviesList = movielist;

    }
    /**
     * TV series entries are modelled as User objects and share mUserList with artists, members and
     * nearby people.
     */
    public void SetTvSeriesList(ArrayList<User> contentlist){
        mUserList = contentlist;
    }

    /**
     * The blog branch reads getTitle, getDate, getImage and getPost_link from these items, or
     * getType when an item is an ad.
     */
    public void SetBlogList(ArrayList<Blog> contentlist){
        mBlogList = contentlist;
    }

    /**
     * Events are bound from their title, location, start date, cover and link.
     */
    public void SetEventsList(ArrayList<Events> events){
        mEventsList = events;

    }

    /**
     * Appends to whatever list was last stored in mUserList. It throws a NullPointerException if
     * no user-type setter has been called yet.
     */
    public void addUser(User user){
        mUserList.add(user);

    }

    /**
     * addContent, addVideo, addNewArrival and addTopHits all append to the same mContentList. They
     * differ only in name and require a content setter to have run first.
     */
    public void addContent(Content content){

        mContentList.add(content);
    }

    public void addVideo(Content content) {

        mContentList.add(content);
    }

    public void addNewArrival(Content content){

        mContentList.add(content);
    }

    public void addTopHits(Content content) {

        mContentList.add(content);
    }

    /**
     * Same effect as addUser: the TV series entry lands in the shared user list.
     */
    public void addTvSeries(User user){
        mUserList.add(user);
    }

    /**
     * Requires SetPlayList to have supplied a non-null list beforehand.
     */
    public void addPlayList(Playlist playList){
        mPlaylist.add(playList);
    }

    /**
     * Requires SetMoviesList to have supplied a non-null list beforehand.
     */
    public void addMovies(Movies movie){
        mMoviesList.add(movie);
    }

    /**
     * Reports how many tiles to draw, including the discover-more tile, which takes over the last
     * item's position rather than adding an extra one. Any exception, such as a null list, is
     * swallowed and turned into a count of 0.
     */
    @Override
    public int getCount() {
        try {

            // The seven content-backed types, matched ignoring case, are the same seven that
            // getItem maps to mContentList.
            if (mContentType.equalsIgnoreCase("album") || mContentType.equalsIgnoreCase("video")
                    || mContentType.equalsIgnoreCase("movie_video")
                    || mContentType.equalsIgnoreCase("topHits")
                    || mContentType.equalsIgnoreCase("recentlyPlayed")
                    || mContentType.equalsIgnoreCase("repostedSongs")
                    || mContentType.equalsIgnoreCase("new_arrivals")) {

                // An empty content list makes the count come from mUserList instead. If that list
                // is also null, the exception is caught below and the count is 0.
                if(mContentList.size()>0){
                    return mContentList.size();
                }
                return mUserList.size();
            } else if (mContentType.equalsIgnoreCase("playlist")){
                return mPlaylist.size();
            } else if(mContentType.equalsIgnoreCase("movie")){
                return mMoviesList.size();
            } else if(mContentType.equalsIgnoreCase("events")){
                return mEventsList.size();
            } else if(mContentType.equalsIgnoreCase("blog")){
                return mBlogList.size();
            } else if(mContentType.equalsIgnoreCase("tvseries")
                    || mContentType.equalsIgnoreCase("artist")
                    || mContentType.equalsIgnoreCase("NEAR_BY_FRIENDS")){
                return mUserList.size();
            } else {
                return mUserList.size();
            }
        } catch (Exception e) {
            // Reached mostly when the list for the current type has not been set. A count of 0
            // keeps the list view from asking for any rows.
            return 0;
        }
    }

    /**
     * Uses the same type-to-list mapping as getCount. Unlike getCount, it has no fallback to
     * mUserList when the content list is empty.
     */
    @Override
    public Object getItem(int position) {
        try {
            if (mContentType.equalsIgnoreCase("album") || mContentType.equalsIgnoreCase("video")
                    || mContentType.equalsIgnoreCase("movie_video")
                    || mContentType.equalsIgnoreCase("topHits")
                    || mContentType.equalsIgnoreCase("recentlyPlayed")
                    || mContentType.equalsIgnoreCase("repostedSongs")
                    || mContentType.equalsIgnoreCase("new_arrivals")) {

                // For the content-backed types this reads mContentList directly. An empty or null
                // list raises an exception, which the catch below turns into null.
                return mContentList.get(position);
            } else if (mContentType.equalsIgnoreCase("playlist")) {
                return mPlaylist.get(position);
            } else if(mContentType.equalsIgnoreCase("movie")){
                return mMoviesList.get(position);
            } else if (mContentType.equalsIgnoreCase("blog")) {
                return  mBlogList.get(position);
            } else if (mContentType.equalsIgnoreCase("events")) {
                return  mEventsList.get(position);
            } else if(mContentType.equalsIgnoreCase("tvseries")
                    || mContentType.equalsIgnoreCase("artist")
                    || mContentType.equalsIgnoreCase("NEAR_BY_FRIENDS")){
                return mUserList.get(position);
            } else {
                return mUserList.get(position);
            }

        } catch (Exception e) {
            // A position out of range or an unset list yields null instead of an exception, so
            // callers of getItem must handle null.
            return null ;
        }
    }

    /**
     * Builds or recycles a tile, resets its ad and content visibility, and then binds it through a
     * second switch on the type. A failure anywhere in the body is printed and the view, possibly
     * only partly bound, is still returned.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // The holder stays null when a new view is inflated. That null is what triggers the
            // child lookups below.
            ViewHolder holder = null;
            if (convertView == null) {

                // A String switch uses equals, so "Album", for example, matches no case here and
                // falls to the default followers layout even though getCount counted it as album
                // content.
                switch (mContentType){
                    case "album":
                        // Inflating with a null root returns a view that is not attached to the
                        // parent and carries no layout params from the parent. Only the
                        // movie_video branch later sets explicit layout params.
                        convertView = inflater.inflate(R.layout.horizontal_content_album_view, null);
                        break;
                    case "video":
                        convertView = inflater.inflate(R.layout.horizontal_content_videos_view, null);
                        break;
                    case "movie_video":
                        convertView = inflater.inflate(R.layout.horizontal_content_movie_videos_view, null);
                        break;
                    case "artist":
                        convertView = inflater.inflate(R.layout.horizontal_artist_following_view, null);
                        break;
                    case "movie":
                        convertView = inflater.inflate(R.layout.horizontal_content_movies_view, null);
                        break;
                    case "playlist":
                        convertView = inflater.inflate(R.layout.horizontal_content_view_playlist_view, null);
                        break;
                    case "topHits":
                        convertView = inflater.inflate(R.layout.horizontal_content_tophits_view, null);
                        break;
                    case "events":
                        convertView = inflater.inflate(R.layout.horizontal_event_view, null);
                        break;
                    case "recentlyPlayed":
                        // recentlyPlayed shares the new-arrivals tile layout, and the two types
                        // are also bound by the same branch further down.
                        convertView = inflater.inflate(R.layout.horizontal_content_newarrival_view, null);
                        break;
                    case "tvseries":
                        convertView = inflater.inflate(R.layout.horizontal_content_tvseries_view, null);
                        break;
                    case "blog":
                        convertView = inflater.inflate(R.layout.horizontal_blogs_view, null);
                        break;
                    case "repostedSongs":
                        // repostedSongs reuses the top-hits tile layout and is bound together with
                        // topHits in the second switch.
                        convertView = inflater.inflate(R.layout.horizontal_content_tophits_view, null);
                        break;
                    case "new_arrivals":
                        convertView = inflater.inflate(R.layout.horizontal_content_newarrival_view, null);
                        break;
                    case "NEAR_BY_FRIENDS":
                        // NEAR_BY_FRIENDS has its own layout, which supplies the ic_pin view that
                        // its discover-more tile hides.
                        convertView = inflater.inflate(R.layout.nearby_item_home, null);
                        break;
                    default:
                        // Every type without a case of its own, including "member", gets the
                        // followers layout.
                        convertView = inflater.inflate(R.layout.horizontal_content_followers_view, null);
                        break;
                }
            } else {
                // A recycled view carries the ViewHolder set on it earlier, which saves the
                // findViewById calls. If its tag is null, the check below builds a fresh holder.
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder == null) {
                holder = new ViewHolder();
                // Each layout contains only some of these ids, and findViewById returns null for
                // the missing ones. That is why many later accesses are guarded with null checks.
                holder.user_layout = (LinearLayout) convertView.findViewById(R.id.user_layout);
                holder.contentView = (RelativeLayout) convertView.findViewById(R.id.content_layout);
                holder.mContentImage = (ImageView) convertView.findViewById(R.id.content_image);
                // mContent_Artist and mContentArtist both point at the same content_artist view.
                // The album branch writes through the first and the content branches through the
                // second.
                holder.mContent_Artist = (TextView) convertView.findViewById(R.id.content_artist);
                holder.mContentTitle = (TextView) convertView.findViewById(R.id.content_title);
                holder.mContentArtist = (TextView) convertView.findViewById(R.id.content_artist);
                holder.mContentShadow = (ImageView) convertView.findViewById(R.id.content_shadow);
                holder.mContentPlayImage = (ImageView) convertView.findViewById(R.id.content_play);
                holder.mContentFollowersPlays = (TextView) convertView.findViewById(R.id.content_followers_plays);
                holder.ic_pin = (ImageView) convertView.findViewById(R.id.ic_pin);
                holder.event_date = (TextView) convertView.findViewById(R.id.event_date);
                holder.event_location = (TextView) convertView.findViewById(R.id.event_location);
                holder.date_layout = (RelativeLayout) convertView.findViewById(R.id.date_layout);
                holder.event_title = (TextView) convertView.findViewById(R.id.event_title);
                holder.event_cover = (ImageView)convertView.findViewById(R.id.event_cover);
                holder.nativeFacebookAdLayout = (LinearLayout)convertView.findViewById(R.id.native_facebook_ad_layout);
                holder.nativeAppInstallAdView = (NativeAppInstallAdView)convertView.findViewById(R.id.horizontal_app_install_ad_layout);
                holder.nativeContentAdView = (NativeContentAdView)convertView.findViewById(R.id.horizontal_content_ad_layout);
                // The holder is stored on the view so that a later getView call receiving this
                // view as convertView can reuse the lookups.
                convertView.setTag(holder);
            }

            // Recycled views may have been left showing an ad, so every bind starts with the
            // content layout visible and both AdMob native views hidden. Each branch then changes
            // only what it needs to.
            if(holder.contentView!=null){
                holder.contentView.setVisibility(View.VISIBLE);
            }
            if(holder.nativeAppInstallAdView!=null){
                holder.nativeAppInstallAdView.setVisibility(View.GONE);
            }
            if(holder.nativeContentAdView!=null){
                holder.nativeContentAdView.setVisibility(View.GONE);
            }

            // This switch also uses exact string equality. Its case order matters because "movie"
            // and "tvseries" have no break and fall through into the cases below them.
            switch (mContentType) {
                case "video":
                case "movie_video":
                    // Without a content list the freshly inflated or recycled view is returned as
                    // is, with no text or click handler set.
                    if (mContentList == null) {
                        return convertView;
                    }
                    // Example: with mShowDiscoverMore true and 8 videos, position 7 gives the flag
                    // true, so the eighth video is replaced by the tile. With the flag false,
                    // every position shows its own item.
                    boolean showDiscoverMoreVideos = false;
                    if (mShowDiscoverMore) {
                        if (position == mContentList.size() - 1) {
                            showDiscoverMoreVideos = true;
                        }
                    }

                    if (!showDiscoverMoreVideos) {
                        final Content content = mContentList.get(position);
                        // Ads are honoured only for the plain "video" type. A movie_video item
                        // flagged as an ad is bound like a normal video.
                        if(content.isAd()==1 && "video".equalsIgnoreCase(mContentType)) {
                            // Clearing the listener stops a recycled view from keeping a click
                            // handler that would play an earlier item.
                            convertView.setOnClickListener(null);
                            if (holder.contentView != null) {
                                holder.contentView.setVisibility(View.GONE);
                            }
                            if (holder.nativeFacebookAdLayout != null) {
                                // Only the Facebook native ad container is filled here, using mode
                                // argument 0. The AdMob views stay hidden from the reset above.
                                AdUtils.getInstance().initNativeFbAd(holder.nativeFacebookAdLayout, 0);
                            }
                        } else {
                            // Hides any ad container a recycled view may still be showing before
                            // the video fields are filled.
                            if (holder.nativeFacebookAdLayout != null) {
                                holder.nativeFacebookAdLayout.setVisibility(View.GONE);
                            }
                            // Title and artist are turned back on because the same recycled view
                            // may previously have been a discover-more tile, where they were
                            // hidden.
                            holder.mContentTitle.setVisibility(View.VISIBLE);
                            holder.mContentArtist.setVisibility(View.VISIBLE);
                            if (holder.mContentShadow != null) {
                                holder.mContentShadow.setVisibility(View.VISIBLE);
                            }
                            if (holder.mContentPlayImage != null) {
                                holder.mContentPlayImage.setVisibility(View.VISIBLE);
                            }
                            holder.mContentTitle.setText(content.getTitle());
                            holder.mContentArtist.setText(content.getArtist());
                            // The thumbnail URL is loaded into the content image, with the video
                            // placeholder drawable shown while it loads or if it fails.
                            BitmapUtils.loadImage(content.getThumbnail(), R.drawable.placeholder_video, holder.mContentImage);
                            convertView.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View view) {
                                    try {
                                        // The current index and the whole content list are
                                        // registered with VideoUtils before PlayerUtils starts the
                                        // chosen video. position and content are final so the
                                        // click handler captures the values for this row.
                                        VideoUtils.getInstance().setCurrentPlayingVideoIndex(position, mContentList);
                                        PlayerUtils.getInstance().playVideo(context, content);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // For movie_video the tile is stretched to the device width minus
                            // 12dp. For example, if getDeviceWidth returns 1080 and dpToPx(12)
                            // returns 36, the tile width is 1044 px with height MATCH_PARENT.
                            if ("movie_video".equalsIgnoreCase(mContentType)) {
                                convertView.setLayoutParams(new RelativeLayout.LayoutParams(AppController.getInstance().getDeviceWidth() - AppController.getInstance().dpToPx(12), RelativeLayout.LayoutParams.MATCH_PARENT));
                            }
                        }
                    } else {
                        // These four calls are not null-checked, so the video layouts need the
                        // shadow, title, artist and play views whenever the discover-more tile is
                        // shown.
                        holder.mContentShadow.setVisibility(View.GONE);
                        holder.mContentTitle.setVisibility(View.GONE);
                        holder.mContentArtist.setVisibility(View.GONE);
                        holder.mContentPlayImage.setVisibility(View.GONE);

                        // A drawable resource id is passed instead of a URL, with the wide
                        // discover-more artwork as the image.
                        BitmapUtils.loadImage(R.drawable.discover_more_wide, R.drawable.placeholder_video, holder.mContentImage);

                        // Pages built without a fan page id open the general recent-videos
                        // listing; a fan page opens its own video listing with the "ViewAll"
                        // argument.
                        if("0".equalsIgnoreCase(mFanpageId)){
                            holder.mContentImage.setBackgroundResource(R.drawable.round_corner_button_medium_gray);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Utils.transactFragment(true, R.id.container, VideosListViewFragment.newInstance("recent"),"VIDEOS_NEW_ARRIVALS");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            holder.mContentImage.setBackgroundResource(R.drawable.round_corner_button_white);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Utils.transactFragment(true, R.id.container,FanPageListingFragment.newInstance("video", mFanpageId, "ViewAll"),"ARTIST_PAGE_VIDEOS");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    break;

                // Top hits and reposted songs share one branch, and both discover-more tiles open
                // the same top-songs screen.
                case "topHits":
                case "repostedSongs":
                    if (mContentList == null) {
                        return convertView;
                    }
                    boolean showDiscoverMoreTopHits = false;
                    if (mShowDiscoverMore) {
                        if (position == mContentList.size() - 1) {
                            showDiscoverMoreTopHits = true;
                        }
                    }


                    if (!showDiscoverMoreTopHits) {
                        final Content content = mContentList.get(position);
                        // Unlike the video branch, any item flagged as an ad is shown as an ad
                        // here, for both types.
                        if(content.isAd()==1) {
                            convertView.setOnClickListener(null);
                            if (holder.contentView != null) {
                                holder.contentView.setVisibility(View.GONE);
                            }
                            // AdMob setup runs only when both native ad views exist in the
                            // inflated layout. setAdView gets the item's type along with both
                            // views before initAdmobCustomNativeAd is called.
                            if (holder.nativeAppInstallAdView != null && holder.nativeContentAdView != null) {
                                Utils.setAdView(content.getType(), holder.nativeAppInstallAdView, holder.nativeContentAdView);
                                AdUtils.getInstance().initAdmobCustomNativeAd(holder.nativeAppInstallAdView,holder.nativeContentAdView);
                            }
                            if (holder.nativeFacebookAdLayout != null) {
                                // The Facebook ad container, if present, is initialised with mode
                                // argument 1, unlike the 0 used by the video branch.
                                AdUtils.getInstance().initNativeFbAd(holder.nativeFacebookAdLayout, 1);
                            }
                        } else {
                            // The shadow, title and artist are made visible again in case this
                            // recycled view was a discover-more tile before.
                            holder.mContentShadow.setVisibility(View.VISIBLE);
                            holder.mContentTitle.setVisibility(View.VISIBLE);
                            holder.mContentArtist.setVisibility(View.VISIBLE);
                            holder.mContentTitle.setText(content.getTitle());
                            holder.mContentArtist.setText(content.getArtist());
                            // Top hits use a rounded thumbnail with a small corner radius and the
                            // music placeholder.
                            BitmapUtils.loadRoundedImageSmallRadious(content.getThumbnail(), R.drawable.placeholder_music, holder.mContentImage);
                            if (holder.nativeFacebookAdLayout != null) {
                                holder.nativeFacebookAdLayout.setVisibility(View.GONE);
                            }
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The song, its index and the full list are handed to
                                        // PlayerUtils together, so playback starts from this row
                                        // within this list.
                                        PlayerUtils.getInstance().playSong(content, position,mContentList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // The background is set before the rounded discover-more image is loaded
                        // over it.
                        holder.mContentShadow.setVisibility(View.GONE);
                        holder.mContentTitle.setVisibility(View.GONE);
                        holder.mContentArtist.setVisibility(View.GONE);
                        holder.mContentImage.setBackgroundResource(R.drawable.circular_medium_discovermore_gray);
                        BitmapUtils.loadRoundedImage(R.drawable.discover_more, R.drawable.placeholder_music, holder.mContentImage);

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // MusicListViewFragment is opened in "top" mode with 0 as its
                                    // second argument and added with the MUSIC_TOP_HITS tag.
                                    Utils.transactFragment(true, R.id.container, MusicListViewFragment.newInstance("top", 0), "MUSIC_TOP_HITS");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;

                // Recently played and new arrivals share one branch. The only differences from top
                // hits are the square thumbnail, the background and the "recent" destination.
                case "recentlyPlayed":
                case "new_arrivals":
                    if (mContentList == null) {
                        return convertView;
                    }

                    boolean showDiscoverMoreNewArrivals = false;
                    if (mShowDiscoverMore) {
                        if (position == mContentList.size() - 1) {
                            showDiscoverMoreNewArrivals = true;
                        }
                    }

                    if (!showDiscoverMoreNewArrivals) {
                        final Content content = mContentList.get(position);
                        // Handled the same way as top-hits ads: the content layout is hidden, the
                        // AdMob views are set up when both exist, and the Facebook container uses
                        // mode 1.
                        if(content.isAd()==1) {
                            convertView.setOnClickListener(null);
                            if (holder.contentView != null) {
                                holder.contentView.setVisibility(View.GONE);
                            }
                            if (holder.nativeAppInstallAdView != null && holder.nativeContentAdView != null) {
                                Utils.setAdView(content.getType(), holder.nativeAppInstallAdView, holder.nativeContentAdView);
                                AdUtils.getInstance().initAdmobCustomNativeAd(holder.nativeAppInstallAdView,holder.nativeContentAdView);
                            }
                            if (holder.nativeFacebookAdLayout != null) {
                                AdUtils.getInstance().initNativeFbAd(holder.nativeFacebookAdLayout, 1);
                            }
                        } else {
                            holder.mContentShadow.setVisibility(View.VISIBLE);
                            holder.mContentTitle.setVisibility(View.VISIBLE);
                            holder.mContentArtist.setVisibility(View.VISIBLE);
                            holder.mContentTitle.setText(content.getTitle());
                            holder.mContentArtist.setText(content.getArtist());
                            // Unlike top hits, the thumbnail here is loaded without rounding.
                            BitmapUtils.loadImage(content.getThumbnail(), R.drawable.placeholder_music, holder.mContentImage);
                            if (holder.nativeFacebookAdLayout != null) {
                                holder.nativeFacebookAdLayout.setVisibility(View.GONE);
                            }
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        PlayerUtils.getInstance().playSong(content, position,mContentList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        holder.mContentShadow.setVisibility(View.GONE);
                        holder.mContentTitle.setVisibility(View.GONE);
                        holder.mContentArtist.setVisibility(View.GONE);
                        // A rounded-rectangle gray background is used here, where top hits use a
                        // circular one.
                        holder.mContentImage.setBackgroundResource(R.drawable.round_corner_button_medium_gray);

                        BitmapUtils.loadImage(R.drawable.discover_more, R.drawable.placeholder_music, holder.mContentImage);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The discover-more tile opens the music listing in "recent"
                                    // mode.
                                    Utils.transactFragment(true, R.id.container, MusicListViewFragment.newInstance("recent", 0), "MUSIC_NEW_ARRIVALS");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    break;

                // Movies are read from mMoviesList. Only a normal movie tile returns early. Ad
                // tiles and the discover-more tile continue into the tvseries case because there
                // is no break.
                case "movie":
                    if (mMoviesList == null) {
                        return convertView;
                    }

                    // The movie is fetched before the discover-more check, so the position must be
                    // a valid index even when the tile replaces it.
                    final Movies movie = mMoviesList.get(position);
                    boolean showDiscoverMoreMovies = false;
                    if (mShowDiscoverMore) {
                        if (position == mMoviesList.size() - 1) {
                            showDiscoverMoreMovies = true;
                        }
                    }

                    if (!showDiscoverMoreMovies) {
                        // For a movie ad only the cover image is hidden, not the whole content
                        // layout. The Facebook container is filled with mode 1.
                        if (movie.isAd() == 1) {
                            convertView.setOnClickListener(null);
                            if (holder.mContentImage != null) {
                                holder.mContentImage.setVisibility(View.GONE);
                            }
                            if (holder.nativeFacebookAdLayout != null) {
                                AdUtils.getInstance().initNativeFbAd(holder.nativeFacebookAdLayout, 1);
                            }
                        } else {
                            // The image is made visible again because a recycled view may last
                            // have held an ad, where it was hidden.
                            holder.mContentImage.setVisibility(View.VISIBLE);
                            holder.mContentTitle.setText(movie.getFanpagetitle());
                            BitmapUtils.loadImage(movie.getCover(), R.drawable.placeholder_tvseries, holder.mContentImage);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // A fan page id equal to the literal "2165" opens
                                        // EPetitionFragment with that id instead of the movie
                                        // profile screen.
                                        if("2165".equalsIgnoreCase(movie.getFanpageid())){
                                            Utils.transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"),"ARTIST_PAGE");
                                        } else {
                                            Utils.transactFragment(true, R.id.container, MovieProfileFragment.newInstance(movie.getFanpageid(), "movies"),"MOVIES_PROFILE");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            // This early return is what keeps a normal movie tile from running the
                            // tvseries and album code below.
                            return convertView;
                        }
                    } else {
                        // Only the title is hidden for the movie tile. The image gets a gray
                        // background and the discover-more artwork, and a click opens the full
                        // movies screen.
                        holder.mContentTitle.setVisibility(View.GONE);
                        holder.mContentImage.setBackgroundResource(R.drawable.round_corner_button_medium_gray);

                        BitmapUtils.loadImage(R.drawable.discover_more, R.drawable.placeholder_music, holder.mContentImage);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(View view) {
                                try {
                                    Utils.transactFragment(true, R.id.container, MoviesFragment.newInstance(),"MOVIES");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // ads and the discover-more tile go on with the TV series and album handling below

                case "tvseries":
                    // Entered either for the "tvseries" type or through fall-through from "movie".
                    // Either way it reads mUserList at the same position.
                    if (mUserList == null) {
                        return convertView;
                    }

                    // As in the movie case, the entry is read before the discover-more flag, so
                    // the position must be within mUserList.
                    final User user = mUserList.get(position);
                    boolean showDiscoverMoreTvSeries = false;
                    if(mShowDiscoverMore){
                        if(position==mUserList.size()- 1){
                            showDiscoverMoreTvSeries = true;
                        }
                    }

                    if(!showDiscoverMoreTvSeries) {
                        // TV series ads hide the whole content layout and fill the Facebook
                        // container with mode 1.
                        if (user.isAd() == 1) {
                            convertView.setOnClickListener(null);
                            if (holder.contentView != null) {
                                holder.contentView.setVisibility(View.GONE);
                            }
                            if(holder.nativeFacebookAdLayout != null){
                                AdUtils.getInstance().initNativeFbAd(holder.nativeFacebookAdLayout, 1);
                            }
                        } else {
                            // The series name comes from the fan page title, and the cover is
                            // loaded with small rounded corners.
                            holder.mContentTitle.setText(user.getFanpagetitle());
                            BitmapUtils.loadRoundedImageSmallRadious(user.getCover(), R.drawable.placeholder_tvseries, holder.mContentImage);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The same "2165" literal routes to EPetitionFragment
                                        // here. Other ids open the series profile on its "seasons"
                                        // view.
                                        if("2165".equalsIgnoreCase(user.getFanpageid())){
                                            Utils.transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"),"ARTIST_PAGE");
                                        } else {
                                            Utils.transactFragment(true, R.id.container, TVSeriesProfileFragment.newInstance(user.getFanpageid(),"seasons"),"TV_SERIES_PROFILE");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Returning here keeps a normal series tile from reaching the album
                            // binding.
                            return convertView;
                        }
                    } else {
                        // The discover-more tile opens the full TV series screen.
                        holder.mContentTitle.setVisibility(View.GONE);
                        holder.mContentImage.setBackgroundResource(R.drawable.round_corner_button_medium_gray);

                        BitmapUtils.loadImage(R.drawable.discover_more, R.drawable.placeholder_music, holder.mContentImage);

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Utils.transactFragment(true, R.id.container, TVSeriesFragment.newInstance(),"TV_SERIES");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // ads and the discover-more tile go on with the album handling below

                case "album":
                    // Albums have no discover-more tile and no ad handling, and a null content
                    // list simply skips binding. This code also runs for the ad and discover-more
                    // tiles that fall through from the movie and tvseries cases.
                    if (mContentList != null) {
                        final Content albums = mContentList.get(position);
                        holder.mContentTitle.setText(albums.getTitle());
                        // The artist is written through mContent_Artist, which is bound to the
                        // same content_artist view as mContentArtist.
                        holder.mContent_Artist.setText(albums.getArtist());
                        BitmapUtils.loadImage(albums.getThumbnail(), R.drawable.placeholder_album, holder.mContentImage);
                        convertView.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View view) {
                                try {
                                    // The album id opens a content listing with "Audio" and
                                    // "album" as arguments.
                                    Utils.transactFragment(true, R.id.container, ContentListingFragment.newInstance(albums.getId(), "Audio", "album"),"CONTENT_ALBUM");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    break;

                // Playlists show only a title and cover. They have no ad or discover-more
                // handling, and each tile opens a listing of the playlist's audio.
                case "playlist":
                    if (mPlaylist == null) {
                        return convertView;
                    }

                    final Playlist item = mPlaylist.get(position);
                    holder.mContentTitle.setText(item.getTitle());
                    BitmapUtils.loadImage(item.getCover(), R.drawable.placeholder_playlist, holder.mContentImage);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Utils.transactFragment(true, R.id.container,ContentListingFragment.newInstance(item.getId(), "Audio", "playlist"),"CONTENT_PLAYLIST_AUDIO");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

                // Events bind to their own view ids (event_title, event_location, event_date,
                // event_cover) rather than the shared content ids.
                case "events":
                    if (mEventsList == null) {
                        return convertView;
                    }

                    boolean showDiscoverMoreEvents = false;
                    if (mShowDiscoverMore) {
                        if (position == mEventsList.size() - 1) {
                            showDiscoverMoreEvents = true;
                        }
                    }

                    if (!showDiscoverMoreEvents) {
                        final Events event = mEventsList.get(position);
                        // These views are not null-checked, so the events layout must contain all
                        // of them.
                        holder.event_title.setText(event.getTitle());
                        holder.event_location.setText(event.getLocation());
                        holder.event_date.setText(event.getStart_date());
                        // The event cover is loaded with small rounded corners, using the album
                        // placeholder.
                        BitmapUtils.loadRoundedImageSmallRadious(event.getCover(), R.drawable.placeholder_album, holder.event_cover);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The event's link and title are passed on to the detail
                                    // fragment.
                                    Utils.transactFragment(true, R.id.container, EventDetailFragment.newInstance(event.getLink(),event.getTitle()),"EVENT_DETAIL");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // The tile hides the title, location, date and date block. Only the cover
                        // remains, showing the add-event artwork on a gray background, and a click
                        // opens the events screen.
                        holder.event_title.setVisibility(View.GONE);
                        holder.event_location.setVisibility(View.GONE);
                        holder.date_layout.setVisibility(View.GONE);
                        holder.event_date.setVisibility(View.GONE);
                        BitmapUtils.loadImage(R.drawable.add_event, R.drawable.placeholder_artist, holder.event_cover);
                        holder.event_cover.setBackgroundResource(R.drawable.round_corner_button_medium_gray);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Utils.transactFragment(true, R.id.container, EventFragment.newInstance(),"EVENT_FRAGMENT");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;

                // Blogs support Facebook (mode 0) and AdMob native ads, plain posts and a
                // discover-more tile. This branch does not clear the click listener for ads.
                case "blog":
                    if (mBlogList == null) {
                        return convertView;
                    }

                    boolean showDiscoverMoreBlog = false;
                    if (mShowDiscoverMore) {
                        if (position == mBlogList.size() - 1) {
                            showDiscoverMoreBlog = true;
                        }
                    }

                    if (!showDiscoverMoreBlog) {
                        final Blog blog = mBlogList.get(position);
                        if (blog.isAd() == 1) {
                            if (holder.contentView != null) {
                                holder.contentView.setVisibility(View.GONE);
                            }
                            if(holder.nativeFacebookAdLayout != null){
                                AdUtils.getInstance().initNativeFbAd(holder.nativeFacebookAdLayout, 0);
                            }
                            if (holder.nativeAppInstallAdView != null && holder.nativeContentAdView != null) {
                                Utils.setAdView(blog.getType(), holder.nativeAppInstallAdView, holder.nativeContentAdView);
                                AdUtils.getInstance().initAdmobCustomNativeAd(holder.nativeAppInstallAdView,holder.nativeContentAdView);
                            }
                        } else {
                            holder.mContentTitle.setText(blog.getTitle());
                            // The post date goes into the followers/plays text view, which the
                            // blog layout uses as a subtitle.
                            holder.mContentFollowersPlays.setText(blog.getDate());
                            // An image URL containing "default-cover" is replaced by the local
                            // artist placeholder instead of being downloaded. A null image URL
                            // makes contains throw, and the outer catch handles it.
                            if (blog.getImage().contains("default-cover")) {
                                holder.mContentImage.setImageResource(R.drawable.placeholder_artist);
                            } else {
                                BitmapUtils.loadImage(blog.getImage(), R.drawable.placeholder_generic_wide, holder.mContentImage);
                            }
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // A click opens BlogsFragment for this post's link.
                                        Utils.transactFragment(true, R.id.container, BlogsFragment.newInstance(blog.getPost_link()), "BLOG");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // The tile hides the title, subtitle and shadow, then loads the wide
                        // discover-more artwork.
                        holder.mContentTitle.setVisibility(View.GONE);
                        holder.mContentFollowersPlays.setVisibility(View.GONE);
                        holder.mContentShadow.setVisibility(View.GONE);
                        BitmapUtils.loadImage(R.drawable.discover_more_wide, R.drawable.placeholder_generic_wide, holder.mContentImage);

                        // Both outcomes of this check apply the same gray background, so the fan
                        // page id does not change how the blog tile looks.
                        if ("0".equalsIgnoreCase(mFanpageId)) {
                            holder.mContentImage.setBackgroundResource(R.drawable.round_corner_button_medium_gray);
                        } else {
                            holder.mContentImage.setBackgroundResource(R.drawable.round_corner_button_medium_gray);
                        }
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Opens BlogsFragment through its no-argument factory, with
                                    // the fragment tag "NONE".
                                    Utils.transactFragment(true, R.id.container, BlogsFragment.newInstance(),"NONE");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;

                // Artists read from mUserList. Their discover-more background depends on
                // mFanpageId, but the destination does not.
                case "artist":
                    if (mUserList == null) {
                        return convertView;
                    }

                    final User artist = mUserList.get(position);
                    boolean showDiscoverMoreArtists = false;
                    if(mShowDiscoverMore){
                        if(position==mUserList.size()- 1){
                            showDiscoverMoreArtists = true;
                        }
                    }

                    if(!showDiscoverMoreArtists) {
                        // Artist ads hide the content layout, set up the AdMob views if both
                        // exist, and fill the Facebook container with mode 0.
                        if (artist.isAd() == 1) {
                            if (holder.contentView != null) {
                                holder.contentView.setVisibility(View.GONE);
                            }
                            if (holder.nativeAppInstallAdView != null && holder.nativeContentAdView != null) {
                                Utils.setAdView(artist.getType(), holder.nativeAppInstallAdView, holder.nativeContentAdView);
                                AdUtils.getInstance().initAdmobCustomNativeAd(holder.nativeAppInstallAdView,holder.nativeContentAdView);
                            }
                            if(holder.nativeFacebookAdLayout != null){
                                AdUtils.getInstance().initNativeFbAd(holder.nativeFacebookAdLayout, 0);
                            }
                        } else {
                            // The user title is preferred. If it is empty the fan page title is
                            // used, and a null fan page title becomes an empty string. Either
                            // value is trimmed.
                            if(!TextUtils.isEmpty(artist.getUserTitle())){
                                holder.mContentTitle.setText(artist.getUserTitle().trim());
                            } else {
                                String title = artist.getFanpagetitle();
                                holder.mContentTitle.setText(title != null ? title.trim() : "");
                            }

                            // Example: a count of "120" shows "120 Followers", while a null or
                            // empty count shows nothing.
                            holder.mContentFollowersPlays.setText(TextUtils.isEmpty(artist.getFollowersCount()) ? "" : artist.getFollowersCount() + " Followers");
                            // A missing profile picture or one whose URL contains "default-cover"
                            // shows the local artist placeholder instead of a download.
                            if (artist.getProfile_pic() == null || artist.getProfile_pic().contains("default-cover")) {
                                holder.mContentImage.setImageResource(R.drawable.placeholder_artist);
                            } else {
                                BitmapUtils.loadImage(artist.getProfile_pic(), R.drawable.placeholder_artist, holder.mContentImage);
                            }
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // A click opens the fan page for the artist's fan page id.
                                        Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(artist.getFanpageid()),"ARTIST_PAGE");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // The tile hides the title, follower text and shadow. Only the background
                        // differs between the "0" and fan-page cases.
                        holder.mContentTitle.setVisibility(View.GONE);
                        holder.mContentFollowersPlays.setVisibility(View.GONE);
                        holder.mContentShadow.setVisibility(View.GONE);
                        BitmapUtils.loadImage(R.drawable.discover_more_wide, R.drawable.placeholder_artist, holder.mContentImage);

                        if("0".equalsIgnoreCase(mFanpageId)){
                            holder.mContentImage.setBackgroundResource(R.drawable.round_corner_button_medium_gray);
                        } else {
                            holder.mContentImage.setBackgroundResource(R.drawable.round_corner_button_white);
                        }
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Both backgrounds lead to the members screen in "artist"
                                    // mode.
                                    Utils.transactFragment(true, R.id.container, MembersFragment.newInstance("artist"),"ARTISTS");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;

                // "member" has no case in the inflation switch, so it uses the followers layout.
                // The user_layout checks below account for layouts that may not contain that
                // container.
                case "member":
                    if (mUserList == null) {
                        return convertView;
                    }

                    boolean showDiscoverMoreMembers = false;
                    if(mShowDiscoverMore){
                        if(position==mUserList.size()-1){
                            showDiscoverMoreMembers = true;
                        }
                    }

                    // Unlike the artist case, the member is read after the discover-more flag is
                    // computed, but it is still read even when the tile replaces it.
                    final User member = mUserList.get(position);
                    if(!showDiscoverMoreMembers){
                        if (member.isAd() == 1) {
                            // For a member ad only user_layout is hidden and the Facebook
                            // container is filled with mode 1. The normal branch below reverses
                            // both.
                            if (holder.user_layout != null) {
                                holder.user_layout.setVisibility(View.GONE);
                            }
                            if(holder.nativeFacebookAdLayout != null){
                                AdUtils.getInstance().initNativeFbAd(holder.nativeFacebookAdLayout, 1);
                            }
                        } else {
                            if (holder.user_layout != null) {
                                holder.user_layout.setVisibility(View.VISIBLE);
                            }
                            if(holder.nativeFacebookAdLayout != null){
                                holder.nativeFacebookAdLayout.setVisibility(View.GONE);
                            }

                            // First and last name are joined with a space and trimmed, so a member
                            // with first name "Ana" and an empty last name shows "Ana".
                            String name = member.getFirst_name() + " " + member.getLast_name();
                            holder.mContentTitle.setText(name.trim());

                            // Picture URLs that are null or contain "default-profile" fall back to
                            // the rounded member placeholder.
                            if (member.getProfile_pic() == null || member.getProfile_pic().contains("default-profile")) {
                                BitmapUtils.loadRoundedImage(R.drawable.member_placeholder, R.drawable.member_placeholder, holder.mContentImage);
                            } else {
                                BitmapUtils.loadRoundedImage(member.getProfile_pic(), R.drawable.member_placeholder, holder.mContentImage);
                            }
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // A click opens the user profile for the member's user id.
                                        Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(member.getUserid()),"USER_PROFILE");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // The tile also hides the Facebook container so a recycled ad view does
                        // not show through.
                        holder.mContentTitle.setVisibility(View.GONE);
                        holder.mContentFollowersPlays.setVisibility(View.GONE);
                        if(holder.nativeFacebookAdLayout != null){
                            holder.nativeFacebookAdLayout.setVisibility(View.GONE);
                        }

                        BitmapUtils.loadRoundedImage(R.drawable.discover_more, R.drawable.member_placeholder ,holder.mContentImage);
                        // The two outcomes differ only in the circular background colour. Both
                        // clicks open the members screen in "member" mode.
                        if("0".equalsIgnoreCase(mFanpageId)){
                            holder.mContentImage.setBackgroundResource(R.drawable.circular_button_medium_gray);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Utils.transactFragment(true, R.id.container, MembersFragment.newInstance("member"),"MEMBERS");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            holder.mContentImage.setBackgroundResource(R.drawable.circular_button_white);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Utils.transactFragment(true, R.id.container, MembersFragment.newInstance("member"),"MEMBERS");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    break;

                // Nearby people use the nearby layout and the shared user list. Their subtitle
                // shows a distance rather than a follower count.
                case "NEAR_BY_FRIENDS":
                    if (mUserList == null) {
                        return convertView;
                    }

                    boolean showDiscoverMorePeople = false;
                    if(mShowDiscoverMore){
                        if(position==mUserList.size()-1){
                            showDiscoverMorePeople = true;
                        }
                    }

                    final User people = mUserList.get(position);
                    if(!showDiscoverMorePeople){
                        if (people.isAd() == 1) {
                            if (holder.user_layout != null) {
                                holder.user_layout.setVisibility(View.GONE);
                            }
                            if(holder.nativeFacebookAdLayout != null){
                                AdUtils.getInstance().initNativeFbAd(holder.nativeFacebookAdLayout, 1);
                            }
                        } else {
                            if (holder.user_layout != null) {
                                holder.user_layout.setVisibility(View.VISIBLE);
                            }
                            if(holder.nativeFacebookAdLayout != null){
                                holder.nativeFacebookAdLayout.setVisibility(View.GONE);
                            }
                            String name = people.getFirst_name()+" "+people.getLast_name();
                            holder.mContentTitle.setText(name.trim());
                            // The distance text is shown as given, in the followers/plays view.
                            holder.mContentFollowersPlays.setText(people.getDistance());

                            // Same placeholder rule as members: a null or "default-profile"
                            // picture uses the local member placeholder.
                            if(people.getProfile_pic() == null || people.getProfile_pic().contains("default-profile")){
                                BitmapUtils.loadRoundedImage(R.drawable.member_placeholder, R.drawable.member_placeholder, holder.mContentImage);
                            } else {
                                BitmapUtils.loadRoundedImage(people.getProfile_pic(), R.drawable.member_placeholder, holder.mContentImage);
                            }

                            convertView.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(people.getUserid()),"USER_PROFILE");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // The location pin is hidden only on the tile. ic_pin is not null-checked,
                        // so the nearby layout must provide it.
                        holder.ic_pin.setVisibility(View.GONE);
                        holder.mContentTitle.setVisibility(View.GONE);
                        holder.mContentFollowersPlays.setVisibility(View.GONE);
                        BitmapUtils.loadRoundedImage(R.drawable.discover_more, R.drawable.member_placeholder, holder.mContentImage);
                        // Only the background differs here. Both outcomes open
                        // PeopleNearByFragment, added with the tag "MEMBERS".
                        if("0".equalsIgnoreCase(mFanpageId)){
                            holder.mContentImage.setBackgroundResource(R.drawable.circular_discovemore_gray);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Utils.transactFragment(true, R.id.container, PeopleNearByFragment.newInstance(),"MEMBERS");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            holder.mContentImage.setBackgroundResource(R.drawable.circular_button_white);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Utils.transactFragment(true, R.id.container, PeopleNearByFragment.newInstance(),"MEMBERS");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    break;

                // Types with no binding case here return the inflated followers tile with only the
                // visibility reset applied.
                default:
                    break;
            }
        } catch (Exception e) {
            // The exception is printed and the method still reaches the return below, handing the
            // list view whatever convertView was at that point.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the child views of one tile so recycled views skip findViewById. Any field may be
     * null when the inflated layout lacks that id.
     */
    public class ViewHolder {

        /**
         * Used as a subtitle: follower counts for artists, post dates for blogs and distances for
         * nearby people.
         */
        TextView mContentFollowersPlays = null;
        TextView mContentTitle = null;
        TextView mContentArtist = null;
        ImageView mContentImage = null;
        ImageView mContentShadow = null;
        ImageView mContentPlayImage = null;
        /**
         * A second reference to the content_artist view. Only the album branch writes through it.
         */
        TextView mContent_Artist = null;
        TextView event_date;
        ImageView ic_pin;
        TextView event_location;
        RelativeLayout date_layout;
        TextView event_title;
        ImageView event_cover;
        /**
         * The normal-content container, hidden by most ad branches and made visible again at the
         * start of every bind.
         */
        RelativeLayout contentView = null;
        /**
         * The user container in the member and nearby layouts, hidden for ads and shown for real
         * users.
         */
        LinearLayout user_layout = null;
        /**
         * The Facebook native ad container passed to AdUtils.initNativeFbAd and hidden by several
         * non-ad branches.
         */
        LinearLayout nativeFacebookAdLayout;
        /**
         * Hidden on every bind and set up only when both AdMob views exist and the item is an ad.
         */
        NativeContentAdView nativeContentAdView = null;
        NativeAppInstallAdView nativeAppInstallAdView = null;
    }
}
