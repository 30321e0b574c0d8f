/*
 * Holds an in-memory play queue of Content items addressed by position. Each accessor wraps list
 * access in try/catch and returns a fallback instead of throwing: getRandomItem gives 0,
 * getQueueSize -1, getItem null and removeItem false. prepare does nothing, so the queue changes
 * only through addItem, removeItem, clearQueue or the public mItems list.
 */
package com.garrorio.android.music;

import android.content.ContentResolver;

import com.garrorio.android.models.Content;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicRetriever {
    final String TAG = "MusicRetriever";
    
    ContentResolver mContentResolver;

    // the items (songs) we have queried
    public List<Content> mItems;
    Random mRandom;

    public MusicRetriever(ContentResolver cr) {
        mContentResolver = cr;
        mRandom = new Random();
        mItems = new ArrayList<Content>();
    }

    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    /** Returns a random item position. If there are no items available, returns 0. */
    public int getRandomItem() {
        try {
            // nextInt throws on an empty queue because its bound must be positive, which ends in
            // the 0 fallback; with 3 items it returns 0, 1 or 2.
            return mRandom.nextInt(mItems.size());
        } catch (Exception e) {

        }

        return 0;
    }

    public int getQueueSize() {
        try {
            return mItems.size();
        } catch (Exception e) {
        }
        return -1;

    }

    public Content getItem(int position) {

        try {
            return mItems.get(position);
        } catch (Exception e) {
        }
        return null;
    }

    public void prepare() {

    }

    public void addItem(Content content) {
        try {
            mItems.add(content);
        } catch (Exception e) {
        }
    }

    public boolean removeItem(int position) {

        try {
            mItems.remove(position);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public void clearQueue() {
        try {
            mItems.clear();
        } catch (Exception e) {
        }
    }

}
