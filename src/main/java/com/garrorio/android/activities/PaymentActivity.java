package com.garrorio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garrorio.android.R;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Enums;

/**
 * Shows the item in the "content" extra (Content as JSON) with two ways to get it: pay, or watch
 * an ad to download it (AdUtils calls processDownloadOnAd once the ad is over). No payment
 * service answers here, so both end unpaid: result 0 with the content and no message, which the
 * caller (request 14220) shows as "Request Failed" with its default text. Back returns
 * RESULT_CANCELED, which the caller also reads as a failure.
 */
public class PaymentActivity extends GarrorioBaseActivity {
    private static final int RESULT_CODE_FAILED = 0;

    private String mContentJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        try {
            mContentJson = getIntent().getExtras().getString("content");
            Content content = new Gson().fromJson(mContentJson, Content.class);
            ((TextView) findViewById(R.id.tv_payment_title)).setText(content.getTitle());
            ((TextView) findViewById(R.id.tv_payment_artist)).setText(content.getArtist());
            ((TextView) findViewById(R.id.tv_payment_price)).setText(
                    TextUtils.isEmpty(content.getPrice()) ? "" : "Price: " + content.getPrice());

            findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishUnpaid();
                }
            });
            findViewById(R.id.btn_download_on_ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-skipable interstitial: when it closes (or when none can be shown)
                    // AdUtils hands over to processDownloadOnAd on this screen.
                    AdUtils.getInstance().request(Enums.AdTypes.INTERSTITIAL, false);
                    AdUtils.getInstance().showInterstitial();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finishUnpaid();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AdUtils reaches this screen through the shared context.
        Constants.context = this;
    }

    /**
     * The ad has been watched; the download it earns is granted by the payment service, which
     * does not answer, so the item stays locked.
     */
    public void processDownloadOnAd(String adProvider) {
        finishUnpaid();
    }

    private void finishUnpaid() {
        Intent data = new Intent();
        data.putExtra("content", mContentJson);
        setResult(RESULT_CODE_FAILED, data);
        finish();
    }
}
