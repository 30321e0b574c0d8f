/*
 * Turns a list of news-feed entries into list rows, using one layout per entry type, and wires
 * each row's taps to playback, downloads, payment, popups and fragment navigation. getView(int)
 * takes the entry at a position and inflates the layout named by its type through the private
 * getView(String). It then builds a ViewHolder of the row's child views and fills it along one of
 * three paths: native ad, dedication, or a per-type branch followed by steps shared by every
 * non-dedicated type. The entry list is held by reference and grows through addContent, and the
 * isDedicated flag fixed at construction sends every non-ad row down the dedication path. An
 * exception thrown while binding turns that row into a tagged empty placeholder instead of
 * reaching the list.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.fragments.ContentListingFragment;
import com.garrorio.android.fragments.ContentViewFragment;
import com.garrorio.android.fragments.FanPageFragment;
import com.garrorio.android.fragments.LikedListFragment;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.NewsFeed;
import com.garrorio.android.models.RadioPlaylist;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PaymentUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;
import com.garrorio.android.utils.VideoUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter over a caller-owned list of NewsFeed entries, where row ids are positions and each
 * getView call builds a new row view rather than filling the one passed in.
 */
public class NewsFeedAdapter extends GarrorioBaseAdapter {
    /**
     * Passed to the video player, the options popups and the payment flow from inside the click
     * handlers.
     */
    private final Context context;
    /**
     * The same list object the caller passed in, so entries added through addContent and changes
     * made to that list elsewhere are both seen by getCount and getItem.
     */
    private final ArrayList<NewsFeed> values;
    /**
     * Obtained from the context's system service in both constructors; every feed row and every
     * empty placeholder is inflated through it.
     */
    LayoutInflater mLayoutInflater;
    /**
     * When true, every non-ad row takes the dedication path and reads the poster from getUserInfo.
     * A null passed to the three-argument constructor makes the check in getView throw, and that
     * row becomes the placeholder.
     */
    Boolean isDedicated = false;

