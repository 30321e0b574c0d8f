/*
 * Downloads one media file over HTTP into a local path on a background thread, then reports the
 * outcome. onPreExecute runs first, takes the wake lock and optionally posts a notification and
 * toast. doInBackground copies the bytes and returns the inverse of mError. onPostExecute or
 * onCancelled then releases the lock. The item's open flag chooses the wording: "0" gives
 * offline-sync text, and any other value gives download text. With notifications on, success marks
 * the file offline in the database by file name. Both outcomes update the notification and call
 * updateOfflineStream with the numeric item id.
 */
package com.garrorio.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.garrorio.android.AppPopups;
import com.garrorio.android.database.DBHelper;
import com.garrorio.android.models.Content;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies mServerURL to the file at mLocalFileURL off the main thread. A partial wake lock is held
 * from onPreExecute until onPostExecute or onCancelled.
 */
class DownloadStreamSong extends AsyncTask<Void, Void, Boolean> {
    /**
     * Kept so that onPostExecute updates the same notification it started. It stays null when
     * mShowNotification is false.
     */
    NotificationCompat.Builder mNotificationBuilder = null;
    private String mLocalFileURL = null;
    private String mServerURL = null;
    private PowerManager.WakeLock mWakeLock;
    private Content mItem = null;
    private boolean mShowNotification = false;
    /**
     * Set on the background thread by any failure step and read in the finally block to form the
     * result.
     */
    private boolean mError = false;

    public DownloadStreamSong(boolean showNotification, String mLocalFile, String mServerFile, Content item) {
        mLocalFileURL = mLocalFile;
        mServerURL = mServerFile;

        mShowNotification = showNotification;
        mItem = item;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        PowerManager pm = (PowerManager) Constants.context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while the screen is off. Without a matching release
        // in onPostExecute or onCancelled, the lock would stay held.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        if (mShowNotification) {
            String message = "";
            String tag = "";

            // getIsopen() must not be null here; equals is called on it.
            if (mItem.getIsopen().equals("0")) {
                message = "Offline Stream Sync in progress";
                tag = "Offline";
            } else {
                message = "Downloading is in progress";
                tag = "Download";
            }

            mNotificationBuilder = Utils.generateNotification(mItem, message, tag);

            AppPopups.getInstance().showMessage(Constants.context, message, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            File file = new File(mLocalFileURL);
            if (file.exists()) {
                file.delete();
            }

            URL url = new URL(mServerURL);
            connection = (HttpURLConnection) url.openConnection();

            if (connection == null) {
                mError = true;
            }

            // A status other than 200 sets mError, so the result is false even if bytes are copied
            // afterwards.
            if (connection != null && connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                mError = true;
            }

            if (connection != null) {
                input = connection.getInputStream();
            }

            output = new FileOutputStream(mLocalFileURL);

            // Copies in 4096-byte chunks. Cancellation is checked before each write, so a cancel
            // stops within one chunk and leaves a partial file.
            byte data[] = new byte[4096];
            int count;

            if (input != null) {
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        break;
                    }

                    output.write(data, 0, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            mError = true;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (Exception e) {
                e.printStackTrace();

                // If closing either stream throws, the result is false regardless of mError, and
                // the connection is left without a disconnect call.
                return false;
            }

            if (connection != null) {
                connection.disconnect();
            }

            // Returning here also ends the task quietly when a non-Exception Throwable was raised
            return !mError;
        }
    }

    @Override
    protected void onCancelled(Boolean success) {
        mWakeLock.release();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        mWakeLock.release();

        if (!success) {
            if (mShowNotification) {
                String message = "";

                if (mItem.getIsopen().equals("0")) {
                    message = "Offline Stream Sync Failed";
                } else {
                    message = "Downloading Failed!";
                }

                Utils.updateNotification(mNotificationBuilder, mItem.getId(), message);
                // mItem.getId() must be a decimal integer string such as "42"; otherwise parseInt
                // throws NumberFormatException.
                NetworkUtils.getInstance().updateOfflineStream(Integer.parseInt(mItem.getId()));
                AppPopups.getInstance().showMessage(Constants.context, message, Toast.LENGTH_LONG);
            }
        } else {
            if (mShowNotification) {
                String message = "";

                if (mItem.getIsopen().equals("0")) {
                    message = "Offline Stream Sync Completed";
                } else {
                    message = "Download Completed";
                }

                // Takes the text after the last slash, so "/x/y/song.mp3" gives "song.mp3". With
                // no slash, lastIndexOf returns -1 and the whole path is kept.
                String filename = mLocalFileURL.substring(mLocalFileURL.lastIndexOf("/") + 1);

                DBHelper.getInstance(Constants.context).updateMediaOfflineStatusByFilename(filename);

                Utils.updateNotification(mNotificationBuilder, mItem.getId(), message);
                NetworkUtils.getInstance().updateOfflineStream(Integer.parseInt(mItem.getId()));
                AppPopups.getInstance().showMessage(Constants.context, message, Toast.LENGTH_LONG);
            }
        }
    }
}
