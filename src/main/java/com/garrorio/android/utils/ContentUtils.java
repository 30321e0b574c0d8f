/*
 * Keeps one shared, lazily created instance that owns the app-wide content list, the
 * ContentViewAdapter bound to that list, and the user's playlists. It also drives the dialogs that
 * add an item to a playlist. Callers fill the list through addContent and then call notifyContent
 * so the adapter redraws; removeContent and clearContent notify on their own. Every getter
 * rebuilds its field when it finds null, so after resetUserPlaylist or onDestroy the next call
 * starts from empty state instead of failing. unlockContent sets the open flag "1" on matching
 * items here and in adapters held statically by several fragments.
 */
package com.garrorio.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.adapters.ContentViewAdapter;
import com.garrorio.android.fragments.ContentViewFragment;
import com.garrorio.android.fragments.MovieProfileFragment;
import com.garrorio.android.fragments.NewsFeedFragment;
import com.garrorio.android.fragments.PlaylistListingFragment;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.UserPlaylists;

import java.util.ArrayList;

public class ContentUtils extends Utils {
    ArrayList<String> stringArray = null;
    private ContentViewAdapter contentViewAdapter = null;
    private ArrayList<Content> contentListData = null;
    private UserPlaylists mUserPlaylists = null;
    /**
     * getInstance creates this on its first call. onDestroy sets it back to null, so the next
     * getInstance builds a fresh object with an empty list and a new adapter.
     */
    private static ContentUtils ourInstance = null;

    public static ContentUtils getInstance() {
        if (ourInstance == null) {
            ourInstance = new ContentUtils();
        }

        return ourInstance;
    }

    private ContentUtils() {
        mUserPlaylists = new UserPlaylists();
        contentListData = new ArrayList<Content>();

        // The adapter is handed the same list object that getContentListData returns, so later
        // additions to that list appear in the adapter once notifyContent is called.
        contentViewAdapter = new ContentViewAdapter(context, getContentListData());
    }

    public ArrayList<String> getStringArray() {
        return stringArray;
    }

    public void setStringArray(ArrayList<String> stringArray) {
        this.stringArray = stringArray;
    }

    /**
     * Only drops the reference; the next getUserPlaylists call builds a new, empty UserPlaylists
     * in its place.
     */
    public void resetUserPlaylist() {
        mUserPlaylists = null;
    }

    /**
     * The list is cleared in place first, so any holder of the old list object sees it empty. Then
     * the list, the adapter and the shared instance are dropped; getters called later on this
     * object rebuild the list and adapter lazily.
     */
    public void onDestroy(){
        getContentListData().clear();
        contentListData = null;
        contentViewAdapter = null;

        ourInstance = null;
    }

    public UserPlaylists getUserPlaylists() {
        if (mUserPlaylists == null) {
            mUserPlaylists = new UserPlaylists();
        }

        return mUserPlaylists;
    }

    /**
     * The field ends up holding the argument. If the argument is null, the next getUserPlaylists
     * call replaces it with an empty object.
     */
    public void setUserPlaylists(UserPlaylists mUserPlaylists) {
        this.mUserPlaylists = null;
        getUserPlaylists();

        this.mUserPlaylists = mUserPlaylists;
    }

    /**
     * True only when both the audio and the video lists have no entries. getUserPlaylists
     * guarantees a non-null object first, so a reset never causes a failure here.
     */
    public boolean isUserPlaylistsEmpty(){
        return getUserPlaylists().getAudio().size() == 0 && getUserPlaylists().getVideo().size() == 0;
    }

    /**
     * Rebuilt after onDestroy, bound to whatever list getContentListData then returns.
     */
    public ContentViewAdapter getContentViewAdapter() {
        if (contentViewAdapter == null) {
            contentViewAdapter = new ContentViewAdapter(context, getContentListData());
        }

        return contentViewAdapter;
    }

    public ArrayList<Content> getContentListData() {
        if (contentListData == null) {
            contentListData = new ArrayList<Content>();
        }

        return contentListData;
    }

    /**
     * A null item is ignored. Neither overload notifies the adapter, so callers call notifyContent
     * after adding.
     */
    public void addContent(Content content) {
        if (content != null) {
            getContentListData().add(content);
        }
    }

    /**
     * Appends all items in their given order; a null list is ignored.
     */
    public void addContent(ArrayList<Content> content) {
        if (content != null) {
            getContentListData().addAll(content);
        }
    }

