/*
 * Handles a launch from an outside link. The app controller records the incoming link, the link
 * text is shown in the view when both exist, and then the player is bound through PlayerUtils. The
 * activity never calls finish() itself, and any exception during setup is only printed.
 */
package com.garrorio.android.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.PlayerUtils;

/*
* This activity is created to process incoming links from third party applications
*/
public class IncomingLinksActivity extends GarrorioBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_incoming_links);
            TextView link = (TextView) findViewById(R.id.link);
            Constants.context = IncomingLinksActivity.this;
            AppController.getInstance().setIncomingLink();
            if (!TextUtils.isEmpty(AppController.getInstance().getIncomingLink()) && link != null) {
                link.setText("Link: " + AppController.getInstance().getIncomingLink());
            }
            finishActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.context = IncomingLinksActivity.this;
    }

    /**
     * Only binds the player; it does not finish this activity.
     */
    private void finishActivity() {
        PlayerUtils.getInstance().bindPlayer();
    }


}
