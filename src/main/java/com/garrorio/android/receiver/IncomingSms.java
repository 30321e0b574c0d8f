/*
 * Base receiver for incoming SMS broadcasts. It turns each PDU in the intent extras into a
 * message, logs the sender, and passes sender and body to the subclass hook. Any failure while
 * parsing is logged and swallowed, so the hook is not called for the remaining PDUs.
 */
package com.garrorio.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.garrorio.android.utils.GarrorioLogUtils;

 abstract public class IncomingSms extends BroadcastReceiver {
    final SmsManager sms = SmsManager.getDefault();

    public void onReceive(Context context, Intent intent) {

        // Retrieves the extras carrying the SMS pdus
        Bundle bundle = intent.getExtras();

        // A broadcast without extras is ignored and nothing is logged.
        if (bundle != null) {
            try {

                // If the extras lack a pdus entry this is null, and the length read below throws
                // into the catch.
                Object[] pdu = (Object[]) bundle.get("pdus");

                final SmsMessage[] message = new SmsMessage[pdu.length];

                for (int i = 0; i < pdu.length; i++) {

                    message[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);

                    String senderAddress = message[i].getDisplayOriginatingAddress();
                    String strMessage = message[i].getDisplayMessageBody();
                    GarrorioLogUtils.i("SmsReceiver", "senderNum: " + senderAddress);

                    // Called once per PDU, so a message split across several PDUs reaches the hook
                    // as several calls, each carrying only its part of the body.
                    onSMSReceive(senderAddress, strMessage);
                }

            } catch (Exception smsReceiver) {
                GarrorioLogUtils.e("SmsReceiver", "Exception smsReceiver" + smsReceiver);

            }
        }
    }

    /**
     * Invoked from onReceive for each parsed PDU, so it runs inside the broadcast and should
     * return quickly.
     */
    protected abstract void onSMSReceive(String senderNumber, String message);
}
