/*
 * Lets the user edit a fan page's title, bio, tags and cover picture, and shows its alias
 * read-only. The fan page's fields arrive as fragment arguments, are copied into fields in
 * onCreate and written into the views by updateView. Saving text checks the three editable fields
 * and posts them through the app's request queue. A cover change goes from a gallery pick, through
 * an optional crop step, to an AsyncTask that posts the image file as multipart data. Both paths
 * end by copying the accepted values into the displayed fields and reloading the current fragment,
 * so the rebuilt view shows them.
 */
package com.garrorio.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class EditFanPageFragment extends GarrorioBaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    private ImageView cover;
    private EditText name, tag, status, url;
    private TextView role;
    private Button editCover, save;
    private String mParam1, mParam2, mParam3, mParam4, mPara5, fanpageId;
    /**
     * Values shown in the form, filled from the arguments and overwritten by reloadFragment after
     * a successful save or upload; mUrl holds the fan page alias, not a web address.
     */
    private String mTitle, mUrl, mBio, mTags, mCover, mId;
    String myString, upperString;
    private OnFragmentInteractionListener mListener;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for the
     * gallery pick, 2 for the crop activity.
     */
    private final int PIC_CROP = 2;
    private final int SELECT_PHOTO = 1;
    /**
     * Holds the most recent upload task; it is replaced on each upload and set to null in
     * onDestroyView.
     */
    public static UploadImage uploadImage;
    private View rootView;
    /**
     * The text the user last tried to save, and the picture URL from the last upload response;
     * reloadFragment copies these into the displayed fields.
     */
    String imageUrl, getTitle, getBio, getTags;
    /**
     * True when the image went through the crop step, so handleResponse deletes the uploaded file
     * once the request returns.
     */
    Boolean isCroppedImage = false;
    HttpClient mHttpClient;
    HttpPost mHttpPost;
    /**
     * mImageFile is the file to upload: the crop output when cropping, otherwise a URI parsed from
     * the gallery file path. mCropFile is the temp file, kept so a cancelled crop can delete it.
     */
    Uri mImageFile;
    private File mCropFile;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param fanpage Fan page of the user.
     * @return A new instance of fragment EditFanPageFragment.
     */

    public static EditFanPageFragment newInstance(Fanpage fanpage) {
        // Each fan page value goes under its own key, from param1 for the title to param6 for the
        // id. onCreate must read the same keys, and param2 carries the alias that fills the
        // read-only URL field.
        EditFanPageFragment fragment = new EditFanPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, fanpage.getTitle());
        args.putString(ARG_PARAM2, fanpage.getAlias());
        args.putString(ARG_PARAM3, fanpage.getBio());
        args.putString(ARG_PARAM4, fanpage.getTags());
        args.putString(ARG_PARAM5, fanpage.getCover());
        args.putString(ARG_PARAM6, fanpage.getFan_page_id());
        fragment.setArguments(args);
        return fragment;
    }

    public EditFanPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all six fields stay null and the text fields show empty.
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_PARAM1);
            mUrl = getArguments().getString(ARG_PARAM2);
            mBio = getArguments().getString(ARG_PARAM3);
            mTags = getArguments().getString(ARG_PARAM4);
            mCover = getArguments().getString(ARG_PARAM5);
            mId = getArguments().getString(ARG_PARAM6);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view lookup and filling the form share one try block, so a failure in any of
        // these steps is logged instead of thrown.
        try {
            rootView = inflater.inflate(R.layout.fragment_edit_fan_page, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "Edit FanPage");
            initViews(rootView);
            updateView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Focusing the root in touch mode lets it take focus and receive key events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        return rootView;
    }

    private void openImageGallery() {
        // ACTION_PICK on the external images collection returns the chosen image's content URI to
        // onActivityResult under SELECT_PHOTO.
        Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getImage, SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_PHOTO:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        Uri selectedImage = data.getData();
                        InputStream imageStream = mActivity.getContentResolver().openInputStream(selectedImage);
                        Bitmap selectedImageBitmap;
                        try {
                            // The whole image is decoded only to read its size; the finally block
                            // closes the stream even if decoding throws.
                            selectedImageBitmap = BitmapFactory.decodeStream(imageStream);
                        } finally {
                            imageStream.close();
                        }
                        // Images at least 700 by 300 pixels go to the crop step and smaller ones
                        // are uploaded as they are. For example, a 1200x800 image is cropped,
                        // while 640x480 fails the width test and is uploaded directly.
                        if (selectedImageBitmap.getWidth() >= 700 && selectedImageBitmap.getHeight() >= 300) {
                            isCroppedImage = true;
                            openCropSection(selectedImage);
                        } else {
                            try {
                                isCroppedImage = false;
                                // The gallery result is a content URI, so its DATA column is
                                // queried for the file path on disk. Parsing that path gives a URI
                                // whose getPath returns the path for UploadImage.
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                                try {
                                    cursor.moveToFirst();
                                    mImageFile = Uri.parse(cursor.getString(cursor.getColumnIndex(filePathColumn[0])));
                                } finally {
                                    cursor.close();
                                }
                                uploadImage = new UploadImage();
                                uploadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppPopups.getInstance().showMessage(mActivity, "Uploading failed. Please try again later!", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PIC_CROP:
                try {
                    // The crop activity writes into mImageFile, which openCropSection set, so on
                    // success that file is uploaded; a null result intent uploads nothing.
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            if (mImageFile != null) {
                                uploadImage = new UploadImage();
                                uploadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                AppPopups.getInstance().showMessage(mActivity, "Unable to crop image at this time. Please try again later!", Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        // On cancel the temp file is removed and mImageFile is cleared, so a later
                        // result cannot upload it.
                        if (mCropFile != null) {
                            mCropFile.delete();
                        }
                        mImageFile = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Clears upload state tied to this view; a task that is already running is not cancelled
        // here.
        isCroppedImage = false;
        uploadImage = null;
        super.onDestroyView();
    }

    /**
     * Looks the views up in rootView rather than the parameter, so onCreateView must assign
     * rootView first.
     */
    private void initViews(View view) {
        try {
            cover = (ImageView) rootView.findViewById(R.id.imgCover);
            editCover = (Button) rootView.findViewById(R.id.editcover);
            name = (EditText) rootView.findViewById(R.id.fan_name);
            url = (EditText) rootView.findViewById(R.id.fan_url);
            role = (TextView) rootView.findViewById(R.id.role);
            tag = (EditText) rootView.findViewById(R.id.fan_Tags);
            status = (EditText) rootView.findViewById(R.id.fan_bio);
            save = (Button) rootView.findViewById(R.id.btn_saveChanges);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCropSection(Uri uri) {
        File f = null;
        try {
            // The temp file goes in the external storage root, with a name starting "crop" and the
            // suffix ".JPEG". If it cannot be created, the crop result is written back to the
            // source URI instead.
            f = File.createTempFile("crop", "." + Bitmap.CompressFormat.JPEG.toString(), Environment.getExternalStorageDirectory());
        } catch (Exception e) {
        }
        mCropFile = f;
        if (f != null) {
            mImageFile = Uri.fromFile(f);
        } else {
            mImageFile = uri;
        }

        // Asks an activity that handles the crop action for a 700 by 300 JPEG written to
        // mImageFile; the result comes back under PIC_CROP.
        Intent getImage = new Intent("com.android.camera.action.CROP");
        getImage.setData(uri);
        getImage.putExtra("outputX", 700);
        getImage.putExtra("outputY", 300);
        getImage.putExtra("aspectX", 2);
        getImage.putExtra("aspectY", 1);
        getImage.putExtra("output", mImageFile);
        getImage.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(getImage, PIC_CROP);
    }

    /**
     * Uploads mImageFile as the fan page cover. It shows a loading dialog first, which
     * handleResponse hides, or changeImageRequest when the request fails.
     */
    public class UploadImage extends AsyncTask<Void, Void, Boolean> {

        /**
         * Private, so tasks are created only inside this fragment.
         */
        private UploadImage() {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is showing before the
            // network call starts.
            super.onPreExecute();
            AppPopups.getInstance().showLoadingAlertDialog(mActivity, "Uploading image. Please wait...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread, and changeImageRequest blocks on the network call. The
            // result is true whenever the file exists, because request errors are caught inside
            // changeImageRequest. So onPostExecute reports only a missing file. The outcome
            // messages and hiding the loading dialog happen in handleResponse, or in
            // changeImageRequest when the request fails.
            if (Utils.isFileExists(mImageFile.getPath())) {
                changeImageRequest(new File(mImageFile.getPath()));
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isUploaded) {
            if (!isUploaded)
                AppPopups.getInstance().showMessage(mActivity, "Uploading failed. Please try again later!", Toast.LENGTH_SHORT);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Blocking multipart POST to the profilePic URL, called from UploadImage.doInBackground. It
     * carries the user token, type "cover", the logged-in user's fan page id and the file under
     * profile_pic. The whole response body is passed to handleResponse on the same background
     * thread.
     */
    private void changeImageRequest(final File selectedImage) {
        try {
            mHttpClient = new DefaultHttpClient();
            mHttpPost = new HttpPost(Utils.getUrl("profilePic"));
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("token", new StringBody(AppController.getInstance().getUser().getToken()));
            entity.addPart("type", new StringBody("cover"));
            entity.addPart("fanpageid", new StringBody(AppController.getInstance().getUser().getFanpageid()));
            entity.addPart("profile_pic", new FileBody(selectedImage));
            mHttpPost.setEntity(entity);
            HttpResponse mResponse = mHttpClient.execute(mHttpPost);
            HttpEntity mResEntity = mResponse.getEntity();
            String AB = EntityUtils.toString(mResEntity);
            handleResponse(AB, selectedImage);
        } catch (Exception e) {
            e.printStackTrace();
            // UI work from this background thread has to go through runOnUiThread; this path hides
            // the dialog that onPreExecute opened.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppPopups.getInstance().hideLoadingAlertDialog();
                    AppPopups.getInstance().showMessage(mActivity, "Uploading failed. Please try again later!", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Parses the status, error text and picUrl from the body on the background thread, then posts
     * the UI result. imageUrl is written here and then read by the posted runnable and by
     * reloadFragment.
     */
    private void handleResponse(String response, final File selectedImage) {
        try {
            final int status = NetworkUtils.getInstance().getRequestFlagStatus(response);
            final String errorMsg = NetworkUtils.getInstance().getRequestString(response, "error");
            imageUrl = NetworkUtils.getInstance().getRequestString(response, "picUrl");
            if (status == 1) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        // Status 1 without a picUrl only hides the dialog, with no message and no
                        // reload.
                        if (imageUrl != null) {
                            AppPopups.getInstance().showMessage(mActivity, "Uploaded Successfully", Toast.LENGTH_SHORT);
                            AppController.getInstance().getUser().setCover(imageUrl);
                            reloadFragment();
                        }
                    }
                });
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        // The server's error text comes first; an empty or missing one falls back
                        // to the generic message.
                        AppPopups.getInstance().showMessage(mActivity,
                                !TextUtils.isEmpty(errorMsg) ? errorMsg : "Oops! We're sorry, but something went wrong. Please try again later!",
                                Toast.LENGTH_SHORT);
                    }
                });
            }
            // The cropped copy is deleted whatever the status, once the request has returned; the
            // posted runnables do not use the file.
            if (isCroppedImage) {
                selectedImage.delete();
                isCroppedImage = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the last submitted text into the displayed fields and the upload URL into mCover,
     * then reloads the current fragment. Text that is still null because save was never pressed is
     * skipped.
     */
    private void reloadFragment() {
        try {
            if (getTitle != null) mTitle = getTitle;
            if (getBio != null) mBio = getBio;
            if (getTags != null) mTags = getTags;
            mCover = imageUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.reloadCurrentFragment();
    }

    /**
     * Queues a Volley POST to editSettings with type "fanpage". The loading dialog is shown before
     * queuing and both listeners hide it. Only a response that passes isResponseOk with status 1
     * is saved and reloaded; one that fails isResponseOk just closes the dialog without a message.
     */
    private void changeInformationRequest(final String fanpage_title,
                                          final String fanpageid,
                                          final String fanpage_bio,
                                          final String tags) {
        GarrorioStringRequest changeInformationReq = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("editSettings"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            int status = NetworkUtils.getInstance().getRequestFlagStatus(response);
                            if (status == 1) {
                                AppPopups.getInstance().showMessage(mActivity, "Information saved.!", Toast.LENGTH_LONG);
                                reloadFragment();
                            } else {
                                AppPopups.getInstance().showMessage(mActivity, "Unable to Change the Information!", Toast.LENGTH_LONG);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                Utils.processRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("type", "fanpage");
                params.put("fanpage_title", fanpage_title);
                params.put("fanpageid", fanpageid);
                params.put("fanpage_bio", fanpage_bio);
                params.put("tags", tags);
                return Utils.checkParams(params);
            }
        };
        AppPopups.getInstance().showLoadingAlertDialog(mActivity, "Saving Information. Please wait...");
        AppController.getInstance().addToRequestQueue(changeInformationReq, EditFanPageFragment.class.getName());
    }

    private void updateView() {
        // The label is the user's role with its first letter upper-cased; for example, role
        // "artist" gives "Artist Name". Without a role the label is "Page Name".
        if (AppController.getInstance().getUser().getRole() == null) {
            role.setText("Page Name");
        } else {
            myString = AppController.getInstance().getUser().getRole();
            upperString = myString.substring(0, 1).toUpperCase() + myString.substring(1);
            role.setText(upperString + " Name");
        }
        name.setText(mTitle);
        status.setText(mBio);
        url.setText(mUrl);
        tag.setText(mTags);
        // Removing the key listener makes the alias field read-only while it still shows its text.
        url.setKeyListener(null);

        BitmapUtils.loadImage(mCover, R.drawable.placeholder_artist, cover);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getTitle = name.getText().toString();
                    getBio = status.getText().toString();
                    getTags = tag.getText().toString();
                    // Checks run in the order name, tags, bio, and only the first empty field is
                    // reported. The entered text is stored before the checks, so reloadFragment
                    // can use it after a successful save.
                    if (getTitle.equals("")) {
                        AppPopups.getInstance().showMessage(mActivity, "Name is empty!", Toast.LENGTH_SHORT);
                    } else if (getTags.equals("")) {
                        AppPopups.getInstance().showMessage(mActivity, "Tag is empty!", Toast.LENGTH_SHORT);
                    } else if (getBio.equals("")) {
                        AppPopups.getInstance().showMessage(mActivity, "Bio is empty!", Toast.LENGTH_SHORT);
                    } else {
                        // The id comes from the fragment arguments, while the cover upload takes
                        // the fan page id from the logged-in user.
                        changeInformationRequest(getTitle, mId, getBio, getTags);
                    }
                } catch (Exception e) {
                    AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
                }
            }
        });

        // Picking a cover starts the gallery, crop and upload chain handled in onActivityResult.
        editCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageGallery();
            }
        });
    }
}
