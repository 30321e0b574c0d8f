/*
 * Builds the right-hand menu from MoreOptionsModel items of three kinds: type 0 is a user pane,
 * type 1 a section header, and any other type an option row with a title and icon. getView
 * inflates a fresh view and ViewHolder on every call instead of reusing the recycled view, so a
 * row never keeps the layout of another kind. The user pane reads the current user from
 * AppController to show name, avatar, credits and an optional role page entry. Its taps send
 * guests to login and other users to profile, credits or role page screens, and goToOwnProfile is
 * shared by three of those taps.
 */
package com.garrorio.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.fragments.ReferFriendFragment;
import com.garrorio.android.models.MoreOptionsModel;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class RightMoreAdapter extends GarrorioBaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<MoreOptionsModel> arraylist;

    public RightMoreAdapter(Context context,
                            ArrayList<MoreOptionsModel> arraylist) {
        this.context = context;
        this.arraylist = arraylist;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return arraylist.size();
    }

    /**
     * Returns the model type itself, so callers need no cast.
     */
    @Override
    public MoreOptionsModel getItem(int position) {

        return arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Holds every view that any of the three row layouts may use. On each call only the fields of
     * the chosen layout are filled and the rest stay null, and the holder is never stored as a
     * tag.
     */
    public class ViewHolder {

        TextView optionTitle;
        ImageView optionImage;
        ImageView profile_pic;
        TextView txt_user_name, view_txt;
        TextView ttl_header;
        Button goPro;
        LinearLayout pro_lo;
        LinearLayout credits_layout;
        LinearLayout main_layout;
        TextView credits, PageTitle;
        LinearLayout myArtistLo;
        ImageView aMoreImg;

    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertview, ViewGroup arg2) {
        View v = convertview;
        ViewHolder holder;
        try {


            final MoreOptionsModel item = arraylist.get(position);
            // convertview is ignored and each row is rebuilt from scratch, which keeps the mixed
            // row kinds from being bound onto a view of the wrong layout.
            holder = new ViewHolder();

            if (item.getType() == 0) {
                v = inflater.inflate(R.layout.right_more_user_pane, null);

                holder.txt_user_name = v.findViewById(R.id.txt_user_name);
                holder.view_txt = v.findViewById(R.id.view_txt);

                holder.PageTitle = v.findViewById(R.id.PageTitle);
                holder.credits = v.findViewById(R.id.credits);
                holder.profile_pic = v.findViewById(R.id.profile_pic);
                holder.credits_layout = v.findViewById(R.id.credids_layout);
                holder.main_layout = v.findViewById(R.id.main_layout);
                holder.myArtistLo = v.findViewById(R.id.myArtistLo);
                holder.aMoreImg = v.findViewById(R.id.aMoreImg);

                // Guests still get the stored user's profile picture, but see "Login" and "Get
                // credits" in place of a name and a balance.
                if (Utils.isGuestUser()) {
                    BitmapUtils.loadRoundedImage(AppController.getInstance()
                                    .getUser().getProfile_pic(),
                            R.drawable.member_placeholder, holder.profile_pic);

                    holder.txt_user_name.setText("Login");
                    holder.credits.setText("Get credits");

                } else {


                    BitmapUtils.loadRoundedImage(AppController.getInstance()
                                    .getUser().getProfile_pic(),
                            R.drawable.member_placeholder, holder.profile_pic);

                    // The full name is the first and last names joined by one space, and a balance
                    // of 50 reads "50 credits".
                    holder.txt_user_name.setText(AppController.getInstance().getUser()
                            .getFirst_name()
                            + " "
                            + AppController.getInstance().getUser().getLast_name());
                    holder.credits.setText(AppController.getInstance().getUser()
                            .getCredits() + " credits");
                }
                // An empty or null role calls Utils.logout(true) and leaves the role entry as
                // inflated. For a signed-in user whose role is not "member", the title is "My "
                // plus the role passed through Utils.capitalizeFirstLetter plus " Page". Guests
                // and members have the role entry hidden.
                if (!TextUtils.isEmpty(AppController.getInstance().getUser().getRole())) {

                    if (!Utils.isGuestUser() && !AppController.getInstance().getUser().getRole().equalsIgnoreCase("member")) {
                        String role = AppController.getInstance().getUser()
                                .getRole();
                        holder.PageTitle.setText("My " + Utils.capitalizeFirstLetter(role) + " Page");
                    } else {
                        holder.myArtistLo.setVisibility(View.GONE);
                    }
                } else {
                    Utils.logout(true);
                }

                // The credits tap checks for a guest at click time, not at bind time, so it
                // follows the login state at the moment of the tap.
                holder.credits_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Utils.isGuestUser()) {
                            Utils.startLoginActivity(false);
                        } else {

                            Utils.transactFragment(true, R.id.container, ReferFriendFragment.newInstance(), "GET_FREE_CREDITS");
                            PlayerUtils.getInstance().hidePlayer();

                        }
                    }
                });

                // The pane, the avatar and the view text all route to goToOwnProfile, so these
                // three taps behave identically.
                holder.main_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToOwnProfile();
                    }

                });
                holder.profile_pic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToOwnProfile();
                    }

                });
                holder.view_txt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        {
                            goToOwnProfile();
                        }

                    }
                });
                // Guests are sent to login. Other users open their own user page details, and the
                // player is hidden.
                holder.myArtistLo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (Utils.isGuestUser()) {
                            Utils.startLoginActivity(false);
                        } else {
                            Utils.openUserPageDetails(AppController.getInstance().getUser());
                            PlayerUtils.getInstance().hidePlayer();
                        }

                    }
                });

            } else {

                if (item.getType() == 1) {
                    v = inflater.inflate(R.layout.list_header_item, null);

                    holder.ttl_header = v
                            .findViewById(R.id.ttl_header);

                    holder.ttl_header.setText(item.getTitle());

                } else {
                    v = inflater.inflate(R.layout.more_big_list_item, null);

                    holder.optionTitle = v.findViewById(R.id.moreTitle);
                    holder.optionImage = v.findViewById(R.id.moreImg);


                    holder.optionTitle.setText(item.getTitle());

                    // The model's image value is used directly as a drawable resource id.
                    holder.optionImage.setImageResource(item.getImage());
                }
            }

            // ttl_header is set only for header rows, so this centring takes effect only when the
            // last item has type 1. For any other type, the null access is caught below after the
            // row is already bound.
            if (position == arraylist.size() - 1) {
                holder.ttl_header.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);
            }

        } catch (Exception e) {
            // A failure is only printed. If it happened before inflation, v is still the view
            // passed in, which may be null.
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Guests are sent to login. Others open the profile screen for the current user id under the
     * tag MY_PROFILE, with the player hidden.
     */
    public void goToOwnProfile() {
        if (Utils.isGuestUser()) {
            Utils.startLoginActivity(false);
        } else {
            Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(AppController.getInstance()
                    .getUser().getUserid()), "MY_PROFILE");
            PlayerUtils.getInstance().hidePlayer();
        }
    }
}