    public int getContentSize() {
        return getContentListData().size();
    }

    public void notifyContent() {
        getContentViewAdapter().notifyDataSetChanged();
    }

    /**
     * Clears in place, so the adapter keeps its binding to the same list and redraws empty.
     */
    public void clearContent() {
        getContentListData().clear();

        notifyContent();
    }

    /**
     * Returns null instead of throwing on a bad index. For example, position 5 on a three-item
     * list prints the IndexOutOfBoundsException and yields null.
     */
    public Content getContent(int position) {
        Content item = null;

        try {
            item = getContentListData().get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * An invalid position leaves the list unchanged and skips the notify, because the exception
     * jumps past notifyContent.
     */
    public void removeContent(int position) {
        try {
            getContentListData().remove(position);
            notifyContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Items are matched by id, ignoring case. For a non-movie item, the method unlocks the first
     * match in this list and then the first match in the news feed adapter. After that it unlocks
     * entry 0 of the content view fragment's adapter whenever that adapter exists. For video type
     * "movie" (any case), only entry 0 of the movie profile adapter is touched. The passed item is
     * marked open whenever any of these steps runs. An exception, such as an empty adapter, stops
     * the remaining steps and is only printed.
     */
    public void unlockContent(Content item) {
        try {
            if (!"movie".equalsIgnoreCase(item.getVideo_type())) {
                for (int index = 0; index < getContentSize(); index++) {
                    // Entries with a null id are skipped rather than compared.
                    if (getContentListData().get(index).getId() != null && getContentListData().get(index).getId().equalsIgnoreCase(item.getId())) {
                        getContentListData().get(index).setIsopen("1");
                        getContentViewAdapter().notifyDataSetChanged();
                        item.setIsopen("1");
                        break;
                    }
                }

                if (NewsFeedFragment.mNewsFeedAdapter != null) {
                    for (int index = 0; index < NewsFeedFragment.mNewsFeedAdapter.getCount(); index++) {
                        // Feed entries with no content info, or with content info but no id, are
                        // skipped.
                        if (NewsFeedFragment.mNewsFeedAdapter.getItem(index).getContent_info() != null
                                && NewsFeedFragment.mNewsFeedAdapter.getItem(index).getContent_info().getId() != null
                                && NewsFeedFragment.mNewsFeedAdapter.getItem(index).getContent_info().getId().equalsIgnoreCase(item.getId())) {
                            NewsFeedFragment.mNewsFeedAdapter.getItem(index).getContent_info().setIsopen("1");
                            NewsFeedFragment.mNewsFeedAdapter.notifyDataSetChanged();
                            item.setIsopen("1");
                            break;
                        }
                    }
                }

                if (ContentViewFragment.mContentViewAdapter != null) {
                    ContentViewFragment.mContentViewAdapter.getItem(0).setIsopen("1");
                    ContentViewFragment.mContentViewAdapter.notifyDataSetChanged();
                    item.setIsopen("1");
                }
            } else {
                if (MovieProfileFragment.mMoviesAdapter != null) {
                    ((Content)MovieProfileFragment.mMoviesAdapter.getItem(0)).setIsopen("1");
                    MovieProfileFragment.mMoviesAdapter.notifyDataSetChanged();
                    item.setIsopen("1");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the titles of the user's video playlists. When there are none, it goes straight to the
     * create dialog. Otherwise, tapping row "which" reads getVideo().get(which), so the rows must
     * stay in the same order as that list. The create paths pass true as bAddToPlaylist.
     */
    public void addVideoToPlayList(final Context c, final Content content) {
        // The adapter is built on Constants.context, while the dialog itself uses the caller's
        // context c.
        final ArrayAdapter<String> array_spinner = new ArrayAdapter<String>(Constants.context, android.R.layout.simple_list_item_1);

        for (int i = 0; i < getUserPlaylists().getVideo().size(); i++) {
            array_spinner.add(getUserPlaylists().getVideo().get(i).getTitle());
        }

        if (getUserPlaylists().getVideo().size() == 0 || array_spinner.getCount() == 0) {
            createPlaylist(c, "Video", true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle("Add to Playlist");
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog(dialog);
                        }
                    });
            builder.setPositiveButton("Create Playlist", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    createPlaylist(c, "Video", true);
                    dismissDialog(dialog);
                }
            });

            builder.setAdapter(array_spinner, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GarrorioLogUtils.d("Garrorio", getUserPlaylists().getVideo().get(which).getId() + content.getId());
                    AppPopups.getInstance().showMessage(Constants.context, "Adding to the playlist", Toast.LENGTH_SHORT);
                    // Sends the chosen playlist's id and title together with the content; the
                    // toast above appears before the request is made.
                    NetworkUtils.getInstance().addToPlaylist("Video", getUserPlaylists().getVideo().get(which).getId(), getUserPlaylists().getVideo().get(which).getTitle(), content);
                    dismissDialog(dialog);
                }
            });

            builder.show();
        }
    }

    /**
     * Mirrors addVideoToPlayList for the audio playlists, using type "Audio" for both creating and
     * adding.
     */
    public void addMusicToPlayList(final Context c, final Content content) {
        ArrayAdapter<String> array_spinner = new ArrayAdapter<String>(Constants.context, android.R.layout.simple_list_item_1);

        for (int i = 0; i < getUserPlaylists().getAudio().size(); i++) {
            array_spinner.add(getUserPlaylists().getAudio().get(i).getTitle());
        }

        if (getUserPlaylists().getAudio().size() == 0 || array_spinner.getCount() == 0) {
            createPlaylist(c, "Audio", true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle("Add to Playlist");
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog(dialog);
                        }
                    });
            builder.setPositiveButton("Create Playlist", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    createPlaylist(c, "Audio", true);
                    dismissDialog(dialog);
                }
            });

