/*
 * Binds a list of User records to rows that show either a member (avatar, name and subtitle) or a
 * fan page such as an artist (cover, title and follower count), and can also show native ad rows.
 * The constructor chosen sets the mode: cameFrom changes the member subtitle or turns rows into
 * links to a conversation, and a JSON Content turns the follow button into a dedicate button.
 * getView picks the layout from the item's type and reuses a recycled row only when its holder was
 * built for that same type. It then binds text, images, visibility and click handlers, resetting
 * each on every bind because rows are recycled. Follow, dedicate and invite actions go to
 * NetworkUtils or to an SMS intent.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.fragments.ConversationFragment;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class UsersAdapter extends GarrorioBaseAdapter {
    /**
     * The caller's list is kept as passed, not copied, so add and removeAll change that same list.
     */
    private final ArrayList<User> values;
    private final Context context;
    Boolean bShowDedicate;
    UsersAdapter mInstance;
    LayoutInflater mLayoutInflater;
    /**
     * Value 100 hides the follow button and makes rows open a conversation. Value 200 shows
     * distance as the member subtitle. Any other value, including the default 0 left by the first
     * and third constructors, uses the normal follow layout.
     */
    int cameFrom;
    /**
     * When this is non-null, member rows show "Dedicate" instead of follow, and the button sends
     * this content through NetworkUtils.dedicate.
     */
    Content mDedicatedContent;

    public UsersAdapter(Context context, ArrayList<User> list) {
        this.context = context;
        values = list;
        mDedicatedContent = null;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInstance = this;
    }

    public UsersAdapter(Context context, ArrayList<User> list, int mCameFrom) {
        this.context = context;
        values = list;
        mDedicatedContent = null;
        cameFrom = mCameFrom;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInstance = this;
    }

    public UsersAdapter(Context context, ArrayList<User> list, String json) {
        this.context = context;
        values = list;
        try {
            // If the JSON cannot be parsed, the error is logged and mDedicatedContent stays null,
            // so the buttons fall back to follow and unfollow.
            mDedicatedContent = new Gson().fromJson(json, Content.class);
        } catch (Exception e) {
            e.printStackTrace();
            mDedicatedContent = null;
        }
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInstance = this;
    }

    public void add(User user) {
        // Appends without calling notifyDataSetChanged, so the caller must notify before the new
        // row is shown.
        values.add(user);
    }

    public void removeAll() {
        values.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps a type to a layout: "member" gets the user row, and any other non-null type gets the
     * artist row. A null type gives null, which getView turns into an empty row.
     */
    private View getView(String type) {
        if (type == null) {
            return null;
        }
        View convertView;
        switch (type) {
            case "member":
                convertView = mLayoutInflater.inflate(R.layout.lv_user_item_layout, null);
                break;

            default:
                convertView = mLayoutInflater.inflate(R.layout.lv_artist_item_layout, null);
                break;
        }
        return convertView;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup arg2) {
        ViewHolder holder = null;
        try {
            final User item = values.get(position);

            // A missing type is written back to the item itself as "member", so later binds of the
            // same item see the member type.
            if (item.getType() == null)
                item.setType("member");

            if (null == rowView) {
                rowView = getView(item.getType());
                if (rowView == null) {
                    rowView = mLayoutInflater.inflate(R.layout.empty, null);
                    // The String tag marks an empty row. The branch below checks for it before the
                    // tag is cast to ViewHolder, a cast that would fail on a String.
                    rowView.setTag("EmptyLayout");
                    return rowView;
                }
            } else if ("EmptyLayout".equals(rowView.getTag())) {
                rowView = getView(item.getType());
                if (rowView == null) {
                    rowView = mLayoutInflater.inflate(R.layout.empty, null);
                    rowView.setTag("EmptyLayout");
                    return rowView;
                }
            } else {
                // Otherwise the recycled row's tag is a ViewHolder. A holder built for another
                // type, such as a member row reused for an artist, causes a new layout to be
                // inflated, and the holder is discarded so it is rebuilt below.
                holder = (ViewHolder) rowView.getTag();
                // Verify if there is need to inflate another layout
                if (holder != null && holder.type != null && !holder.type.equalsIgnoreCase(item.getType())) {
                    rowView = getView(item.getType());
                    holder = null;
                    if (rowView == null) {
                        rowView = mLayoutInflater.inflate(R.layout.empty, null);
                        rowView.setTag("EmptyLayout");
                        return rowView;
                    }
                }
            }

            if (null == holder) {
                // configure view holder
                holder = new ViewHolder();
                holder.userView = (ViewGroup) rowView.findViewById(R.id.user_layout);
                holder.icon = (ImageView) rowView.findViewById(R.id.icon);
                holder.followersCount = (TextView) rowView.findViewById(R.id.followers);
                holder.cover = (ImageView) rowView.findViewById(R.id.cover);
                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
                holder.iv_follow = (Button) rowView.findViewById(R.id.iv_follow);
                // This visibility is set again later in the bind, so it lasts only when an ad row
                // returns early.
                if (cameFrom == 100) {
                    holder.iv_follow.setVisibility(View.GONE);
                } else {
                    holder.iv_follow.setVisibility(View.VISIBLE);
                }
                holder.iv_dedicate = (Button) rowView.findViewById(R.id.iv_dedicate);
                holder.bannerAdViewContainer = (LinearLayout) rowView.findViewById(R.id.adBannerContentContainer);
                // The holder records the type it was built for, which the reuse check above
                // compares against.
                holder.type = item.getType();
                rowView.setTag(holder);
            }

            if (holder.userView != null) {
                holder.userView.setVisibility(View.VISIBLE);
            }

            // The user view is shown and the ad container hidden on every bind, so a row last used
            // for an ad shows no leftover ad.
            if (holder.bannerAdViewContainer != null) {
                holder.bannerAdViewContainer.setVisibility(View.GONE);
            }

            // Ad rows clear any click listener left from a previous bind, hide the user view and
            // hand the banner container to AdUtils. None of the user binding below runs for them.
            if (item.isAd() == 1) {
                rowView.setOnClickListener(null);
                if (holder.userView != null) {
                    holder.userView.setVisibility(View.GONE);
                }

                AdUtils.getInstance().initAdmobCustomNativeAd(null, null, holder.bannerAdViewContainer);
                return rowView;
            }

            if ("member".equalsIgnoreCase(item.getType())) {
                // The name goes through Html.fromHtml, so entities or tags in the first or last
                // name are rendered rather than shown raw.
                holder.title.setText(Html.fromHtml(item.getFirst_name() + " " + item.getLast_name()));

                if (cameFrom == 200) {
                    holder.subtitle.setText(item.getDistance());
                } else {
                    // In other modes the subtitle shows the recently played text, prefixed with
                    // "Played " unless the user is an invite entry. It is blank when that text is
                    // empty or the user id is "27".
                    if (!TextUtils.isEmpty(item.getRecentPlayed()) && !"27".equals(item.getUserid())) {
                        if (!item.isInviteUser()) {
                            holder.subtitle.setText("Played " + item.getRecentPlayed().trim());
                        } else {
                            holder.subtitle.setText(item.getRecentPlayed().trim());
                        }
                    } else {
                        holder.subtitle.setText("");
                    }
                }
            } else {
                // Fan pages use userTitle when it is present and otherwise the fanpage title. In
                // both branches an empty follower count clears the text, so a recycled row does
                // not keep an old count.
                if (!TextUtils.isEmpty(item.getUserTitle())) {
                    holder.title.setText(item.getUserTitle());
                    if (!TextUtils.isEmpty(item.getFollowersCount())) {
                        holder.followersCount.setText(item.getFollowersCount() + " Followers");
                    } else {
                        holder.followersCount.setText("");
                    }
                } else {
                    holder.title.setText(item.getFanpagetitle());
                    // The count text is set on every bind, and cleared when the count is empty
                    // or null.
                    holder.followersCount.setText(TextUtils.isEmpty(item.getFollowersCount()) ? "" : item.getFollowersCount() + " Followers");
                }
            }

            if ("member".equalsIgnoreCase(item.getType())) {
                holder.cover.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                // Subtitle visibility is derived from the text set above, so it must come after
                // that text is set. An empty subtitle is removed from the layout.
                holder.subtitle.setVisibility(holder.subtitle.getText().length() != 0 ? View.VISIBLE : View.GONE);
                // A profile_pic path containing "default-profile", or a null one, shows the local
                // placeholder instead of loading the URL.
                if (item.getProfile_pic() == null || item.getProfile_pic().contains("default-profile")) {
                    BitmapUtils.loadRoundedImage(R.drawable.member_placeholder, R.drawable.member_placeholder, holder.icon);
                } else {
                    BitmapUtils.loadRoundedImage(item.getProfile_pic(), R.drawable.member_placeholder, holder.icon);
                }
            } else {
                // in case of artist profile view
                holder.cover.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                holder.subtitle.setVisibility(View.GONE);
                // Non-member rows use the cover image. A null path, or one containing
                // "default-cover", sets the local artist placeholder directly.
                if (item.getProfile_pic() == null || item.getProfile_pic().contains("default-cover")) {
                    holder.cover.setImageResource(R.drawable.placeholder_artist);
                } else {
                    BitmapUtils.loadImage(item.getProfile_pic(), R.drawable.placeholder_artist, holder.cover);
                }
            }

            if (cameFrom == 100) {
                // Only the id, picture and names are copied into a new User for the conversation
                // screen.
                final User user = new User();
                user.setUserid(item.getUserid());
                user.setProfile_pic(item.getProfile_pic());
                user.setFirst_name(item.getFirst_name());
                user.setLast_name(item.getLast_name());
                holder.iv_follow.setVisibility(View.GONE);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.transactFragment(true, R.id.container, ConversationFragment.newInstance(user), "CONVERSATION");
                    }
                });
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.transactFragment(true, R.id.container, ConversationFragment.newInstance(user), "CONVERSATION");

                    }
                });
                // Mode 100 returns here, so the follow button stays hidden and the page, follow
                // and invite handlers below are not set on this bind.
                return rowView;
            } else {
                holder.iv_follow.setVisibility(View.VISIBLE);
            }

            // Cover, icon and title all open the user page, except for invite entries, where taps
            // do nothing.
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isInviteUser())
                        Utils.openUserPageDetails(item);
                }
            });

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isInviteUser())
                        Utils.openUserPageDetails(item);
                }
            });

            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isInviteUser())
                        Utils.openUserPageDetails(item);
                }
            });

            if (!item.isInviteUser()) {
                // Every bind sets both the background and the text, because a recycled button may
                // still show another row's state.
                holder.iv_follow.setBackground(context.getResources().getDrawable(R.drawable.round_corner_button_blue));

                // Dedicated content takes precedence over follow state. A null follow flag
                // shows "Follow".
                if (mDedicatedContent != null) {
                    holder.iv_follow.setText("Dedicate");
                } else {
                    if ("1".equalsIgnoreCase(item.getIsAlreadyFollowed())) {
                        holder.iv_follow.setText("Unfollow");
                    } else {
                        holder.iv_follow.setText("Follow");
                    }
                }
            } else {
                holder.iv_follow.setBackground(context.getResources().getDrawable(R.drawable.round_corner_button_blue));
                holder.iv_follow.setText("Invite");
            }

            // For members, the button is hidden on the signed-in user's own row, compared by id in
            // any letter case, and on the row for id "27". A null id keeps the button visible.
            if ("member".equalsIgnoreCase(item.getType())) {
                if (item.getUserid() != null && item.getUserid().equalsIgnoreCase(AppController.getInstance()
                        .getUser().getUserid())) {
                    holder.iv_follow.setVisibility(View.GONE);
                } else if ("27".equals(item.getUserid())) {
                    holder.iv_follow.setVisibility(View.GONE);
                } else {
                    holder.iv_follow.setVisibility(View.VISIBLE);
                }
            } else {
                // Hide the follow button on the user's own page
                if (item.getHisOwn() != null && !"0".equalsIgnoreCase(item.getHisOwn())) {
                    holder.iv_follow.setVisibility(View.GONE);
                } else {
                    holder.iv_follow.setVisibility(View.VISIBLE);
                }
            }

            // The anonymous listener needs an effectively final reference, and holder is
            // reassigned above, so it is copied here.
            final ViewHolder finalViewHolder = holder;
            holder.iv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guests are sent to login first. Members are followed or unfollowed, or
                    // receive the dedicated content when there is one. Fan pages are followed or
                    // unfollowed through their own call, with the button passed along to
                    // NetworkUtils.
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                    } else if (!item.isInviteUser()) {
                        if ("member".equalsIgnoreCase(item.getType())) {
                            if (mDedicatedContent != null) {
                                NetworkUtils.getInstance().dedicate(item.getUserid(), mDedicatedContent);
                            } else {
                                NetworkUtils.getInstance().followUnFollowUserProfile(item, null, finalViewHolder.iv_follow);
                            }
                        } else {
                            NetworkUtils.getInstance().followUnFollowFanPage(item, null, finalViewHolder.iv_follow);
                        }
                    } else {
                        // Invite entries open the SMS app, addressed to the item's email field,
                        // with the invite message as the body.
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        sendIntent.putExtra("address", item.getEmail());
                        sendIntent.putExtra("sms_body", item.getInvite_message());
                        context.startActivity(sendIntent);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding is logged, and the row is returned in whatever state it
            // reached.
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * One holder per inflated row, stored as its tag. type ties it to the layout it was built
     * from. userView and the ad container are null-checked before use, since findViewById gives
     * null when a layout lacks them.
     */
    private class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView followersCount;
        ImageView icon;
        ImageView cover;
        Button iv_follow;
        Button iv_dedicate;
        ViewGroup userView = null;
        LinearLayout bannerAdViewContainer = null;
        String type;
    }
}
