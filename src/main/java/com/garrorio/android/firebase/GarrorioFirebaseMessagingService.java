/*
 * Turns incoming Firebase data messages into either an in-app event or a system notification. The
 * payload's "data" entry is parsed with Gson into GCMJsonData, and messages meant for another
 * signed-in user are dropped. While the conversation screen is open, a Messages payload goes to
 * AppController and EventBus instead of the tray. Otherwise a notification that opens
 * SplashActivity is built with sound, text style, an optional downloaded picture and an ID. Any
 * exception on that path is caught and printed, so a bad payload shows nothing.
 */
package com.garrorio.android.firebase;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppSharedPreferences;
import com.garrorio.android.R;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.events.MessageReceive;
import com.garrorio.android.models.GCMJsonData;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Enums;
import com.garrorio.android.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GarrorioFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Static, so it holds the ID of the last notification posted by any instance; it is
     * overwritten before each notify call.
     */
    public static int notifyID=9001;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        sendNotification( remoteMessage.getData());
    }


    @SuppressLint("NewApi") private void sendNotification(Map<String,String> data) {
       if(data==null)
           return;

        try{
            // The whole payload arrives as one JSON string under "data"; when that key is missing,
            // Gson returns null and the method returns just below.
            String jsonData     = data.get("data");
            GCMJsonData mGCMJsonData=new Gson().fromJson(jsonData, GCMJsonData.class);

            if(mGCMJsonData==null)
                return;

            // A payload without userid is shown to anyone. One with userid is shown only if no
            // user is stored or the stored user's ID matches it, ignoring case.
            if(mGCMJsonData.getUserid()!=null){
                User mUser= AppSharedPreferences.getInstance(getApplicationContext()).getUser();

                if(mUser!=null){
                    if(!mUser.getUserid().equalsIgnoreCase(mGCMJsonData.getUserid()))
                        return;
                }
            }

            String title;
            String sub_title;

            // Missing or empty title and subtitle fall back to fixed text, so the notification
            // never has a blank line.
            if(mGCMJsonData.getTitle()==null || mGCMJsonData.getTitle().length()==0)
                title="Welcome to Garrorio";
            else
                title=mGCMJsonData.getTitle();

            if(mGCMJsonData.getSub_title()==null || mGCMJsonData.getSub_title().length()==0)
                sub_title="Pakistan 1st Legal Music App";
            else
                sub_title=mGCMJsonData.getSub_title();

            // Online, signed in, not a guest and on the conversation screen: a Messages payload is
            // stored on AppController before MessageReceive is posted, so subscribers can read it,
            // and no tray notification appears. A null page throws here and ends the method
            // through the outer catch.
            if(Constants.context!=null && Utils.isOnline() && !Utils.isGuestUser() && mGCMJsonData.getPage().equalsIgnoreCase("Messages") && Utils.getCurrentFragmentTag().equalsIgnoreCase("CONVERSATION")){
                AppController.getInstance().setNotificationData(mGCMJsonData);
                MessageReceive messageReceive=new MessageReceive();
                EventBus.getDefault().post(messageReceive);
                return;
            }

            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("page", mGCMJsonData.getPage());
            intent.putExtra("notification_id", mGCMJsonData.getNotification_id());
            intent.putExtra("message_sender_id", mGCMJsonData.getMsgSenderID());
            intent.putExtra("follower_id", mGCMJsonData.getFollower_id());
            intent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));

            // The request code is the current time truncated to int, so notifications normally get
            // distinct PendingIntents and FLAG_UPDATE_CURRENT does not overwrite the extras of one
            // still on screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,(int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Notification code
            NotificationManager mNotificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this);

            mNotifyBuilder.setContentTitle(title);
            mNotifyBuilder.setContentText(sub_title);
            mNotifyBuilder.setSmallIcon(Utils.getNotificationIcon(false));
            mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), Utils.getNotificationIcon(true)));
            mNotifyBuilder.setContentIntent(pendingIntent);
            mNotifyBuilder.setAutoCancel(true);
            Notification notification;

            // DETERMINE IF SOUND IS ON
            int defaults=Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            // Sound is on only when the sound field is "1"; a missing field throws and no
            // notification is posted.
            boolean isSoundOn = mGCMJsonData.getSound().equalsIgnoreCase("1");

            if(isSoundOn){
                defaults=defaults | Notification.DEFAULT_SOUND;
                // Any tune other than "default" uses the app's beep resource. DEFAULT_SOUND is
                // dropped again because that defaults flag would play the system sound instead of
                // the one set here.
                if(!mGCMJsonData.getTune().equalsIgnoreCase("default")){
                    try{
                        mNotifyBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beep));
                        // CUSTOM TUNE REPLACES THE DEFAULT SOUND
                        defaults=Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            mNotifyBuilder.setDefaults(defaults);

            // The big styles are applied only on API 16 and up; older devices get just the plain
            // title and text.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.setBigContentTitle(title);
                bigText.bigText(sub_title);
                mNotifyBuilder.setStyle(bigText);

                try{
                    // The image is fetched synchronously on the service's worker thread. Any
                    // failure is caught here and leaves the big-text style in place.
                    if(mGCMJsonData.getImage()!=null && mGCMJsonData.getImage().length()!=0){
                        URL image = new URL(mGCMJsonData.getImage());
                        InputStream imageStream = (InputStream) image.getContent();
                        Bitmap bitmap;
                        try{
                            bitmap = BitmapFactory.decodeStream(imageStream, null, BitmapUtils.getBitmapOptions());
                        }finally{
                            if(imageStream!=null)
                                imageStream.close();
                        }
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.setBigContentTitle(title);
                        bigPictureStyle.setSummaryText(sub_title);
                        bigPictureStyle.bigPicture(bitmap);
                        // This replaces the big-text style, because the builder keeps only the
                        // last style set.
                        mNotifyBuilder.setStyle(bigPictureStyle);
                    }
                }catch(Exception e){e.printStackTrace();}
            }
            // A sender's numeric ID is reused for each of their messages, so a new one replaces
            // their previous notification; without a sender, notification_id is used. Example:
            // sender "42" posts with ID 42. A non-numeric or missing ID throws in parseInt and
            // nothing is posted.
            if(mGCMJsonData.getMsgSenderID()!=null && mGCMJsonData.getMsgSenderID().length()!=0){
                notifyID=Integer.parseInt(mGCMJsonData.getMsgSenderID());
            } else {
                notifyID=Integer.parseInt(mGCMJsonData.getNotification_id());
            }
            notification = mNotifyBuilder.build();

            // ID allows you to update the notification later on.
            mNotificationManager.notify(notifyID, notification);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
