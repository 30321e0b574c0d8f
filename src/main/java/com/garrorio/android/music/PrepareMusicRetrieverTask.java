/*
 * Runs MusicRetriever.prepare on a background thread through doInBackground, then tells the
 * listener on the main thread through onPostExecute once it finishes.
 */
package com.garrorio.android.music;

import android.os.AsyncTask;

/** Background task for preparing the MusicRetriever. */
public class PrepareMusicRetrieverTask extends
        AsyncTask<Void,Void,Void> {

    MusicRetriever mRetriever;
    MusicRetrieverPreparedListener mListener;

    public PrepareMusicRetrieverTask(MusicRetriever retriever, MusicRetrieverPreparedListener listener) {
        mRetriever=retriever;
        mListener=listener;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        mRetriever.prepare();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The listener must be non-null, and it is not called if the task was cancelled.
        mListener.onMusicRetrieverPrepared();
    }

    public interface MusicRetrieverPreparedListener {
        public void onMusicRetrieverPrepared();
    }
}
