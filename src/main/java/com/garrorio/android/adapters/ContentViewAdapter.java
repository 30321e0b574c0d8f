/*
 * Binds a list of Content items to list rows, picking a song or video row layout from each item's
 * type and showing an empty row for any other type. getView reuses a recycled row only when its
 * ViewHolder was built for the same type; otherwise it inflates a new one through getView(String),
 * then fills in the counts, text, thumbnail, ad slots and click listeners. Ad items stop once
 * their ad views are set up. Clicks that start playback go through contentClickListener, which
 * hands the item's position and the whole list to the player. Most actions first check the global
 * offline flag or the network state.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.database.DBHelper;
import com.garrorio.android.fragments.ContentViewFragment;
import com.garrorio.android.fragments.LikedListFragment;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;
import com.garrorio.android.utils.VideoUtils;

import java.io.File;
import java.util.ArrayList;

public class ContentViewAdapter extends GarrorioBaseAdapter
{
    /**
     * Backing list, shared with the caller; getCount treats null as empty, while getItem and
     * getView index it directly.
     */
    private ArrayList<Content> values = null;
    private Context context = null;
    /**
     * Taken from the context in each constructor and used for every inflation in this adapter.
     */
    LayoutInflater mLayoutInflater = null;
    /**
     * When true, getView gives the title of position 0 its own colour and sets every other title
     * to black.
     */
    boolean isStaffPick = false;
    /**
     * Only the value 1 selects the small song layout in getView(String); any other value uses the
     * normal song layout.
     */
    int isSmallLayout = 0;
    /**
     * Neither flag is set here, so songs use the normal layout and title colours are never
     * changed.
     */
    public ContentViewAdapter(Context context,ArrayList<Content> values)
    {
        this.context = context;
        this.values = values;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ContentViewAdapter(Context context,ArrayList<Content> values, int isSmallLayout)
    {
        this.isSmallLayout = isSmallLayout;
        this.context = context;
        this.values = values;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ContentViewAdapter(Context context, ArrayList<Content> values, boolean isStaffPick) {
        this.isStaffPick = isStaffPick;
        this.context = context;
        this.values = values;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById. type records the item type
     * the row was inflated for, and getView compares it to decide whether the row can be reused. A
     * field stays null when the inflated layout has no view with that id, which is why the content
     * view, ad containers and iconPlay are null-checked before use.
     */
    private class ViewHolder
    {
        String type = null;
        ImageView icon = null,iv_comment=null,iv_like=null,iconCurrentPlaying = null;
        TextView title = null,artist=null,like_count=null,comment_count=null;
        RelativeLayout contentView= null,rl_options=null,rl_icon=null,title_layout=null;
        NativeContentAdView nativeContentAdView =null;
        NativeAppInstallAdView nativeAppInstallAdView =null;
        LinearLayout bannerAdViewContainer = null,nativeFacebookAdLayout=null,like_layout=null;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they change whenever items are added or removed.
        return position;
    }

    @Override
    public int getCount()
    {
        // A null list and an empty list both report zero rows.
        if (values != null && values.size() > 0)
        {
            return values.size();
        }
        return 0;
    }

    @Override
    public Content getItem(int position)
    {
        return values.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Three cases follow: no recycled row, a recycled empty placeholder, or a recycled bound
        // row. In each case, an item whose type has no layout gets a fresh empty row tagged
        // "EmptyLayout" and returns at once, so such items show nothing and are never bound.
        View row = convertView;
        ViewHolder holder = null;
        try
        {
            final Content item = values.get(position);
            if (row == null)
            {
                row = getView(item.getType());
                if (row == null)
                {
                    row = mLayoutInflater.inflate(R.layout.empty, null);
                    // The string tag lets a later recycle recognise this row; it is not a
                    // ViewHolder, which is why the "EmptyLayout" check runs before the cast below.
                    row.setTag("EmptyLayout");
                    return row;
                }
            }
            else if ("EmptyLayout".equals(row.getTag()))
            {
                row = getView(item.getType());
                if (row == null)
                {
                    row = mLayoutInflater.inflate(R.layout.empty, null);
                    row.setTag("EmptyLayout");
                    return row;
                }

            }
            else
            {
                holder = (ViewHolder) row.getTag();
                // Example: a row built for "song" that is recycled for a "video" item gets a new
                // video layout, and holder is cleared so the block below binds the new views. The
                // comparison ignores case.
                if (holder != null && holder.type != null && !holder.type.equalsIgnoreCase(item.getType()))
                {
                    row = getView(item.getType());
                    if (row == null)
                    {
                        row = mLayoutInflater.inflate(R.layout.empty, null);
                        row.setTag("EmptyLayout");
                        return row;
                    }
                    holder = null;
                }
            }
            // holder is still null for every freshly inflated row, so each inflation builds and
            // tags its holder exactly once. Past this point the item's type is never null, because
            // getView(null) returned the empty row above.
            if (holder == null)
            {
                holder = new ViewHolder();
                holder.contentView = (RelativeLayout) row.findViewById(R.id.content_layout);
                holder.icon = (ImageView) row.findViewById(R.id.icon);
                holder.iconCurrentPlaying = (ImageView) row.findViewById(R.id.iconPlay);
                holder.title = (TextView) row.findViewById(R.id.title);
                holder.like_count=(TextView)row.findViewById(R.id.txt_like_count);
                holder.comment_count=(TextView)row.findViewById(R.id.txt_comment_count);
                holder.artist = (TextView) row.findViewById(R.id.artist);
                holder.iv_comment=(ImageView)row.findViewById(R.id.iv_comment);
                holder.iv_like=(ImageView)row.findViewById(R.id.iv_like);
                holder.like_layout=(LinearLayout)row.findViewById(R.id.like_layout);
                holder.rl_options=(RelativeLayout) row.findViewById(R.id.rl_options);
                holder.rl_icon = (RelativeLayout) row.findViewById(R.id.rl_icon);
                holder.title_layout= (RelativeLayout) row.findViewById(R.id.title_layout);

                holder.nativeFacebookAdLayout= (LinearLayout) row.findViewById(R.id.native_facebook_ad_layout);
                holder.bannerAdViewContainer = (LinearLayout) row.findViewById(R.id.adBannerContentContainer);
                holder.nativeContentAdView = (NativeContentAdView) row.findViewById(R.id.lv_content_ad);
                holder.nativeAppInstallAdView =(NativeAppInstallAdView) row.findViewById(R.id.lv_app_install_ad);
                holder.type = item.getType();
                row.setTag(holder);
            }
            // A null count shows "0", as a fresh row does, so a recycled row never keeps the
            // previous item's value.
            if(item.getLikes()!=null){
                holder.like_count.setText(item.getLikes());
            } else {
                holder.like_count.setText("0");
            }

            if(item.getComments_count()!=null){
                holder.comment_count.setText(item.getComments_count());
            } else {
                holder.comment_count.setText("0");
            }
            // Visibility is reset on every bind: the content is shown and all ad containers are
            // hidden, so a row recycled from an ad item does not keep its ad.
            if (holder.contentView != null){
                holder.contentView.setVisibility(View.VISIBLE);
            }
            if (holder.bannerAdViewContainer != null){
                holder.bannerAdViewContainer.setVisibility(View.GONE);
            }
            if (holder.nativeContentAdView != null){
                holder.nativeContentAdView.setVisibility(View.GONE);
            }
            if (holder.nativeAppInstallAdView != null){
                holder.nativeAppInstallAdView.setVisibility(View.GONE);
            }
            if (holder.nativeFacebookAdLayout != null){
                holder.nativeFacebookAdLayout.setVisibility(View.GONE);
            }
            // Ad items hide the content and keep the same row. This branch is reached only when
            // the ad item's type mapped to a layout, since other types already returned the empty
            // row. The early return skips the text, thumbnail and listener setup.
            if (item.isAd() == 1) {
                if (holder.contentView != null){
                    holder.contentView.setVisibility(View.GONE);
                }
                if (holder.nativeAppInstallAdView != null && holder.nativeContentAdView != null){
                    Utils.setAdView(item.getType(),holder.nativeAppInstallAdView,holder.nativeContentAdView);
                    AdUtils.getInstance().initAdmobCustomNativeAd(holder.nativeAppInstallAdView,holder.nativeContentAdView,holder.bannerAdViewContainer);
                }
                return row;
            }

            // Both states are set explicitly because a recycled row may carry either one.
            if(Constants.isOfflineMode){
                holder.rl_options.setVisibility(View.GONE);
            }else {
                holder.rl_options.setVisibility(View.VISIBLE);
            }

            // Both branches set a colour, so a recycled first row does not pass its highlight to a
            // later position.
            if(isStaffPick){
                if(position == 0){
                    holder.title.setTextColor(Color.parseColor("#ff6000"));

                }else{
                    holder.title.setTextColor(Color.parseColor("#000000"));

                }
            }

            // A null or empty title or artist shows fixed fallback text; otherwise the value is
            // trimmed.
            if (TextUtils.isEmpty(item.getTitle())) {
                holder.title.setText("Garrorio");
            } else {
                holder.title.setText(item.getTitle().trim());
            }

            if (TextUtils.isEmpty(item.getArtist())) {
                holder.artist.setText("Artist");
            } else {
                holder.artist.setText(item.getArtist().trim());
            }

            // With an empty thumbnail the icon shows the type placeholder, so a recycled row's
            // image is not kept.
            if (!TextUtils.isEmpty(item.getThumbnail())) {
                // The placeholder is chosen by type, ignoring case: video, album, or the music one
                // for anything else. It is passed to the loader or shown on its own.
                int placeHolderResourceID = R.drawable.placeholder_music;
                boolean loadBitmapInView = true;
                if (item.getType().equalsIgnoreCase("video")) {
                    placeHolderResourceID = R.drawable.placeholder_video;
                }
                else if (item.getType().equalsIgnoreCase("album")) {
                    placeHolderResourceID = R.drawable.placeholder_album;
                }

                // A thumbnail path containing "css/" is never loaded; the row shows only the
                // placeholder.
                if (item.getThumbnail().contains("css/"))
                {
                    loadBitmapInView = false;
                }
                if (loadBitmapInView) {
                    // For a web URL, a thumbnail already stored on the device (from
                    // Utils.getOfflineStreamFile) is used when its file exists. The item is then
                    // changed to point at that file, so later binds of the same item take the
                    // plain-file branch. Anything that is not an http or https URL is treated as a
                    // local file path.
                    if (URLUtil.isHttpUrl(item.getThumbnail()) || URLUtil.isHttpsUrl(item.getThumbnail())) {
                        String new_thumb = Utils.getOfflineStreamFile("thumb", item);
                        if (!TextUtils.isEmpty(new_thumb) && Utils.isFileExists(new_thumb)) {
                            item.setThumbnail(new_thumb);
                            BitmapUtils.loadImage(new File(new_thumb), placeHolderResourceID, holder.icon);
                        } else {
                            BitmapUtils.loadImage(item.getThumbnail(), placeHolderResourceID, holder.icon);
                        }
                    }else{
                        BitmapUtils.loadImage(new File(item.getThumbnail()),placeHolderResourceID,holder.icon);
                    }
                } else {
                    holder.icon.setImageResource(placeHolderResourceID);
                }
            } else {
                holder.icon.setImageResource("video".equalsIgnoreCase(item.getType()) ? R.drawable.placeholder_video
                        : "album".equalsIgnoreCase(item.getType()) ? R.drawable.placeholder_album : R.drawable.placeholder_music);
            }

            // Listeners are set again on every bind so that the item and position they capture
            // match the item now shown in a recycled row. The like icon and the like layout behave
            // the same way: in offline mode they show a message, otherwise they open the likers
            // list with the item's type, id and like count.
            holder.iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(Constants.isOfflineMode){
                        AppPopups.getInstance().showMessage(context,
                                "You are currently in offline mode of the app. Therefore, this option is not available.", Toast.LENGTH_LONG);
                    }
                    else {

                        Utils.transactFragment(true, R.id.container, LikedListFragment.newInstance(item.getType(), item.getId(), item.getLikes()), "LIKERS");
                    }
                }
            });


            holder.like_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(Constants.isOfflineMode){
                        AppPopups.getInstance().showMessage(context,
                                "You are currently in offline mode of the app. Therefore, this option is not available.", Toast.LENGTH_LONG);
                    }
                    else {
                        Utils.transactFragment(true, R.id.container, LikedListFragment.newInstance(item.getType(), item.getId(), item.getLikes()), "LIKERS");
                    }
                }
            });

            // The comment count and the comment icon share one behaviour. The player is hidden
            // first, guests are sent to login, offline mode shows a message, and otherwise the
            // content detail screen opens for this item.
            holder.comment_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    PlayerUtils.getInstance().hidePlayer();

                    if(Utils.isGuestUser()){
                        Utils.startLoginActivity(false);
                    }else {
                        if (Constants.isOfflineMode) {
                            AppPopups.getInstance().showMessage(context,
                                    "You are currently in offline mode of the app. Therefore, this option is not available.", Toast.LENGTH_LONG);
                        } else {
                            Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(item), "CONTENT_DETAIL");
                        }
                    }
                }
            });

            holder.iv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    PlayerUtils.getInstance().hidePlayer();

                    if(Utils.isGuestUser()){
                        Utils.startLoginActivity(false);
                    }else {
                        if (Constants.isOfflineMode) {
                            AppPopups.getInstance().showMessage(context,
                                    "You are currently in offline mode of the app. Therefore, this option is not available.", Toast.LENGTH_LONG);
                        } else {
                            Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(item), "CONTENT_DETAIL");
                        }
                    }
                }
            });

            // The options menu depends on Utils.isOnline, not on the offline flag, so it can show
            // the network error even when offline mode is off.
            holder.rl_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (Utils.isOnline())
                    {
                        AppPopups.getInstance().contentLongClick(context, item, position);
                    }
                    else
                    {
                        AppPopups.getInstance().showNetworkErrorMessageDialog(context);
                    }
                }
            });

            // Only layouts that contain iconPlay show the now-playing marker, and it is hidden
            // again for any other item.
            if (holder.iconCurrentPlaying != null)
            {
                if (PlayerUtils.getInstance().isCurrentlyPlayingContent(item))
                {
                    holder.iconCurrentPlaying.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.iconCurrentPlaying.setVisibility(View.GONE);
                }
            }
            // In player and offline screens only the icon starts playback
            View clickView = row;
            if (Utils.getCurrentFragmentTag().equalsIgnoreCase("NOW_PLAYING") || Utils.getCurrentFragmentTag().equalsIgnoreCase("CONTENT_PLAYLIST_AUDIO") || Utils.getCurrentFragmentTag().equalsIgnoreCase("CONTENT_PLAYLIST_VIDEO") || Utils.getCurrentFragmentTag().equalsIgnoreCase("OFFLINE"))
            {
                clickView = holder.icon;
            }
            // In offline mode, playback starts only when the item is stored on the device
            // (isMediaExists is not 0). rl_icon's listener is cleared and the method returns
            // early, so that area does nothing while offline.
            if (Constants.isOfflineMode)
            {
                clickView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (DBHelper.getInstance(context).isMediaExists(item, true) != 0)
                        {
                            contentClickListener(item, position);
                        }
                        else
                        {
                            AppPopups.getInstance().showMessage(context, "Not available in Offline Mode.", Toast.LENGTH_SHORT);
                        }
                    }
                });
                holder.rl_icon.setOnClickListener(null);
                return row;
            }
            else
            {
                // Outside offline mode, a click plays when the network is up, or when it is down
                // but the item is stored; only when neither holds does it show the network error.
                clickView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!Utils.isOnline() && DBHelper.getInstance(context).isMediaExists(item, true) == 0)
                        {
                            AppPopups.getInstance().showNetworkErrorMessageDialog(context);
                        }
                        else
                        {
                            contentClickListener(item, position);
                        }
                    }
                });
            }


            // rl_icon gets the same rule as the online click view, so it starts playback even when
            // the whole row is the click target.
            holder.rl_icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!Utils.isOnline() && DBHelper.getInstance(context).isMediaExists(item, true) == 0)
                    {
                        AppPopups.getInstance().showNetworkErrorMessageDialog(context);
                    }
                    else
                    {
                        contentClickListener(item, position);
                    }
                }
            });
        }
        catch (Exception e)
        {
            // A failure while binding is printed, and the row is returned as it stands, which can
            // be the recycled view with only part of its data updated.
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Maps an item type to a freshly inflated row. It returns null for a null type or any type not
     * listed, for example "album", and the caller turns that into the empty row. Matching here is
     * exact and case-sensitive. Inflating with a null parent means the list's layout params are
     * not applied to the root.
     */
    private View getView(String type) {
        if (type == null) {
            return null;
        }
        View convertView = null;
        switch (type) {
            case "song":
                if (isSmallLayout == 1) {
                    convertView = mLayoutInflater.inflate(R.layout.lv_music_item_small_layout, null);
                } else {
                    convertView = mLayoutInflater.inflate(R.layout.lv_music_item_layout, null);
                }
                break;
            case "movie":
            case "video":
            case "episode":
            case "trailer":
                convertView = mLayoutInflater.inflate(R.layout.lv_video_item_layout, null);
                break;
        }
        return convertView;
    }

    private void contentClickListener(Content content, int position) {
        // Songs and ringtones go to the audio player with their position and the whole list.
        // Videos first store the position and list in VideoUtils, then start playing. Any other
        // type, including movie, episode and trailer, does nothing when clicked.
        if ("song".equalsIgnoreCase(content.getType()) || "ringtone".equalsIgnoreCase(content.getType())){
            PlayerUtils.getInstance().playSong(content, position, values);
        }
        else if ("video".equalsIgnoreCase(content.getType()))
        {
            VideoUtils.getInstance().setCurrentPlayingVideoIndex(position, values);
            PlayerUtils.getInstance().playVideo(context, content);
        }
    }
}
