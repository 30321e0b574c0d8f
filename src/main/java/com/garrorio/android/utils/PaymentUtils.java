/*
 * Routes a request to pay for a content item according to the user's state. Guests are sent to the
 * login screen. Premium items open the premium dialog, on the video controller's context when it
 * has one and on the app context otherwise. All other items go to HomeActivity.payForItem.
 */
package com.garrorio.android.utils;

import android.content.Context;

import com.garrorio.android.AppPopups;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.models.Content;

public class PaymentUtils extends Utils {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PaymentUtils ourInstance = new PaymentUtils();

    public static PaymentUtils getInstance() {
        return ourInstance;
    }

    private PaymentUtils() {
    }

    public void payForItem(Context context, Content item) {
        payForItem(context, item, false);
    }

    /**
     * The two-argument overload passes false here. For non-premium items from a signed-in user,
     * context must be a HomeActivity, or the cast throws ClassCastException.
     */
    public void payForItem(Context context, Content item, boolean isPremiumContent) {
        if (Utils.isGuestUser()) {
            Utils.startLoginActivity(false);
        } else if (isPremiumContent) {
            Context videoContext = VideoUtils.getInstance().getVideoController().getContext();
            if (videoContext != null) {
                AppPopups.getInstance().showPremiumDialog(videoContext, item.getTitle(), "This content is Premium", item);
            } else {
                AppPopups.getInstance().showPremiumDialog(Constants.context, item.getTitle(), "This content is Premium", item);
            }

        } else {
            ((HomeActivity) context).payForItem(item);
        }
    }
}
