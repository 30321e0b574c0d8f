/*
 * Binds a list of Notification objects to notification rows, and shows entries flagged as ads as
 * native ad slots instead. getView inflates a row once, finds its child views into a ViewHolder
 * kept as the view's tag, and reuses that holder when the list passes back a recycled view. For an
 * ordinary row it writes a shortened notifier name, a composed message and the elapsed-time text,
 * and loads a rounded avatar. Tapping the avatar opens a profile or a fan page, chosen by the
 * notification type.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.fragments.FanPageFragment;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.models.Notification;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class NotificationsAdapter extends GarrorioBaseAdapter {

    private final Context context;
    /**
     * The adapter reads this list directly, so the positions given to getView and getItem index
     * straight into it.
     */
    private final ArrayList<Notification> values;
    LayoutInflater mLayoutInflater;

    public NotificationsAdapter(Context context,
                                ArrayList<Notification> values) {
        this.context = context;
        this.values = values;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return values.size();
    }

    @Override
    public Object getItem(int arg0) {

        return values.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the row id, so an id follows the slot and not the notification
        // once the list changes.
        return arg0;
    }


    /**
     * Caches a row's child views at inflation so that binding a recycled row needs no repeated
     * findViewById lookups.
     */
    private static class ViewHolder {
        private ImageView iv_user_profile;
        private TextView name;
        private TextView message;
        private TextView activity;
        private TextView time_ago;
        private LinearLayout main_layout;
        private LinearLayout native_facebook_ad_layout;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup arg2) {
        View v = convertview;
        ViewHolder viewHolder;
        try {
            final Notification item = values.get(position);
            if (convertview == null) {

                viewHolder = new ViewHolder();
                // Inflating with a null parent means the XML root's layout parameters are not
                // applied to the row.
                v = mLayoutInflater.inflate(
                        R.layout.lv_notification_item_layout, null);


                viewHolder.iv_user_profile = v.findViewById(R.id.iv_user_profile);
                viewHolder.name = v.findViewById(R.id.name);
                // The message text is written into the view whose id is activity.
                viewHolder.message = v.findViewById(R.id.activity);
                viewHolder.time_ago = v.findViewById(R.id.time_ago);
                viewHolder.main_layout = v.findViewById(R.id.main_layout);
                viewHolder.native_facebook_ad_layout = v.findViewById(R.id.native_facebook_ad_layout);

                v.setTag(viewHolder);

            } else {
                v = convertview;
                viewHolder = (ViewHolder) convertview.getTag();
            }

            // An isAd value of 1 marks an ad entry. The content layout is hidden, AdUtils fills
            // the ad layout, and the method returns before any notification fields are read.
            if (item.getIsAd() == 1) {
                if (viewHolder.main_layout != null)
                    viewHolder.main_layout.setVisibility(View.GONE);

                if (viewHolder.native_facebook_ad_layout != null)
                    AdUtils.getInstance().initNativeFbAd(viewHolder.native_facebook_ad_layout, 1);

                return v;
            } else {
                // Both visibilities are reset on every ordinary bind because a recycled view may
                // last have shown an ad.
                viewHolder.native_facebook_ad_layout.setVisibility(View.GONE);
                viewHolder.main_layout.setVisibility(View.VISIBLE);

                String userNameString = item.getUser_notifier();

                // A name longer than 20 characters is cut to its first 20 plus "...", so a
                // 25-character name becomes 23 characters and a 20-character name stays whole. The
                // trim afterwards strips edge whitespace from either form.
                userNameString = userNameString.length() > 20 ? userNameString
                        .substring(0, 20) + "..." : userNameString;

                userNameString = userNameString.trim();

                viewHolder.name.setText(userNameString);
                // For the "dedicate" sub-type, a non-empty content title is appended after a
                // space. With message "A", type "B" and title "C" the text is "AB C"; with an
                // empty title it is "AB".
                if ("dedicate".equalsIgnoreCase(item.getSub_type())) {
                    String title = item.getContent().getTitle();
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                    } else {
                        title = " " + title;
                    }
                    viewHolder.message.setText(item.getMessage() + item.getType() + title);
                } else {
                    viewHolder.message.setText(item.getMessage() + item.getType());
                }
                viewHolder.time_ago.setText(item.getTime_ago());

                BitmapUtils.loadRoundedImage(item.getProfile_pic(), R.drawable.member_placeholder,
                        viewHolder.iv_user_profile);

                // A new listener is set on every bind so a recycled avatar opens this row's item
                // and not an earlier one. Both branches pass the same user id. Any notification
                // type other than "profile" or "fanpage" leaves the tap doing nothing.
                viewHolder.iv_user_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.getNotification_type()
                                .equalsIgnoreCase("profile")) {
                            Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getUserid()), "USER_PROFILE");
                        } else if (item.getNotification_type()
                                .equalsIgnoreCase("fanpage")) {
                            Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserid()), "ARTIST_PAGE");

                        }
                    }
                });

            }

        } catch (Exception e) {
            // A failure while binding is only printed, and whatever v holds at that point is still
            // returned to the list.
            e.printStackTrace();
        }

        return v;
    }

}