    /**
     * Default mode: a row takes the dedication path only when its entry's sub_type is "dedicate",
     * ignoring case.
     */
    public NewsFeedAdapter(Context context, ArrayList<NewsFeed> values) {
        this.context = context;
        this.values = values;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets the mode for every row this adapter builds; the flag is never changed afterwards.
     */
    public NewsFeedAdapter(Context context, ArrayList<NewsFeed> values, Boolean isDedicated) {
        this.context = context;
        this.values = values;
        this.isDedicated = isDedicated;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to the end of the list given to the constructor, so the new entry takes the last
     * position reported by getCount.
     */
    public void addContent(NewsFeed content) {
        values.add(content);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public NewsFeed getItem(int position) {
        // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the
        // ArrayList.
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it identifies a slot in the list rather than a
        // particular entry.
        return position;
    }

    /**
     * Builds the row for one position. The layout always comes from the entry's type, and the
     * incoming convertView is replaced before use. Text and listeners are then set from the entry
     * and its content_info, and any exception along the way yields the empty placeholder row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final View rowView;
        final NewsFeed item;
        final Gson gson = new Gson();
        try {
            item = values.get(position);
            // Inflates a new layout for this type on every call. It returns null for a type with
            // no layout, and a null type throws from the switch in getView(String).
            rowView = getView(item.getType());
            convertView = rowView;
            // A fresh row layout is built when there is none, it is the empty placeholder, or its holder belongs to another type
            if (rowView == null || "EmptyLayout".equals(rowView.getTag())
                    || (rowView.getTag() != null && ((ViewHolder) rowView.getTag()).type != null
                    && !((ViewHolder) rowView.getTag()).type.equalsIgnoreCase(item.getType()))) {
                convertView = getView(item.getType());
                // A type with no layout, or an entry without content_info at this point, gets the
                // placeholder at once and skips the holder, the ad check and all listeners.
                if (convertView == null || item.getContent_info() == null) {
                    convertView = mLayoutInflater.inflate(R.layout.empty, null);
                    convertView.setTag("EmptyLayout");
                    return convertView;
                }
                holder = null;
            } else {
                convertView = rowView;
                holder = (ViewHolder) rowView.getTag();
            }

            // Looks up the ids shared by the feed layouts. An id missing from a given layout
            // leaves that field null, which is why later steps null-check some fields before use.
            if (holder == null) {
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.iconCurrentPlaying = (ImageView) convertView.findViewById(R.id.iconPlay);
                holder.artist = (TextView) convertView.findViewById(R.id.artist);
                holder.username = (TextView) convertView.findViewById(R.id.user_name);
                holder.whatdone = (TextView) convertView.findViewById(R.id.whatdone);
                holder.towhomedome = (TextView) convertView.findViewById(R.id.towhomedone);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.iv_user_profile = (ImageView) convertView.findViewById(R.id.iv_user_profile);
                holder.like_count = (TextView) convertView.findViewById(R.id.txt_like_count);
                holder.comment_count = (TextView) convertView.findViewById(R.id.txt_comment_count);
                holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
                holder.comments_layout = (LinearLayout) convertView.findViewById(R.id.comments_layout);
                holder.rl_options = (RelativeLayout) convertView.findViewById(R.id.rl_options);
                holder.like_layout = (LinearLayout) convertView.findViewById(R.id.like_layout);
                holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
                holder.native_facebook_ad_thumbnail = (LinearLayout) convertView.findViewById(R.id.native_facebook_ad_layout);
                holder.main_layout = (LinearLayout) convertView.findViewById(R.id.main_layout);
                // Records the type this layout was built for; the check near the top compares it
                // with the entry's type.
                holder.type = item.getType();
            }

            // Ad rows hide the regular content and show a native ad instead
            if (item.getIsAd() == 1) {
                if (holder.main_layout != null) {
                    holder.main_layout.setVisibility(View.GONE);
                }
                if (holder.native_facebook_ad_thumbnail != null) {
                    AdUtils.getInstance().initNativeFbAd(holder.native_facebook_ad_thumbnail, 0);
                }
                return convertView;
            }

            // Every non-ad layout must contain main_layout. Without it this line throws and the
            // catch returns the empty placeholder row.
            holder.main_layout.setVisibility(View.VISIBLE);

            // The dedication path is taken for the whole adapter in dedicated mode, or for a
            // single entry whose sub_type is "dedicate", compared case-insensitively.
            if (isDedicated || "dedicate".equalsIgnoreCase(item.getSub_type())) {
                // Serializing content_info with Gson and parsing the JSON back as Content copies
                // fields with matching names into a separate Content object. Each handler on this
                // path receives that copy, not content_info.
                final Content content = gson.fromJson(gson.toJson(item.getContent_info()), Content.class);
                User info;
                if (isDedicated) {
                    info = item.getUserInfo();
                } else {
                    // Outside dedicated mode, the poster's User is rebuilt from the entry's own
                    // fields by the same JSON round trip.
                    info = gson.fromJson(gson.toJson(item), User.class);
                }
                BitmapUtils.loadRoundedImage(info.getProfile_pic(), R.drawable.member_placeholder, holder.iv_user_profile);
                // The label appends the content's raw type, so a content type of "song" gives "
                // dedicated a song".
                holder.whatdone.setText(" dedicated a " + content.getType());
                holder.title.setText(content.getTitle());
                holder.towhomedome.setText(content.getTitle());
                holder.username.setText(info.getFirst_name() + " " + info.getLast_name());
                // An empty or null artist leaves the field as the freshly inflated layout set it.
                if (!TextUtils.isEmpty(content.getArtist())) {
                    holder.artist.setText(content.getArtist());
                }

                BitmapUtils.loadImage(content.getThumbnail(), R.drawable.placeholder_music, holder.icon);
                holder.comment_count.setText(content.getComments_count());
                holder.like_count.setText(content.getLikes());
                // holder is assigned more than once earlier in the method, so the anonymous
                // listener needs this final copy.
                final ViewHolder finalHolder = holder;
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Song and ringtone are matched on the content's type and show the playing
                        // indicator straight away. The video case is matched on the entry's type
                        // and passes the context to the player.
                        if ("song".equalsIgnoreCase(content.getType()) || "ringtone".equalsIgnoreCase(content.getType())) {
                            PlayerUtils.getInstance().playSong(content);
                            finalHolder.iconCurrentPlaying.setVisibility(View.VISIBLE);
                        } else if ("video".equalsIgnoreCase(item.getType())) {
                            PlayerUtils.getInstance().playVideo(context, content);
                        }
                    }
                });

                holder.iv_user_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the avatar navigates only in dedicated mode. On a row whose
                        // sub_type is "dedicate", the tap does nothing.
                        if (isDedicated) {
                            Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getUserInfo().getUserid()), "USER_PROFILE");
                        }
                    }
                });

                holder.rl_options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position is passed along with the content copy, so the popup
                        // receives the list slot as well as the item.
                        AppPopups.getInstance().contentLongClick(context, content, position);
                    }
                });

                holder.like_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the likers list keyed by the content's type and id, passing along
                        // the like count read at bind time.
                        Utils.transactFragment(true, R.id.container, LikedListFragment.newInstance(content.getType(), content.getId(), content.getLikes()), "LIKERS");
                    }
                });

                holder.comments_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player is hidden before either outcome, so a guest is sent to login
                        // with the player already hidden instead of opening the content detail.
                        PlayerUtils.getInstance().hidePlayer();
                        if (Utils.isGuestUser()) {
                            Utils.startLoginActivity(false);
                            return;
                        }
                        Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(content), "CONTENT_DETAIL");
                    }
                });

                // The indicator shows the player state at bind time only. A later change in
                // playback does not update it until the row is built again.
                if (holder.iconCurrentPlaying != null) {
                    if (PlayerUtils.getInstance().isCurrentlyPlayingContent(content)) {
                        holder.iconCurrentPlaying.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconCurrentPlaying.setVisibility(View.GONE);
                    }
                }
            } else {
                // This copy is used only by the like and comments handlers after the type
                // branches; the branches themselves read content_info directly.
                final Content content = gson.fromJson(gson.toJson(item.getContent_info()), Content.class);
                // Song and video rows share this branch, and the video-specific labels are chosen
                // inside it.
                if ("song".equalsIgnoreCase(item.getType()) || "video".equalsIgnoreCase(item.getType())) {
                    holder.iconCurrentPlaying = (ImageView) convertView.findViewById(R.id.iconPlay);
                    holder.iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
                    holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);

                    // Makes the holder the view's tag, replacing any tag the layout carried.
                    convertView.setTag(holder);

                    holder.comment_count.setText(item.getContent_info().getComments_count());
                    holder.like_count.setText(item.getContent_info().getLikes());
                    if ("watchedvideo".equalsIgnoreCase(item.getSub_type())) {
                        // A video_type outside these three cases leaves the label unchanged. A
                        // null video_type throws from the switch, and the catch returns the empty
                        // placeholder row.
                        switch (item.getContent_info().getVideo_type()) {
                            case "video":
                                holder.whatdone.setText(" watched a video ");
                                break;
                            case "movie":
                                holder.whatdone.setText(" watched a movie ");
                                break;
                            case "episode":
                                holder.whatdone.setText(" watched an episode ");
                                break;
                        }
                    } else {
                        // The default label comes from NewsFeed.getSubTypeText with the entry's
                        // sub_type and type. The next block may overwrite it.
                        holder.whatdone.setText(NewsFeed.getSubTypeText(item.getSub_type(), item.getType()));
                    }

                    // Second pass over the label. For a video with sub_type "watchedvideo" and
                    // video_type "movie", the first block sets " watched a movie " and this block
                    // keeps it because sub_type is not "like". For a liked video with video_type
                    // "episode", the label becomes " liked an episode ". A song always ends with
                    // getSubTypeText, whatever the first block set. A null video_type on a liked
                    // video also throws here, producing the placeholder.
                    if ("video".equalsIgnoreCase(item.getType())) {
                        if ("like".equalsIgnoreCase(item.getSub_type())) {
                            switch (item.getContent_info().getVideo_type()) {
                                case "video":
                                    holder.whatdone.setText(" liked a video ");
                                    break;
                                case "movie":
                                    holder.whatdone.setText(" liked a movie ");
                                    break;
                                case "episode":
                                    holder.whatdone.setText(" liked an episode ");
                                    break;
                            }
                        }
                    } else {
                        holder.whatdone.setText(NewsFeed.getSubTypeText(item.getSub_type(), item.getType()));
                    }

                    // towhomedome carries the content title on song and video rows.
                    holder.towhomedome.setText(item.getContent_info().getTitle());

                    // Only null is skipped here, so an empty artist string replaces the layout's
                    // text with nothing.
                    if (item.getContent_info().getArtist() != null) {
                        holder.artist.setText(item.getContent_info().getArtist());
                    }

                    // A layout without an iv_download id leaves this null, and then both the icon
                    // choice and the download handler are skipped.
                    if (holder.iv_download != null) {
                        if ("song".equalsIgnoreCase(item.getType())) {
                            // isopen is compared as the string "1", ignoring case. Only song rows
                            // swap the icon; video rows keep the layout's icon but still get the
                            // handler below.
                            if ("1".equalsIgnoreCase(item.getContent_info().getIsopen())) {
                                holder.iv_download.setImageResource(R.drawable.ic_more_download_selected);
                            } else {
                                holder.iv_download.setImageResource(R.drawable.ic_download_selectable);
                            }
                        }

                        holder.iv_download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isopen is read when the icon is tapped, not when the row is
                                // bound, so a value changed after binding decides the outcome. "1"
                                // downloads using the entry's URL, title and type; anything else
                                // starts payment for content_info.
                                if ("1".equalsIgnoreCase(item.getContent_info().getIsopen())) {
                                    NetworkUtils.getInstance().downloadContent(item.getDownloadUrl(), item.getTitle(), item.getType());
                                } else {
                                    PaymentUtils.getInstance().payForItem(context, item.getContent_info());
                                }
                            }
                        });
                    }

                    if (holder.iconCurrentPlaying != null) {
                        if (PlayerUtils.getInstance().isCurrentlyPlayingContent(item.getContent_info())) {
                            holder.iconCurrentPlaying.setVisibility(View.VISIBLE);
                        } else {
                            holder.iconCurrentPlaying.setVisibility(View.GONE);
                        }
                    }

                    // Names longer than 20 characters are cut. For example, a 12-character first
                    // name and a 10-character last name make 23 characters with the space, which
                    // become the first 20 plus "..." for 23 again. The trim then drops a trailing
                    // space left by an empty last name, and Html.fromHtml renders any HTML markup
                    // or entities in the name.
                    String fullname = item.getFirst_name() + " " + item.getLast_name();
                    if (fullname.length() > 20) {
                        fullname = fullname.substring(0, 20) + "...";
                    }
                    // The icon first gets the content's profile picture with the artist
                    // placeholder. The thumbnail step after the branches may load over it.
                    BitmapUtils.loadImage(item.getContent_info().getProfile_pic(), R.drawable.placeholder_artist, holder.icon);
                    holder.username.setText(Html.fromHtml(fullname.trim()));
                    // TextUtils.isEmpty treats null and "" alike, so both get the fixed fallback
                    // title.
                    if (TextUtils.isEmpty(item.getContent_info().getTitle())) {
                        holder.title.setText("Garrorio");
                    } else
                        holder.title.setText(item.getContent_info().getTitle());

                    holder.rl_options.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the dedication path, this popup gets the whole entry and no
                            // position.
                            AppPopups.getInstance().newsFeedLongClick(context, item);
                        }
                    });

                    // Final copy of holder for the anonymous listener below.
                    final ViewHolder playHolder = holder;
                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For a video, VideoUtils is told the current video before the player
                            // starts, which the dedication path's video tap does not do.
                            if ("song".equalsIgnoreCase(item.getType()) || "ringtone".equalsIgnoreCase(item.getType())) {
                                PlayerUtils.getInstance().playSong(item.getContent_info());
                                playHolder.iconCurrentPlaying.setVisibility(View.VISIBLE);
                            } else if ("video".equalsIgnoreCase(item.getType())) {
                                VideoUtils.getInstance().setCurrentVideo(item.getContent_info());
                                PlayerUtils.getInstance().playVideo(context, item.getContent_info());
                            } else if ("album".equalsIgnoreCase(item.getType())) {
                                openAlbumDetails(item);
                            }
                        }
                    });
                } else if ("album".equalsIgnoreCase(item.getType())) {
                    // albumIcon is looked up by the same R.id.icon as holder.icon, so it is the
                    // same ImageView. Its listener replaces any earlier one, and the image loads
                    // here, below and in the thumbnail step all target that one view.
                    holder.albumIcon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.songs_count = (TextView) convertView.findViewById(R.id.songs_count);
                    holder.album_layout = (RelativeLayout) convertView.findViewById(R.id.album_layout);
                    holder.album_next = (ImageView) convertView.findViewById(R.id.next);
                    holder.towhomedome.setText(item.getContent_info().getTitle());
                    BitmapUtils.loadImage(item.getContent_info().getThumbnail(), R.drawable.ic_albums, holder.albumIcon);
                    convertView.setTag(holder);
                    // songsCount must parse as an integer. Otherwise the exception is caught and
                    // the empty placeholder row is returned. Only counts above 1 are plural: "3 Songs",
                    // "1 Song", "0 Song".
                    if (Integer.parseInt(item.getSongsCount()) > 1) {
                        holder.songs_count.setText(item.getSongsCount() + " Songs");
                    } else {
                        holder.songs_count.setText(item.getSongsCount() + " Song");
                    }

                    // Album rows use the same 20-character cap and "..." suffix as song rows.
                    String fullname = item.getFirst_name() + " " + item.getLast_name();
                    if (fullname.length() > 20) {
                        fullname = fullname.substring(0, 20) + "...";
                    }

                    holder.whatdone.setText(NewsFeed.getSubTypeText(item.getSub_type(), item.getType()));
                    BitmapUtils.loadImage(item.getContent_info().getProfile_pic(), R.drawable.placeholder_artist, holder.icon);
                    holder.username.setText(Html.fromHtml(fullname.trim()));
                    if (TextUtils.isEmpty(item.getContent_info().getTitle())) {
                        holder.title.setText("Garrorio");
                    } else
                        holder.title.setText(item.getContent_info().getTitle());

                    // The icon and the whole album layout both open the same album listing through
                    // openAlbumDetails.
                    holder.albumIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAlbumDetails(item);
                        }
                    });

                    holder.album_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAlbumDetails(item);
                        }
                    });

                } else if ("playlist".equalsIgnoreCase(item.getType())) {
                    RadioPlaylist playList = new RadioPlaylist();
                    holder.playListLayout = (RelativeLayout) convertView.findViewById(R.id.playListLayout);
                    playList.setId(item.getContent_info().getId());
                    playList.setCover(item.getContent_info().getCover());
                    playList.setTitle(item.getContent_info().getTitle());
                    playList.setDescription(item.getContent_info().getDescription());
                    playList.setDeepLink(item.getContent_info().getDeepLink());
                    playList.setShareUrl(item.getContent_info().getShareUrl());

                    holder.playlist_songs_count = (TextView) convertView.findViewById(R.id.playlist_songs_count);
                    holder.next = (ImageView) convertView.findViewById(R.id.next);
                    holder.playlist_title = (TextView) convertView.findViewById(R.id.playlist_title);
                    // Names on playlist, fanpage and profile rows are set as plain text, with no
                    // length cap and no HTML parsing.
                    String fullname = item.getFirst_name() + " " + item.getLast_name();
                    holder.username.setText(fullname);

                    holder.whatdone.setText(NewsFeed.getSubTypeText(item.getSub_type(), item.getType()));
                    holder.playlist_title.setText(item.getContent_info().getTitle());
                    // The count is concatenated as returned, with a fixed " Songs" suffix and no
                    // integer parsing, so this line does not throw on a non-numeric count.
                    holder.playlist_songs_count.setText(item.getContent_info().getSongsCount() + " Songs");
                    holder.towhomedome.setText(item.getContent_info().getTitle());
                    // Playlist rows use the cover, not a profile picture, for the icon.
                    BitmapUtils.loadImage(item.getContent_info().getCover(), R.drawable.placeholder_artist, holder.icon);

                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The icon and the playlist layout both open the audio playlist
                            // listing keyed by content_info's id.
                            Utils.transactFragment(true, R.id.container, ContentListingFragment.newInstance(item.getContent_info().getId(), "Audio", "playlist"), "CONTENT_PLAYLIST_AUDIO");
                        }
                    });
                    holder.playListLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.transactFragment(true, R.id.container, ContentListingFragment.newInstance(item.getContent_info().getId(), "Audio", "playlist"), "CONTENT_PLAYLIST_AUDIO");
                        }
                    });

                } else if ("fanpage".equalsIgnoreCase(item.getType())) {
                    holder.next = (ImageView) convertView.findViewById(R.id.next);
                    holder.fanPageLayout = (RelativeLayout) convertView.findViewById(R.id.fanPageLayout);
                    holder.artist_bio = (TextView) convertView.findViewById(R.id.artist_bio);

                    String fullname = item.getFirst_name() + " " + item.getLast_name();
                    holder.username.setText(fullname);
                    holder.towhomedome.setText(item.getContent_info().getTitle());
                    holder.whatdone.setText(NewsFeed.getSubTypeText(item.getSub_type(), item.getType()));
                    BitmapUtils.loadImage(item.getContent_info().getProfile_pic(), R.drawable.placeholder_artist, holder.icon);
                    if (TextUtils.isEmpty(item.getContent_info().getTitle())) {
                        holder.title.setText("Garrorio");
                    } else {
                        holder.title.setText(item.getContent_info().getTitle());
                    }

                    // The literal string "null" is treated like an empty description and shows the
                    // default greeting, while a null description throws and yields the placeholder
                    // row. Only a real description gets Utils.readMoreDescription, called with the
                    // content id, the text and 10.
                    if (item.getContent_info().getDescription().equals("") || item.getContent_info().getDescription().equals("null")) {
                        holder.artist_bio.setText("Hello I am on Garrorio.");
                    } else {
                        holder.artist_bio.setText(item.getContent_info().getDescription());
                        Utils.readMoreDescription(holder.artist_bio, item.getContent_info().getId(), item.getContent_info().getDescription(), 10);

                    }

                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The icon and the fan-page layout both open the fan page for
                            // content_info's id.
                            Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getContent_info().getId()), "ARTIST_PAGE");
                        }
                    });
                    holder.fanPageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getContent_info().getId()), "ARTIST_PAGE");
                        }
                    });

                } else if ("profile".equalsIgnoreCase(item.getType()) || "profile_pic".equalsIgnoreCase(item.getType()) || "status".equalsIgnoreCase(item.getType())) {
                    holder.next = (ImageView) convertView.findViewById(R.id.next);
                    holder.user_title = (TextView) convertView.findViewById(R.id.user_title);
                    holder.userStatus = (TextView) convertView.findViewById(R.id.status);
                    holder.profile_layout = (RelativeLayout) convertView.findViewById(R.id.profile_layout);
                    String fullname = item.getFirst_name() + " " + item.getLast_name();
                    // On a "profile" row, username shows the entry's own name, while user_title
                    // and towhomedome show the name taken from content_info.
                    if ("profile".equalsIgnoreCase(item.getType())) {
                        String contentName = item.getContent_info().getFirst_name() + " " + item.getContent_info().getLast_name();
                        holder.username.setText(fullname);
                        holder.user_title.setText(contentName);
                        holder.towhomedome.setText(contentName);
                        holder.whatdone.setText(NewsFeed.getSubTypeText(item.getSub_type(), item.getType()));
                        BitmapUtils.loadImage(item.getContent_info().getProfile_pic(), R.drawable.placeholder_artist, holder.icon);
                        // Only "" falls back to the greeting here. The string "null" is shown as
                        // it is, and a null bio throws and yields the placeholder.
                        if (item.getContent_info().getArtistBio().equals("")) {
                            holder.userStatus.setText("Hello I am on Garrorio.");
                        } else {
                            holder.userStatus.setText(item.getContent_info().getArtistBio());
                        }

                        holder.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the profile for content_info's userid, which is not
                                // necessarily the same as the entry's userid.
                                Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getContent_info().getUserid()), "USER_PROFILE");
                            }
                        });
                        holder.profile_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getContent_info().getUserid()), "USER_PROFILE");
                            }
                        });
                    } else {
                        // For profile_pic and status rows, the entry's own name fills both name
                        // fields and towhomedome is cleared. The picture and status come from
                        // getUserInfo, which must be non-null or the row becomes the placeholder.
                        holder.username.setText(fullname);
                        holder.user_title.setText(fullname);
                        holder.towhomedome.setText("");
                        if ("profile_pic".equalsIgnoreCase(item.getType())) {
                            // A profile_pic row gets a fixed label instead of the getSubTypeText
                            // result.
                            holder.whatdone.setText("changed profile picture");
                        } else {
                            holder.whatdone.setText(NewsFeed.getSubTypeText(item.getSub_type(), item.getType()));
                        }
                        BitmapUtils.loadImage(item.getUserInfo().getProfile_pic(), R.drawable.placeholder_artist, holder.icon);
                        if (item.getUserInfo().getStatus().equals("") || item.getUserInfo().getStatus().equals("null")) {
                            holder.userStatus.setText("Hello I am on Garrorio.");
                        } else {
                            holder.userStatus.setText(item.getUserInfo().getStatus());
                        }

                        holder.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // These rows open the profile for the entry's own userid.
                                Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getUserid()), "USER_PROFILE");
                            }
                        });
                        holder.profile_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getUserid()), "USER_PROFILE");
                            }
                        });
                    }
                }

                // Steps shared by every non-dedicated type begin here, starting with the poster's
                // rounded avatar from the entry's profile_pic.
                BitmapUtils.loadRoundedImage(item.getProfile_pic(), R.drawable.member_placeholder, holder.iv_user_profile);

                holder.date.setText(item.getDate());
                holder.time.setText(item.getTime());

                if (!TextUtils.isEmpty(item.getContent_info().getThumbnail())) {
                    // The placeholder is chosen by type: video gets placeholder_video, album gets
                    // placeholder_album, and every other type gets placeholder_music.
                    int placeholder = 0;
                    if ("video".equalsIgnoreCase(item.getType())) {
                        placeholder = R.drawable.placeholder_video;
                    } else if ("album".equalsIgnoreCase(item.getType())) {
                        placeholder = R.drawable.placeholder_album;
                    } else {
                        placeholder = R.drawable.placeholder_music;
                    }

                    // A thumbnail containing "css/" is never loaded, and the row shows only the
                    // placeholder.
                    if (!item.getContent_info().getThumbnail().contains("css/")) {
                        if (URLUtil.isHttpUrl(item.getContent_info().getThumbnail()) || URLUtil.isHttpsUrl(item.getContent_info().getThumbnail())) {

                            // Prefer a thumbnail already stored for offline use
                            String filePath = Utils.getOfflineStreamFile("thumb", item.getContent_info());
                            if (!TextUtils.isEmpty(filePath) && Utils.isFileExists(filePath)) {
                                // Writing the local path back into content_info means a later bind
                                // of this entry sees a non-http value and goes straight to the
                                // local-file branch. For example, an https thumbnail with a stored
                                // offline copy becomes that file's path, so the offline lookup
                                // runs only once per entry.
                                item.getContent_info().setThumbnail(filePath);
                                BitmapUtils.loadImage(new File(filePath), placeholder, holder.icon);
                            } else {
                                BitmapUtils.loadImage(item.getContent_info().getThumbnail(), placeholder, holder.icon);
                            }

                        } else {
                            // Any value that is neither http nor https is treated as a local file
                            // path, including one written back above.
                            BitmapUtils.loadImage(new File(item.getContent_info().getThumbnail()), placeholder, holder.icon);
                        }
                    } else {
                        holder.icon.setImageResource(placeholder);
                    }
                }
                // The like and comments handlers use the Gson copy made before the type branches.
                // They are null-checked because not every layout has these containers.
                if (holder.like_layout != null) {
                    holder.like_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.transactFragment(true, R.id.container, LikedListFragment.newInstance(content.getType(), content.getId(), content.getLikes()), "LIKERS");
                        }
                    });
                }

                if (holder.comments_layout != null) {

                    holder.comments_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Applies the same guest rule as the dedication path, with the player
                            // hidden first.
                            PlayerUtils.getInstance().hidePlayer();
                            if (Utils.isGuestUser()) {
                                Utils.startLoginActivity(false);
                                return;
                            }
                            Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(content), "CONTENT_DETAIL");
                        }
                    });
                }

                final ViewHolder rowHolder = holder;
                // A tap on the whole row acts only for song, ringtone, video and album. Playlist,
                // fanpage and profile rows rely on their own inner handlers instead.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("song".equalsIgnoreCase(item.getType()) || "ringtone".equalsIgnoreCase(item.getType())) {
                            PlayerUtils.getInstance().playSong(item.getContent_info());
                            rowHolder.iconCurrentPlaying.setVisibility(View.VISIBLE);
                        } else if ("video".equalsIgnoreCase(item.getType())) {
                            VideoUtils.getInstance().setCurrentVideo(item.getContent_info());
                            PlayerUtils.getInstance().playVideo(context, item.getContent_info());
                        } else if ("album".equalsIgnoreCase(item.getType())) {
                            openAlbumDetails(item);
                        }
                    }
                });
                // An entry with any sub_type opens the user profile; one with a null sub_type
                // opens the fan page, both using the entry's userid.
                holder.username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getSub_type() != null) {
                            Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getUserid()), "USER_PROFILE");
                        } else {
                            Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserid()), "ARTIST_PAGE");
                        }
                    }
                });
                // The avatar follows the same sub_type rule as the name.
                holder.iv_user_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getSub_type() != null) {
                            Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getUserid()), "USER_PROFILE");
                        } else {
                            Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserid()), "ARTIST_PAGE");
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure while binding is logged and the empty placeholder row is returned instead.
            e.printStackTrace();
            convertView = mLayoutInflater.inflate(R.layout.empty, null);
            convertView.setTag("EmptyLayout");
        }
        return convertView;
    }

    /**
     * Every album tap goes here, from the album row's icon, its layout and the row itself. The
     * listing is keyed by the entry's type_id, not by content_info's id.
     */
    private void openAlbumDetails(NewsFeed item) {
        Utils.transactFragment(true, R.id.container, ContentListingFragment.newInstance(item.getType_id(), "Audio", "album"), "CONTENT_ALBUM");
    }

    /**
     * Holds the child views found in one row so the binding code can set them. A field whose id is
     * missing from the row's layout stays null.
     */
    private class ViewHolder {
        TextView title;
        TextView artist;
        TextView date;
        TextView time;
        ImageView icon;

        TextView playlist_title;
        TextView playlist_songs_count;
        RelativeLayout playListLayout;

        ImageView playListIcon;
        TextView whatdone;
        TextView towhomedome;

        TextView artist_bio;
        TextView user_title;
        ImageView albumIcon;
        TextView name;
        TextView songs_count;
        RelativeLayout album_layout;
        ImageView album_next;

        RelativeLayout fanPageLayout;
        TextView userStatus;
        TextView status;
        ImageView profile_icon;
        RelativeLayout profile_layout;
        TextView like_count = null;
        TextView comment_count = null;
        ImageView next;
        ImageView iconCurrentPlaying;

        TextView username;
        ImageView iv_user_profile;
        LinearLayout comments_layout;
        RelativeLayout rl_options;
        ImageView iv_download;
        ImageView iv_menu;
        ImageView iv_comment;
        ImageView iv_like;
        ImageView fanPage_cover;
        TextView fanPage_title;

        /**
         * The entry type the row's layout was inflated for, compared case-insensitively near the
         * top of getView.
         */
        String type;
        LinearLayout like_layout;
        /**
         * Ad rows hide main_layout and fill the native ad container; non-ad rows make main_layout
         * visible again.
         */
        LinearLayout native_facebook_ad_thumbnail, main_layout;

    }

    /**
     * Maps an entry type to its row layout, inflated without a parent, and returns null for any
     * type not listed.
     */
    private View getView(String type) {
        View view = null;
        // Matching is case-sensitive, unlike the equalsIgnoreCase checks elsewhere. A type of
        // "Song" therefore gets no layout and becomes the placeholder, and a null type throws a
        // NullPointerException that getView(int) catches.
        switch (type) {
            case "song":
                view = mLayoutInflater.inflate(R.layout.lv_music_feed_item_layout, null);
                break;
            case "video":
                view = mLayoutInflater.inflate(R.layout.lv_video_feed_item_layout, null);
                break;
            case "album":
                view = mLayoutInflater.inflate(R.layout.lv_album_feed_item_layout, null);
                break;
            case "playlist":
                view = mLayoutInflater.inflate(R.layout.lv_playlist_feed_item_layout, null);
                break;
            case "fanpage":
                view = mLayoutInflater.inflate(R.layout.lv_fanpage_feed_item_layout, null);
                break;
            case "profile":
            case "profile_pic":
            case "status":
                // These three types share one layout; the binding code tells them apart by the
                // entry's type.
                view = mLayoutInflater.inflate(R.layout.lv_profile_feed_item_layout, null);
                break;

        }
        return view;
    }
}
