/*
 * Binds a list of Content items into content_card rows for a RecyclerView. onCreateViewHolder
 * inflates the card, MyViewHolder looks up its views, and onBindViewHolder either shows the ad
 * views or fills in the title, artist, counts, thumbnail and click handlers. The adapter keeps the
 * caller's list itself, not a copy, so binding and getItemCount read whatever that list holds at
 * the time. The constructor chosen decides whether the first row's title gets a highlight colour.
 * Taps go to fragments, popups or the login screen through Utils, AppPopups and PlayerUtils.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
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

public class ContentMaterialAdapter extends RecyclerView.Adapter<ContentMaterialAdapter.MyViewHolder> {
    LayoutInflater mLayoutInflater;
    ViewGroup group;
    /**
     * When true, binding colours the title of row 0 orange and every other title black. When
     * false, binding never changes the title colour.
     */
    boolean isStaffPick = false;
    int isSmallLayout = 0;

    /**
     * Caches each card's child views once per holder, so binding does not search the view tree
     * again. A lookup gives null if the inflated layout lacks that id, which is why binding checks
     * some of these fields for null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        String type = null;
        ImageView icon = null, iconCurrentPlaying = null;
        TextView title = null, artist = null, like_count = null, comment_count = null;
        ImageView iv_menu = null, iv_comment, iv_like;
        RelativeLayout contentView = null;
        LinearLayout bannerAdViewContainer = null;
        NativeContentAdView nativeContentAdView = null;
        NativeAppInstallAdView nativeAppInstallAdView = null;

        public MyViewHolder(View view) {
            super(view);
            contentView = (RelativeLayout) view.findViewById(R.id.content_layout);
            icon = (ImageView) view.findViewById(R.id.icon);
            iconCurrentPlaying = (ImageView) view.findViewById(R.id.iconPlay);
            title = (TextView) view.findViewById(R.id.title);
            like_count = (TextView) view.findViewById(R.id.txt_like_count);
            comment_count = (TextView) view.findViewById(R.id.txt_comment_count);
            artist = (TextView) view.findViewById(R.id.artist);
            iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
            iv_comment = (ImageView) view.findViewById(R.id.iv_comment);
            iv_like = (ImageView) view.findViewById(R.id.iv_like);

            // The same card holds both the content layout and the ad views; binding switches
            // between them by visibility instead of using separate view types.
            nativeContentAdView = (NativeContentAdView) view
                    .findViewById(R.id.lv_content_ad);
            nativeAppInstallAdView = (NativeAppInstallAdView) view
                    .findViewById(R.id.lv_app_install_ad);
            bannerAdViewContainer = (LinearLayout) view
                    .findViewById(R.id.adBannerContentContainer);
        }
    }

    private Context context, mContext;
    /**
     * Position indexes this list directly in binding, in contentClickListener and in the count.
     */
    private ArrayList<Content> values;

    public ContentMaterialAdapter(Context context, ArrayList<Content> values) {
        // Resets both flags to their defaults explicitly, so this form gives a plain layout with
        // no staff-pick colouring.
        isStaffPick = false;
        isSmallLayout = 0;
        this.context = context;
        this.values = values;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public ContentMaterialAdapter(Context context, ArrayList<Content> values, boolean isStaffPick) {
        this.isStaffPick = isStaffPick;
        isSmallLayout = 0;
        this.context = context;
        this.values = values;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This form leaves isStaffPick at its field default of false.
     */
    public ContentMaterialAdapter(Context context, ArrayList<Content> values, int isSmallLayout) {
        this.isSmallLayout = isSmallLayout;
        this.context = context;
        this.values = values;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        group = parent;
        // Passes false for attachToRoot because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Any exception thrown while binding is printed here. The row then keeps whatever was set
        // before the failing step.
        try {
            final Content item = values.get(position);
            if (item.getLikes() != null)
                holder.like_count.setText(item.getLikes());
            if (item.getComments_count() != null)
                holder.comment_count.setText(item.getComments_count());

            // Holders are recycled between ad rows and content rows, so every bind first resets to
            // content visible and all ad views hidden.
            if (holder.contentView != null)
                holder.contentView.setVisibility(View.VISIBLE);

            if (holder.bannerAdViewContainer != null)
                holder.bannerAdViewContainer.setVisibility(View.GONE);
            if (holder.nativeContentAdView != null)
                holder.nativeContentAdView.setVisibility(View.GONE);
            if (holder.nativeAppInstallAdView != null)
                holder.nativeAppInstallAdView.setVisibility(View.GONE);

            // isAd is an int flag; only the value 1 makes an ad row.
            if (item.isAd() == 1) {
                if (holder.contentView != null)
                    holder.contentView.setVisibility(View.GONE);

                // Ad setup runs only when both native ad views exist. The banner container is
                // passed even if it is null. Utils.setAdView gets the item type before AdUtils
                // starts the ad.
                if (holder.nativeAppInstallAdView != null && holder.nativeContentAdView != null) {
                    Utils.setAdView(item.getType(), holder.nativeAppInstallAdView,
                            holder.nativeContentAdView);

                    AdUtils.getInstance().initAdmobCustomNativeAd(holder.nativeAppInstallAdView,
                            holder.nativeContentAdView, holder.bannerAdViewContainer);
                }
            } else {
                // In offline mode the overflow menu is hidden, so its popup cannot be opened.
                if (Constants.isOfflineMode)
                    holder.iv_menu.setVisibility(View.GONE);
                else
                    holder.iv_menu.setVisibility(View.VISIBLE);

                // With staff pick on, position 0 gets #ff6000 and position 3 gets #000000.
                // Resetting the colour for the other rows clears the orange that a recycled row-0
                // holder would otherwise keep.
                if (isStaffPick) {
                    if (position == 0)
                        holder.title.setTextColor(Color.parseColor("#ff6000"));
                    else
                        holder.title.setTextColor(Color.parseColor("#000000"));
                }
                // Empty or null titles and artists fall back to fixed text. Other values are
                // trimmed, so "  Song " shows as "Song".
                if (TextUtils.isEmpty(item.getTitle()))
                    holder.title.setText("Garrorio");
                else
                    holder.title.setText(item.getTitle().trim());

                if (TextUtils.isEmpty(item.getArtist()))
                    holder.artist.setText("Artist");
                else
                    holder.artist.setText(item.getArtist().trim());

                // Picks the thumbnail source. A value containing "css/" shows the placeholder. An
                // http or https URL prefers a stored local copy. Anything else is treated as a
                // local file path.
                if (!TextUtils.isEmpty(item.getThumbnail())) {
                    int placeHolderIcon = R.drawable.placeholder_music;
                    if (item.getType().equalsIgnoreCase("video"))
                        placeHolderIcon = R.drawable.placeholder_video;
                    else if (item.getType().equalsIgnoreCase("album"))
                        placeHolderIcon = R.drawable.placeholder_album;

                    if (item.getThumbnail().contains("css/")) {
                        holder.icon.setImageResource(placeHolderIcon);
                    } else {
                        if (URLUtil.isHttpUrl(item.getThumbnail()) || URLUtil.isHttpsUrl(item.getThumbnail())) {
                            // Prefer a locally stored copy of the remote thumbnail when one exists
                            String filePath = Utils.getOfflineStreamFile("thumb", item);
                            if (!TextUtils.isEmpty(filePath) && Utils.isFileExists(filePath)) {
                                // Replaces the URL on the model with the local path. Later binds
                                // of the same item then skip the URL check and load the file
                                // directly in the final branch.
                                item.setThumbnail(filePath);
                                BitmapUtils.loadImage(new File(filePath), placeHolderIcon, holder.icon);
                            } else {
                                BitmapUtils.loadImage(item.getThumbnail(), placeHolderIcon, holder.icon);
                            }
                        } else {
                            BitmapUtils.loadImage(new File(item.getThumbnail()), placeHolderIcon, holder.icon);
                        }
                    }
                } else if ("video".equalsIgnoreCase(item.getType())) {
                    holder.icon.setImageResource(R.drawable.placeholder_video);
                } else if ("album".equalsIgnoreCase(item.getType())) {
                    holder.icon.setImageResource(R.drawable.placeholder_album);
                } else {
                    holder.icon.setImageResource(R.drawable.placeholder_music);
                }

                // The listeners are replaced on every bind and capture this bind's item and
                // position, so a recycled holder never acts on its previous row.
                holder.iv_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the likers list for this item, passing its type, id and like
                        // count, and adds the transaction under the tag "LIKERS".
                        Utils.transactFragment(true, R.id.container, LikedListFragment.newInstance(item.getType(), item.getId(), item.getLikes()), "LIKERS");
                    }
                });

                holder.iv_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The player is hidden before either branch runs. Guest users get the
                        // login screen instead of the content detail view.
                        PlayerUtils.getInstance().hidePlayer();
                        if (Utils.isGuestUser())
                            Utils.startLoginActivity(false);
                        else
                            Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(item), "CONTENT_DETAIL");
                    }
                });

                holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The long-click popup needs a network connection. Offline, a network
                        // error dialog is shown instead.
                        if (Utils.isOnline())
                            AppPopups.getInstance().contentLongClick(context, item, position);
                        else
                            AppPopups.getInstance().showNetworkErrorMessageDialog(context);

                    }
                });

                // Shows the now-playing marker only on the row whose item PlayerUtils reports as
                // currently playing, and hides it on every other row.
                if (holder.iconCurrentPlaying != null) {
                    if (PlayerUtils.getInstance().isCurrentlyPlayingContent(item))
                        holder.iconCurrentPlaying.setVisibility(View.VISIBLE);
                    else
                        holder.iconCurrentPlaying.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Songs and ringtones are played with the whole list and the position, so the player can move
     * through the list. Videos first record their index in the list, then play. Other types do
     * nothing.
     */
    private void contentClickListener(Content item, int position) {
        if ("song".equalsIgnoreCase(item.getType()) || "ringtone".equalsIgnoreCase(item.getType())) {
            PlayerUtils.getInstance().playSong(item, position, values);
        } else if ("video".equalsIgnoreCase(item.getType())) {
            VideoUtils.getInstance().setCurrentPlayingVideoIndex(position, values);
            PlayerUtils.getInstance().playVideo(context, item);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size, with ad rows included as ordinary entries.
        return values.size();
    }
}
