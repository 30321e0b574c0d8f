/*
 * Binds Comment entries to rows showing the commenter's picture and name, the date, a like count,
 * a like icon and the comment text. The text is formatted, converted for emoticons and shortened
 * through Utils.addReadMoreComments into an EmojiconTextView. The like button sends the comment to
 * NetworkUtils.rateComment, and the picture opens the commenter's profile. The add methods change
 * the same list the adapter reads, without refreshing the view themselves.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.models.Comment;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class CommentsAdapter extends GarrorioBaseAdapter {
    private final Context context;

    /**
     * Held by reference, so the add methods and the caller change the same list that getView and
     * getCount read.
     */
    private final ArrayList<Comment> values;
    LayoutInflater mLayoutInflater;

    public CommentsAdapter(Context context, ArrayList<Comment> values) {
        this.context = context;
        this.values = values;

        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Appends at the end; nothing here asks the list view to redraw.
     */
    public void add(Comment comment){
        values.add(comment);
    }
    /**
     * Inserts at the given index and shifts later comments up by one. ArrayList throws
     * IndexOutOfBoundsException if position is below 0 or above the current size.
     */
    public void add(int position,Comment comment){
        values.add(position, comment);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        try {

            ViewHolder viewHolder = null;

            final Comment item = values.get(position);

            // Only a new row looks up its children; the holder is stored as the tag so a recycled
            // row reuses it.
            if (rowView == null) {
                rowView = mLayoutInflater.inflate(
                        R.layout.lv_comment_item_layout, null);

                viewHolder = new ViewHolder();
                viewHolder.iv_user_profile = (ImageView) rowView.findViewById(R.id.iv_user_profile);

                viewHolder.username = (TextView) rowView.findViewById(R.id.commenter_name);
                viewHolder.date = (TextView) rowView.findViewById(R.id.date);
                viewHolder.comment = (EmojiconTextView) rowView.findViewById(R.id.comment);
                viewHolder.btn_likes_count = (TextView) rowView.findViewById(R.id.btn_likes_count);
                viewHolder.btn_like = (Button) rowView.findViewById(R.id.btn_like);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            // The names pass through Html.fromHtml so HTML entities in them render; a null name
            // part is joined as the text "null".
            viewHolder.username.setText(Html.fromHtml(item.getFirst_name() + " " + item.getLast_name()));
            viewHolder.date.setText(item.getDate());
            viewHolder.btn_likes_count.setText(item.getLikes());

            // formatMessage runs first and parseStringForEmoticon works on its output.
            String mCommentString = Utils.parseStringForEmoticon(Utils.formatMessage(item.getComment()));

            String commenterName = item.getFirst_name() + " " + item.getLast_name();

            // For "Ann" "Lee" the heading passed is "Ann Lee's Comment", together with the
            // prepared text and the number 28.
            Utils.addReadMoreComments(viewHolder.comment, commenterName + "'s Comment", mCommentString, 28);

            // A null or empty picture skips loading and shows the placeholder.
            if (!TextUtils.isEmpty(item.getProfile_pic())) {
                BitmapUtils.loadRoundedImage(item.getProfile_pic(),
                        R.drawable.member_placeholder, viewHolder.iv_user_profile);
            } else {
                viewHolder.iv_user_profile.setImageResource(R.drawable.member_placeholder);
            }

            // A liked value of "0" shows ic_like1, and any other non-null value shows ic_victory.
            // A null value sets nothing, so a recycled row keeps its earlier icon.
            if (item.getLiked() != null) {
                if ("0".equalsIgnoreCase(item.getLiked())) {
                    viewHolder.btn_like
                            .setBackgroundResource(R.drawable.ic_like1);
                } else {
                    viewHolder.btn_like
                            .setBackgroundResource(R.drawable.ic_victory);
                }
            }

            // Set again on every bind so the listener acts on this row's current comment, not on
            // the one the recycled row showed before.
            viewHolder.btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    NetworkUtils.getInstance().rateComment(item);

                }
            });

            // Opens ProfileFragment for the commenter's user id under tag "USER_PROFILE".
            viewHolder.iv_user_profile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Utils.transactFragment(true, R.id.container,
                            ProfileFragment.newInstance(item.getUser_id()),
                            "USER_PROFILE");

                }
            });

        } catch (Exception e) {
            // The exception is only printed, and the row is returned as far as it was bound.
            e.printStackTrace();
        }
        return rowView;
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
     * Caches the child views of one comment row; getView fills every field except btn_delete.
     */
    private class ViewHolder {
        ImageView iv_user_profile;

        TextView username;

        TextView date;

        EmojiconTextView comment;
        TextView btn_likes_count;

        Button btn_like, btn_delete;

    }
}
