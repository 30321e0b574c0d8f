/*
 * Stores media items in a local SQLite table, one row per media id and signed-in user, holding the
 * item serialized as JSON with Gson plus its offline thumbnail path, offline file path and a
 * downloaded flag. Callers share one instance through getInstance. addMedia inserts a row with the
 * flag at 0, and updateMediaOfflineStatusByFilename later sets it for rows matching a file path.
 * Only flagged rows are returned by getAllContent, getSavedSong and getMediaCount. Every row read
 * and write except clearAllMedia is scoped to the user id from AppController, so that user must be
 * available before those calls, and the database methods print caught exceptions instead of
 * throwing them.
 */
package com.garrorio.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.Constants;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop and recreate the media table, so every saved row is
     * lost.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "garrorio";

    // Table names
    private static final String TABLE_MEDIA = "media";

    // アイテム共通カラム
    private static final String KEY_ID = "id";
    private static final String KEY_MEDIA_ID = "media_id";
    private static final String KEY_MEDIA_TYPE = "media_type";
    private static final String KEY_MEDIA_JSON = "media_json";
    private static final String KEY_MEDIA_OFFLINE_IMG = "media_offline_thumb";
    private static final String KEY_MEDIA_OFFLINE_FILE = "media_offline_file";
    /**
     * Is 0 on insert and set to 1 by updateMediaOfflineStatusByFilename; listings and counts only
     * include rows where it is nonzero.
     */
    private static final String KEY_MEDIA_OFFLINE_DOWNLOADED = "media_is_offline_downloaded";
    private static final String KEY_USER_ID = "user_id";

    /**
     * The single shared helper, which is also assigned inside the constructor.
     */
    private static DBHelper mInstance;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mInstance = this;
    }

    /**
     * Creates the helper on the first call only; later calls return that instance and ignore the
     * context passed in.
     */
    public static DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    // 初期DB作成
    @Override
    public void onCreate(SQLiteDatabase db) {

        // media
        String CREATE_MEDIA_TABLE = "CREATE TABLE " + TABLE_MEDIA +
                "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_MEDIA_ID + " TEXT," +
                KEY_MEDIA_TYPE + " TEXT," +
                KEY_MEDIA_JSON + " TEXT," +
                KEY_MEDIA_OFFLINE_IMG + " TEXT," +
                KEY_MEDIA_OFFLINE_FILE + " TEXT," +
                KEY_MEDIA_OFFLINE_DOWNLOADED + " INTEGER DEFAULT 0," +
                KEY_USER_ID + " TEXT" +
                ")";
        // The column order here fixes the cursor indexes read elsewhere: index 3 is the JSON, 4
        // the thumbnail path and 5 the file path.
        try {
            db.execSQL(CREATE_MEDIA_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // DBのバージョンが変更されたときに呼ばれる : a new version is detected
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Nothing is migrated: the table is emptied and rebuilt with the current schema.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDIA);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // MEDIA TABLE
    public void addMedia(Content content) {


        // Stores the offline paths already held by the content object.
        addMedia(content, content.getOfflineStreamThumb(), content.getOfflineStreamFile());
    }

    public void addMedia(Content content, String offlineThumb, String offlineStream) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // The check matches media id and user only, not type, and ignores the downloaded flag.
            // It does not close the database, so the insert below still has an open connection.
            if (isMediaExists(content, false) <= 0) {
                ContentValues values = new ContentValues();
                values.put(KEY_MEDIA_ID, content.getId());
                values.put(KEY_MEDIA_TYPE, content.getType());
                // The whole object is stored as JSON and rebuilt from this column by
                // getAllContent.
                values.put(KEY_MEDIA_JSON, new Gson().toJson(content));
                values.put(KEY_MEDIA_OFFLINE_IMG, offlineThumb);
                values.put(KEY_MEDIA_OFFLINE_FILE, offlineStream);
                // The new row stays out of listings and counts until it is marked as downloaded.
                values.put(KEY_MEDIA_OFFLINE_DOWNLOADED, 0);
                values.put(KEY_USER_ID,
                        AppController.getInstance().getUser().getUserid());
                db.insert(TABLE_MEDIA, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the helper's shared connection, so each public method opens it again.
            db.close();
        }
    }

    public void updateMedia(Content content) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Only the JSON is rewritten, and the offline paths and flag keep their values. The
            // check ignores type but the UPDATE requires it, so if the stored type differs, no row
            // changes.
            if (isMediaExists(content, false) > 0) {
                String updateQuery = "UPDATE " + TABLE_MEDIA +
                        " SET " + KEY_MEDIA_JSON + " = ?";
                updateQuery += " WHERE "
                        + KEY_MEDIA_ID + " = ?"
                        + " AND "
                        + KEY_MEDIA_TYPE + " = ?"
                        +  " AND "
                        + KEY_USER_ID + " = ?";

                db.execSQL(updateQuery, new Object[]{
                        new Gson().toJson(content),
                        String.valueOf(content.getId()),
                        String.valueOf(content.getType()),
                        String.valueOf(AppController.getInstance().getUser().getUserid())});
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Splits the downloaded rows of one type by getIsopen. With optajax "downloaded" it returns
     * items whose value is "1", with "offline" it returns the rest, and with any other value it
     * returns all of them. Both optajax and each item's isopen value must be non-null, or equals
     * throws.
     */
    public ArrayList<Content> getSavedSong(String type, String optajax){

        DBHelper mDbHelper= DBHelper.getInstance(Constants.context);
        ArrayList<Content> arrayList=mDbHelper.getAllContent(type);
        ArrayList<Content> local=new ArrayList<>();
        ArrayList<Content> server=new ArrayList<>();
        for (int k=0;k< arrayList.size();k++)
        {
            if (arrayList.get(k).getIsopen().equals("1")) {
                local.add(arrayList.get(k));

            }
            else {


                server.add(arrayList.get(k));

            }
        }

        if (optajax.equals("downloaded"))
            return  local;
        else if (optajax.equals("offline"))
            return server;
        else
            return arrayList;


    }

    /**
     * Returns one Content per media id for the given type and the current user, only for rows with
     * the downloaded flag set. The list is empty if nothing matches or the query fails before any
     * row is read.
     */
    public ArrayList<Content> getAllContent(String contentType) {

        ArrayList<Content> contentList = new ArrayList<Content>();

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // GROUP BY media_id collapses duplicate rows into one per id.
            String selectQuery = "SELECT * FROM " + TABLE_MEDIA +
                    " WHERE " + KEY_MEDIA_TYPE + " = ?"
                    + " AND "
                    + KEY_MEDIA_OFFLINE_DOWNLOADED + " != 0"
                    + " AND "
                    + KEY_USER_ID + " = ?"
                    + " GROUP BY " + KEY_MEDIA_ID;

            Cursor c = db.rawQuery(selectQuery, new String[]{
                    String.valueOf(contentType),
                    String.valueOf(AppController.getInstance().getUser().getUserid())});

            if (c.moveToFirst()) {
                do {

                    // The offline paths are read from their own columns and replace whatever the
                    // stored JSON holds, because the three-argument addMedia can store paths that
                    // differ from those in the serialized object.
                    Content content = new Gson().fromJson(c.getString(3),Content.class);
                    content.setOfflineStreamThumb(c.getString(4));
                    content.setOfflineStreamFile(c.getString(5));

                    contentList.add(content);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return contentList;
    }

    /**
     * Counts distinct media ids matching the content's id and the current user, so the result is 0
     * or 1 because of GROUP BY. When ignoreOfflineDownload is true, only rows with a nonzero
     * downloaded flag count. Returns 0 on error and leaves the database open.
     */
    public int isMediaExists(Content content, boolean ignoreOfflineDownload) {

        SQLiteDatabase db = this.getWritableDatabase();

        int num = 0;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_MEDIA +
                    " WHERE " + KEY_MEDIA_ID + " = ?"
                    + (ignoreOfflineDownload ?
                    " AND " + KEY_MEDIA_OFFLINE_DOWNLOADED + " != 0"
                    : "")
                    + " AND "
                    + KEY_USER_ID + " = ?"
                    + " GROUP BY " + KEY_MEDIA_ID;

            Cursor c = db.rawQuery(selectQuery, new String[]{
                    String.valueOf(content.getId()),
                    String.valueOf(AppController.getInstance().getUser().getUserid())});
            num = c.getCount();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return num;
    }

    /**
     * Removes every row with the content's id, type and user. It returns true even when nothing
     * matched and false only if the statement throws.
     */
    public boolean deleteMedia(Content content) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String updateQuery = "DELETE FROM " + TABLE_MEDIA +
                    " WHERE " + KEY_MEDIA_ID + " = ?";
            updateQuery += " AND "
                    + KEY_MEDIA_TYPE + " = ?"
                    +  " AND "
                    + KEY_USER_ID + " = ?";

            db.execSQL(updateQuery, new Object[]{
                    String.valueOf(content.getId()),
                    String.valueOf(content.getType()),
                    String.valueOf(AppController.getInstance().getUser().getUserid())});

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }

        return true;
    }


    /**
     * Marks as downloaded every row of the current user whose stored offline file path equals
     * filename; if no row matches, nothing changes.
     */
    public void updateMediaOfflineStatusByFilename(String filename) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String updateQuery = "UPDATE " + TABLE_MEDIA
                    + " SET " + KEY_MEDIA_OFFLINE_DOWNLOADED + " = '1'";
            updateQuery += " WHERE "
                    + KEY_MEDIA_OFFLINE_FILE + " = ?"
                    + " AND "
                    + KEY_USER_ID + " = ?";

            db.execSQL(updateQuery, new Object[]{
                    String.valueOf(filename),
                    String.valueOf(AppController.getInstance().getUser().getUserid())});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }


    /**
     * Copies the stored offline paths into the given content for a row matching its id, type and
     * user, whatever the downloaded flag is. The content is left unchanged when no row matches.
     */
    public void fillMedia(Content content) {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_MEDIA +
                    " WHERE " + KEY_MEDIA_ID + " = ?"
                    + " AND " + KEY_MEDIA_TYPE + " = ?"
                    + " AND "
                    + KEY_USER_ID + " = ?"
                    + " GROUP BY " + KEY_MEDIA_ID;

            Cursor c = db.rawQuery(selectQuery, new String[]{
                    String.valueOf(content.getId()),
                    String.valueOf(content.getType()),
                    String.valueOf(AppController.getInstance().getUser().getUserid())});

            // Filtering on a single media id plus GROUP BY yields at most one row, so this loop
            // runs once at most.
            if (c.moveToFirst()) {
                do {
                    content.setOfflineStreamThumb(c.getString(4));
                    content.setOfflineStreamFile(c.getString(5));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Uses the same filter as getAllContent, so for the same type it equals the size of that list;
     * returns 0 on error.
     */
    public int getMediaCount(String contentType) {


        SQLiteDatabase db = this.getReadableDatabase();

        int num = 0;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_MEDIA +
                    " WHERE " + KEY_MEDIA_TYPE + " = ?"
                    + " AND "
                    + KEY_MEDIA_OFFLINE_DOWNLOADED + " != 0"
                    + " AND "
                    + KEY_USER_ID + " = ?"
                    + " GROUP BY " + KEY_MEDIA_ID;

            Cursor c = db.rawQuery(selectQuery, new String[]{
                    String.valueOf(contentType),
                    String.valueOf(AppController.getInstance().getUser().getUserid())});
            num = c.getCount();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return num;
    }

    /**
     * Drops and recreates the table, which removes the rows of all users, not only the current
     * one.
     */
    public void clearAllMedia() {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDIA);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
