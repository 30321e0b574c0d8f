/*
 * Supplies the pages of a ViewPager carousel from a list of Slider items. Each page is inflated,
 * bound and added to the container in instantiateItem. The page view itself is returned as the
 * page key, which is why isViewFromObject compares by identity and destroyItem removes that same
 * object. Tapping a page opens an event detail screen for event images; for other pages it opens
 * an external link through an ACTION_VIEW intent or passes an in-app link to Utils.decodeLink. The
 * buy-ticket panel opens the event list.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.fragments.EventDetailFragment;
import com.garrorio.android.fragments.EventFragment;
import com.garrorio.android.models.Slider;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {

    int type;
    private Context context;
    private ArrayList<Slider> dataObjectList;
    private LayoutInflater layoutInflater;


    public SliderAdapter(Context context, ArrayList<Slider> dataObjectList) {
        this.context = context;
        // The inflater is fetched once from the given context and reused for every page.
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataObjectList = dataObjectList;

    }

    @Override
    public int getCount() {
        // The page count follows the list's current size, so the pager sees a changed list only
        // after notifyDataSetChanged is called on this adapter.
        return dataObjectList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Slider item = dataObjectList.get(position);
        View view = layoutInflater.inflate(R.layout.slider_list_item, container, false);

        ImageView cover = view.findViewById(R.id.sliderCover);
        TextView subTitle = view.findViewById(R.id.sliderSubTitle);
        LinearLayout information_layout = view.findViewById(R.id.information_layout);
        RelativeLayout buy_ticket_layout = view.findViewById(R.id.buy_ticket_layout);
        BitmapUtils.loadImage(item.getCover(), R.drawable.event_placeholder, cover);
        TextView title = view.findViewById(R.id.sliderTitle);

        // Only a galleryType of "event_image", in any letter case, shows the information and
        // buy-ticket panels. Every other type hides both.
        if (dataObjectList.get(position).getGalleryType().equalsIgnoreCase("event_image")) {
            information_layout.setVisibility(View.VISIBLE);
            buy_ticket_layout.setVisibility(View.VISIBLE);
        } else {
            information_layout.setVisibility(View.GONE);
            buy_ticket_layout.setVisibility(View.GONE);
        }

        title.setText(dataObjectList.get(position).getTitle());
        // The subtitle joins start date and location with " - ", so a null field appears as the
        // text "null".
        subTitle.setText(dataObjectList.get(position).getStart_date() + " - " + dataObjectList.get(position).getLocation());

        buy_ticket_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buy-ticket panel does not use the page's item; it opens a new EventFragment
                // whichever page was tapped.
                Utils.transactFragment(true, R.id.container, EventFragment.newInstance(), "EVENT_FRAGMENT");

            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link type is read only for non-event pages. The value "external", in any
                // letter case, passes the link to whatever app handles ACTION_VIEW for that URI.
                if (dataObjectList.get(position).getGalleryType().equalsIgnoreCase("event_image")) {
                    // The item captured when the page was built supplies the link and the title
                    // for the detail screen.
                    Utils.transactFragment(true, R.id.container, EventDetailFragment.newInstance(item.getLink(), item.getTitle()), "EVENT_DETAIL");

                } else {
                    if (dataObjectList.get(position).getLinkType().equalsIgnoreCase("external")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                        Constants.context.startActivity(intent);
                    } else {
                        Utils.decodeLink(item.getLink());
                    }
                }
            }
        });

        // PagerAdapter requires instantiateItem to add the view itself, and destroyItem removes it
        // again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