            builder.setAdapter(array_spinner, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GarrorioLogUtils.d("Garrorio", getUserPlaylists().getAudio().get(which).getId() + content.getId());
                    AppPopups.getInstance().showMessage(Constants.context, "Adding to the playlist", Toast.LENGTH_SHORT);
                    NetworkUtils.getInstance().addToPlaylist("Audio", getUserPlaylists().getAudio().get(which).getId(), getUserPlaylists().getAudio().get(which).getTitle(), content);
                    dismissDialog(dialog);
                }
            });
            builder.show();
        }
    }

    /**
     * The type string is used in the title and passed on unchanged to NetworkUtils. Any exception
     * while inflating or showing is printed, and no dialog appears.
     */
    public void createPlaylist(final Context c, final String type, final boolean bAddToPlaylist) {
        try {
            //Add to playlist, create playlist option
            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vDialogMain = inflater.inflate(R.layout.create_playlist_dialog_layout, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
            alertDialogBuilder.setView(vDialogMain);
            final EditText userInput = (EditText) vDialogMain.findViewById(R.id.editText);

            // The positive button gets a null listener here because its real handler is attached
            // after show. That keeps the dialog open when the input is rejected.
            alertDialogBuilder
                    .setTitle("Create " + type + " Playlist")
                    .setCancelable(false)
                    .setPositiveButton("Create", null)
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dismissDialog(dialog);
                                }
                            });

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            // The button only exists once the dialog is shown, so this must come after show.
            // Trimmed input is checked. Blank input gets the "enter a name" toast. Digits only,
            // such as "123", is rejected. "Mix 1" is accepted and the dialog is dismissed.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = userInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(title)) {
                        if (!title.matches("[0-9]+")) {
                            NetworkUtils.getInstance().createPlaylist(title, type, bAddToPlaylist);
                            dismissDialog(alertDialog);
                        } else {
                            AppPopups.getInstance().showMessage(c, "Playlist name should contain at least one alphabet.", Toast.LENGTH_LONG);
                        }
                    } else {
                        AppPopups.getInstance().showMessage(c, "Enter Playlist name to create Playlist. Try Again.", Toast.LENGTH_LONG);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showAddHint chooses which toast text appears. The listing adapter and its error view are
     * refreshed only when PlaylistListingFragment currently holds an adapter.
     */
    public void updatePlaylist(boolean showAddHint) {
        if (showAddHint) {
            AppPopups.getInstance().showMessage(Constants.context, "Playlist Created. Please click 'Add to Playlist' again.", Toast.LENGTH_LONG);
        } else {
            AppPopups.getInstance().showMessage(Constants.context, "Playlist Created!!", Toast.LENGTH_LONG);
        }

        if (PlaylistListingFragment.mPlaylistAdapter != null) {
            PlaylistListingFragment.mPlaylistAdapter.notifyDataSetChanged();

            PlaylistListingFragment.updateError();
        }
    }
}
