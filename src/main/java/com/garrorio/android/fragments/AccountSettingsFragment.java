/*
 * Lets the signed-in user view and edit their profile settings: full name, status, about text,
 * country, three notification switches, who may message them, profile picture and password.
 * initViews looks up the views and attaches their listeners, and fillInfo then copies the cached
 * user from AppController into them. Save splits the full name, posts every field to the
 * editSettings endpoint and, once the server accepts, writes the same values back into the cached
 * user and reloads. A picked picture passes through onActivityResult: large images go to the
 * cropper first and small ones are sent as they are, both by the UploadImage task, which posts a
 * multipart form off the main thread. Password changes go through a dialog whose checks must pass
 * before a changePassword request is queued.
 */
package com.garrorio.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImage;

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
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingsFragment extends GarrorioBaseFragment {
    private View rootView;
    Dialog dialog;
    TextView btnSaveChanges, btnChangeImage, btnRegisterArySaholat, changePass, changePasstxt, country;
    ImageView selectPhoto, ic_edit;
    ImageView selectEveryone, selectPeopleFollowed, selectNoOne;
    RelativeLayout rl_noOne, rl_peopleFollowed, rl_everyone;
    LinearLayout passLayout;
    /**
     * Holds "everyone", "profile_followings" or "no_one" as set by the three message rows, or
     * whatever value the cached user held when fillInfo ran; it is only sent to the server when
     * Save is pressed.
     */
    String whoCanMessage;
    private Switch switch_push_notification,switch_location,switch_email;
    EditText binfo, etAbout;
    EditText fName;

    /**
     * The argument Bundle attached here is empty, and nothing in this class reads it back.
     */
    public static AccountSettingsFragment newInstance() {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AccountSettingsFragment() {
    }
    /**
     * The first three hold the cached user's settings as read by fillInfo and only drive the
     * initial switch states; the three below are the values that Save sends.
     */
    String pushNotificationStatus,locationSwitchStstus,emailSwitchStstus;
    /**
     * Push and location are sent as "1" or "0" and email as "enable" or "disable", matching the
     * strings fillInfo compares against when it sets the switches.
     */
    String push_swich_status;
    String location_switch_status;
    String email_switch_status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating or filling the form is printed and swallowed, and whatever
        // rootView holds at that point is returned.
        try {
            rootView = inflater.inflate(R.layout.activity_account_settings, container, false);
            setUpActionBar(rootView, "Account Settings");
            mCurrentFragmentTag = "ACCOUNT_SETTINGS";
            // initViews must run before fillInfo, because fillInfo writes into the views that
            // initViews looks up.
            initViews();
            fillInfo();
            Utils.publishGoogleAnalyticsEvent("section", "open", "Account Settings");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    public void initViews() {
        btnSaveChanges = (TextView) rootView.findViewById(R.id.btn_saveChanges);
        btnChangeImage = (TextView) rootView.findViewById(R.id.btnUploadImage);
        country = (TextView) rootView.findViewById(R.id.et_fan_country);
        switch_email = (Switch)rootView.findViewById(R.id.switch_email);
        switch_push_notification = (Switch)rootView.findViewById(R.id.switch_push_notification);
        switch_location = (Switch)rootView.findViewById(R.id.switch_location);
        btnRegisterArySaholat = (TextView) rootView.findViewById(R.id.btn_arySaholat);
        selectPhoto = (ImageView) rootView.findViewById(R.id.iv_profileImage);
        binfo = (EditText) rootView.findViewById(R.id.et_fan_bio);
        ic_edit = (ImageView) rootView.findViewById(R.id.edit_icon);
        etAbout = (EditText) rootView.findViewById(R.id.et_fan_about);
        fName = (EditText) rootView.findViewById(R.id.et_fname);
        changePass = (TextView) rootView.findViewById(R.id.changePass);
        passLayout = (LinearLayout) rootView.findViewById(R.id.passLayout);
        // this is for choose to whom messaeges you want
        selectEveryone = (ImageView) rootView.findViewById(R.id.selectEveryone);
        selectPeopleFollowed = (ImageView) rootView.findViewById(R.id.selectPeopleFollowed);
        selectNoOne = (ImageView) rootView.findViewById(R.id.selectnoOne);
        rl_noOne = (RelativeLayout) rootView.findViewById(R.id.rl_noOne);
        rl_peopleFollowed = (RelativeLayout) rootView.findViewById(R.id.rl_peopleFollowed);
        rl_everyone = (RelativeLayout) rootView.findViewById(R.id.rl_everyone);
        // The three rows act as one single-choice group: each click shows only its own tick image
        // and stores the matching value in whoCanMessage, so the last row clicked before Save
        // wins.
        rl_noOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEveryone.setVisibility(View.GONE);selectPeopleFollowed.setVisibility(View.GONE);selectNoOne.setVisibility(View.VISIBLE);
                whoCanMessage = "no_one";
            }
        });
        rl_peopleFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEveryone.setVisibility(View.GONE);selectPeopleFollowed.setVisibility(View.VISIBLE);selectNoOne.setVisibility(View.GONE);
                whoCanMessage = "profile_followings";
            }
        });
        rl_everyone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEveryone.setVisibility(View.VISIBLE);selectPeopleFollowed.setVisibility(View.GONE);selectNoOne.setVisibility(View.GONE);
                whoCanMessage = "everyone";
            }
        });

        // Each switch listener rewrites a status string as the switch moves; the Save handler
        // recomputes all three from isChecked before sending, so these listener values are not the
        // ones that reach the server.
        switch_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    push_swich_status ="1";
                }else{
                    push_swich_status ="0";
                }
            }
        });

        switch_push_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    location_switch_status = "1";
                }else{
                    location_switch_status = "0";
                }
            }
        });
        // Email uses "enable"/"disable" rather than "1"/"0", the same pair fillInfo checks for.
        switch_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    email_switch_status = "enable";
                }else{
                    email_switch_status = "disable";
                }
            }
        });

        btnChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageGallery();
            }
        });

        btnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(binfo);
                Utils.hideKeyboard(etAbout);
                Utils.hideKeyboard(fName);
                Utils.hideKeyboard(country);
                // The registration button stays unclickable while the save request is in flight;
                // both the success and the error listener in changeInformationRequest turn it back
                // on.
                btnRegisterArySaholat.setClickable(false);
                String fullName = fName.getText().toString();
                String bio = binfo.getText().toString();
                String about = etAbout.getText().toString();
                String _country = country.getText().toString();
                // The switch state at click time is the source of truth: these three blocks
                // overwrite whatever the listeners stored earlier.
                if(switch_push_notification.isChecked()) {
                    push_swich_status ="1";
                }else{
                    push_swich_status ="0";
                }

                if(switch_location.isChecked()) {
                    location_switch_status ="1";
                }else{
                    location_switch_status ="0";
                }

                if(switch_email.isChecked()) {
                    email_switch_status ="enable";
                }else{
                    email_switch_status ="disable";
                }
                // A name that is blank after trimming sends no request and shows a prompt instead.
                if (!fullName.trim().equals("")) {
                    // First word is the first name, the rest forms the last name
                    String[] s = fullName.split("\\s+");
                    String firstName = "";
                    String lname = "";
                    if (s.length == 1) {
                        firstName = s[0];
                    } else {
                        firstName = s[0];
                        for (int i = 1; i < s.length; i++) {
                            lname = lname + " " + s[i];
                        }

                    }
                    firstName = firstName.trim();
                    lname = lname.trim();
                    // whoCanMessage is the field's current value: the last row clicked, or the
                    // value loaded by fillInfo.
                    changeInformationRequest(firstName, lname, bio, about, _country, push_swich_status, location_switch_status, email_switch_status,whoCanMessage);
                } else {
                    if (fullName.trim().equals(""))
                        AppPopups.getInstance().showMessage(mActivity, "Please Enter Your First Name", Toast.LENGTH_LONG);
                    else
                        AppPopups.getInstance().showMessage(mActivity, "Please Enter Your First Name and Last Name", Toast.LENGTH_LONG);
                }
            }
        });

        btnRegisterArySaholat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the content of R.id.container with the registration fragment under the
                // tag "ARY_REGISTER".
                Utils.transactFragment(true, R.id.container, RegisterArySahulatFragment.newInstance(), "ARY_REGISTER");
            }
        });

        // The edit icon and the change-password text both open the same dialog.
        ic_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordDialog();
            }
        });

        changePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordDialog();

            }
        });
        // Moves focus onto the root view, so no edit field holds it when the screen first appears.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Three kinds of result arrive here: the gallery pick (SELECT_PHOTO), PIC_CROP, and
            // the cropper library's own request code set up by openCropSection.
            switch (requestCode) {
                case SELECT_PHOTO:
                    if (resultCode == Activity.RESULT_OK) {
                        // The whole image is decoded only to read its size; a null intent or an
                        // unreadable stream throws and ends up in the outer catch.
                        Uri imageUrl = data.getData();
                        InputStream in = mActivity.getContentResolver().openInputStream(imageUrl);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // Example: a 1024x768 image passes both checks and goes to the cropper,
                        // with isCroppedImage set so the cropped copy is deleted after upload; a
                        // 200x400 image fails the width check and is uploaded unchanged.
                        if (bitmap.getWidth() >= 300 && bitmap.getHeight() >= 300) {
                            isCroppedImage = true;
                            openCropSection(imageUrl);
                        } else {
                            try {
                                // The MediaStore DATA column gives the image's file-system path;
                                // mImageFile becomes a Uri parsed from that path, so UploadImage's
                                // getPath() gets back the same path.
                                String filePath = MediaStore.Images.Media.DATA;
                                String[] projection = {filePath};
                                Cursor cursor = mActivity.getContentResolver().query(imageUrl, projection, null, null, null);
                                try {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(projection[0]);
                                    mImageFile = Uri.parse(cursor.getString(columnIndex));
                                } finally {
                                    cursor.close();
                                }
                                // Keeping isCroppedImage false here stops handleResponse from
                                // deleting the user's original gallery file after the upload.
                                isCroppedImage = false;
                                uploadImage = new UploadImage();
                                uploadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppPopups.getInstance().showMessage(mActivity, "Uploading failed. Please try again later!", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    break;
                // Uploads whatever mImageFile already holds when the result is OK and carries an
                // intent; any other result code clears mImageFile.
                case PIC_CROP:
                    try {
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
                            mImageFile = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The cropper's result carries the Uri of the cropped output, which becomes the
                // file to upload; isCroppedImage was set to true before the cropper was opened.
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    try {
                        CropImage.ActivityResult result = CropImage.getActivityResult(data);
                        if (resultCode == Activity.RESULT_OK) {

                            mImageFile = result.getUri();
                            if (mImageFile != null) {
                                uploadImage = new UploadImage();
                                uploadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                AppPopups.getInstance().showMessage(mActivity, "Unable to crop image at this time. Please try again later!", Toast.LENGTH_SHORT);
                            }

                        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                            // A crop error clears isCroppedImage so no file is deleted later.
                            // Results that are neither OK nor the error code, such as a cancel,
                            // change nothing here.
                            Exception error = result.getError();
                            isCroppedImage = false;
                            AppPopups.getInstance().showMessage(mActivity, "Unable to crop image at this time. Please try again later!", Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no user is cached. Every value shown comes from AppController's in-memory
     * user, not from the server.
     */
    public void fillInfo() {
        try {
            if (AppController.getInstance().getUser() != null) {
                BitmapUtils.loadRoundedImage(AppController.getInstance().getUser().getProfile_pic(),R.drawable.member_placeholder, selectPhoto);
                binfo.setText(AppController.getInstance().getUser().getStatus());
                etAbout.setText(AppController.getInstance().getUser().getArtistBio());
                // First and last names are joined with a space, which Save's split undoes: "Ann "
                // with an empty last name splits to ["Ann"] because trailing empty parts are
                // dropped.
                fName.setText(AppController.getInstance().getUser().getFirst_name() + " " + AppController.getInstance().getUser().getLast_name());
                country.setText(AppController.getInstance().getUser().getCountry());
                pushNotificationStatus = AppController.getInstance().getUser().getGcm_push();
                locationSwitchStstus=AppController.getInstance().getUser().getLocate();
                emailSwitchStstus=AppController.getInstance().getUser().getEmail_settings();
                whoCanMessage = AppController.getInstance().getUser().getMessage_settings();

                // Any value other than the two named ones ticks the "no one" row, but
                // whoCanMessage keeps the original value and is sent as it is unless a row is
                // clicked.
                if (whoCanMessage.equals("everyone")) {
                    selectEveryone.setVisibility(View.VISIBLE);
                    selectPeopleFollowed.setVisibility(View.GONE);
                    selectNoOne.setVisibility(View.GONE);
                } else if (whoCanMessage.equals("profile_followings")) {
                    selectEveryone.setVisibility(View.GONE);
                    selectPeopleFollowed.setVisibility(View.VISIBLE);
                    selectNoOne.setVisibility(View.GONE);
                } else {
                    selectEveryone.setVisibility(View.GONE);
                    selectPeopleFollowed.setVisibility(View.GONE);
                    selectNoOne.setVisibility(View.VISIBLE);
                }

                // Only "1" (or, for email, "enable", ignoring case) turns a switch on; any other
                // string turns it off.
                if (pushNotificationStatus.equalsIgnoreCase("1") ) {
                    switch_push_notification.setChecked(true);
                }else{
                    switch_push_notification.setChecked(false);
                }
                if (emailSwitchStstus.equalsIgnoreCase("enable") ) {
                    switch_email.setChecked(true);
                }else{
                    switch_email.setChecked(false);
                }
                if (locationSwitchStstus.equalsIgnoreCase("1") ) {
                    switch_location.setChecked(true);
                }else{
                    switch_location.setChecked(false);
                }

                // Accounts with a Facebook id that is neither null nor "0" have the password
                // section hidden, so the password dialog cannot be opened from the layout.
                if (AppController.getInstance().getUser().getFb_id() != null && !"0".equalsIgnoreCase(AppController.getInstance().getUser().getFb_id())) {
                    passLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call and keeps it in the dialog field, so the password request's
     * success handler can dismiss it later.
     */
    public void changePasswordDialog() {
        try {
            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // ColorDrawable(0) is fully transparent, so only the dialog layout's own background
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialogue_change_password);
            Button save = (Button) dialog.findViewById(R.id.btn_changePassSave);
            final EditText currentPassword = (EditText) dialog.findViewById(R.id.et_current_password);
            final EditText changePassword = (EditText) dialog.findViewById(R.id.et_change_password);
            final EditText changePasswordAgain = (EditText) dialog.findViewById(R.id.et_change_password_again);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentPass = currentPassword.getText().toString();
                    String newPass = changePassword.getText().toString();
                    String newPassRe = changePasswordAgain.getText().toString();
                    // Rules: the current password must be longer than 3 characters, and the new
                    // password must equal the repeat and be at least 8 characters. Example: the
                    // current password "abc" is rejected as not valid, while "secret12" typed
                    // twice passes.
                    if (currentPass.length() > 3) {
                        if (newPass.equals(newPassRe) && newPass.length() > 7) {
                             changePasswordRequest(currentPass, newPass);
                        } else {
                            // Messages are chosen in this order: new password empty, new password
                            // too short, repeat empty, mismatch. Example: new "password1" with an
                            // empty repeat gets the re-enter prompt.
                            if (newPass.equals(""))
                                AppPopups.getInstance().showMessage(mActivity, "Please Enter New Password.", Toast.LENGTH_SHORT);
                            else if (newPass.length() < 8)
                                AppPopups.getInstance().showMessage(mActivity, "Password must contain 8 characters.", Toast.LENGTH_SHORT);
                            else if (newPassRe.equals(""))
                                AppPopups.getInstance().showMessage(mActivity, "Please Re-enter Your New Password ", Toast.LENGTH_SHORT);
                            else
                                AppPopups.getInstance().showMessage(mActivity, "Password Doesn't Match.", Toast.LENGTH_SHORT);
                        }
                    } else {
                        if (currentPass.equals(""))
                            AppPopups.getInstance().showMessage(mActivity, "Please Enter Your Current Password", Toast.LENGTH_SHORT);
                        else
                            AppPopups.getInstance().showMessage(mActivity, "Current password is not valid", Toast.LENGTH_SHORT);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the activity held in Constants.context to refresh the user; a wrong activity type or
     * any other failure is caught, so reloadCurrentFragment still runs.
     */
    private void reloadFragment() {
        try {
            HomeActivity activity = (HomeActivity) Constants.context;
            if (activity != null)
                activity.updateUserRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.reloadCurrentFragment();
    }

    /**
     * Shows a loading dialog and queues a form POST; both listeners hide the dialog again. The
     * cached user is changed only inside the success path.
     */
    private void changeInformationRequest(final String firstName, final String lname, final String bio, final String about, final String country, final String push_swich_status, final String location_switch_status, final String email_switch_status, final String whoCanMessage) {
        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("editSettings"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                btnRegisterArySaholat.setClickable(true);
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    // A response that passes isResponseOk but contains the text "Wrong" anywhere
                    // counts as a failure and leaves the cached user unchanged.
                    if (response.contains("Wrong")) {
                        AppPopups.getInstance().showMessage(mActivity, "Unable to Change the Information!", Toast.LENGTH_LONG);
                    } else {
                        // Trimmed values are written into the cached user before reloadFragment
                        // runs, so anything that reads the cache afterwards sees the saved
                        // settings.
                        AppController.getInstance().getUser().setFirst_name(firstName.trim());
                        AppController.getInstance().getUser().setLast_name(lname.trim());
                        AppController.getInstance().getUser().setStatus(bio.trim());
                        AppController.getInstance().getUser().setArtistBio(about.trim());
                        AppController.getInstance().getUser().setCountry(country.trim());
                        AppController.getInstance().getUser().setGcm_push(push_swich_status);
                        AppController.getInstance().getUser().setLocate(location_switch_status);
                        AppController.getInstance().getUser().setEmail_settings(email_switch_status);
                        AppController.getInstance().getUser().setMessage_settings(whoCanMessage);
                        reloadFragment();
                        AppPopups.getInstance().showMessage(mActivity, "Your information's saved successfully!", Toast.LENGTH_SHORT);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                btnRegisterArySaholat.setClickable(true);
                Utils.processRequestError(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("first_name", firstName);
                params.put("bio_status", bio);
                params.put("type", "profile");
                params.put("last_name", lname);
                params.put("about", about);
                params.put("country", country);
                params.put("gcm_push", push_swich_status);
                params.put("locate",location_switch_status);
                // Reads the fragment field when the body is built rather than the whoCanMessage
                // argument captured for the success handler.
                params.put("message_settings", AccountSettingsFragment.this.whoCanMessage);
                params.put("email_settings", email_switch_status);
                return Utils.checkParams(params);
            }
        };
        // The request is tagged with HomeActivity's class name in AppController's queue.
        AppPopups.getInstance().showLoadingAlertDialog(Constants.context, "Saving Information. Please wait...");
        AppController.getInstance().addToRequestQueue(request, HomeActivity.class.getName());
    }

    /**
     * Kept in fields so UploadImage.onCancelled can abort the post and shut down the client from
     * another thread while execute is blocked.
     */
    HttpClient mHttpClient;
    HttpPost mHttpPost;



    /**
     * Runs on UploadImage's background thread and blocks until the server answers. It sends token,
     * type "profile" and the image file as a multipart form, hands the reply to handleResponse,
     * and reports any failure on the UI thread.
     */
    private void changeImageRequest(File fileUri) {
        try {
            mHttpClient = new DefaultHttpClient();
            mHttpPost = new HttpPost(Utils.getUrl("profilePic"));
            MultipartEntity mPostEntity = new MultipartEntity();
            mPostEntity.addPart("token", new StringBody(AppController.getInstance().getUser().getToken()));
            mPostEntity.addPart("type", new StringBody("profile"));
            mPostEntity.addPart("profile_pic", new FileBody(fileUri));
            mHttpPost.setEntity(mPostEntity);
            HttpResponse response = mHttpClient.execute(mHttpPost);
            HttpEntity resEntity = response.getEntity();
            String jsonResponse = EntityUtils.toString(resEntity);
            handleResponse(jsonResponse, fileUri);
        } catch (Exception e) {
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppPopups.getInstance().hideLoadingAlertDialog();
                    AppPopups.getInstance().showMessage(mActivity, "Uploading failed. Please try again later!", Toast.LENGTH_SHORT);
                }
            });
        } finally {
            // Runs on success and on failure, releasing the connections of the client created for
            // this single upload.
            mHttpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Still on the background thread, so every UI change is posted through runOnUiThread. A status
     * flag of 1 counts as success; the "error" and "picUrl" strings are read from the reply for
     * the two outcomes.
     */
    private void handleResponse(String response, final File fileUri) {
        try {

            int status = NetworkUtils.getInstance().getRequestFlagStatus(response);
            final String error = NetworkUtils.getInstance().getRequestString(response, "error");
            final String imageUrl = NetworkUtils.getInstance().getRequestString(response, "picUrl");
            if (status == 1) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        // With status 1 but no picUrl, the loading dialog closes without any
                        // message and the cached picture stays as it was.
                        if (imageUrl != null) {
                            AppPopups.getInstance().showMessage(mActivity, "Uploaded Successfully", Toast.LENGTH_SHORT);
                            AppController.getInstance().getUser().setProfile_pic(imageUrl);
                             reloadFragment();
                        }
                    }
                });
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        // Shows the server's error text when it is non-empty, otherwise a generic
                        // apology.
                        AppPopups.getInstance().showMessage(mActivity, (!TextUtils.isEmpty(error) ? error : "Oops! We're sorry, but something went wrong. Please try again later!"), Toast.LENGTH_SHORT);
                    }
                });
            }
            // Only a cropper output is deleted, whether or not the upload succeeded; files picked
            // straight from the gallery reach this point with the flag false.
            if (isCroppedImage == true) {
                fileUri.delete();
                isCroppedImage = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog and queues a form POST with the token, old password and new password;
     * the dialog stays open unless the server reports success.
     */
    private void changePasswordRequest(final String currentPass, final String newPass) {
        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("changePassword"), new Response.Listener<String>() {

            String error;

            @Override
            public void onResponse(String response) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // getString throws when the "error" key is missing, so such a reply falls
                        // back to "Unable to Change Password!"; an empty error string is the only
                        // success case.
                        error = object.getString("error");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        error = "Unable to Change Password!";
                    }
                    if (!error.equals("")) {
                        AppPopups.getInstance().showMessage(mActivity, "" + error, Toast.LENGTH_LONG);

                    } else {
                        AppPopups.getInstance().showMessage(mActivity, "Your Password has been Changed Successfully!", Toast.LENGTH_SHORT);
                        // The dialog is dismissed only on success, so after a server error the
                        // user can correct the fields and press save again.
                        Utils.dismissDialog(dialog);
                        dialog = null;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                Utils.processRequestError(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("old_pass", currentPass);
                params.put("new_pass", newPass);
                return Utils.checkParams(params);
            }
        };
        AppPopups.getInstance().showLoadingAlertDialog(Constants.context, "Saving Information. Please wait...");
        AppController.getInstance().addToRequestQueue(request, HomeActivity.class.getName());
    }

    /**
     * Request code for the gallery pick intent; PIC_CROP below is the other code checked in
     * onActivityResult.
     */
    public static final int SELECT_PHOTO = 107;
    private final int PIC_CROP = 2;
    /**
     * The image to upload, set either from the gallery's DATA path or from the cropper result;
     * UploadImage reads its path on the background thread.
     */
    Uri mImageFile = null;
    /**
     * True means the file being uploaded is a temporary cropper output that handleResponse should
     * delete afterwards.
     */
    Boolean isCroppedImage = false;

    /**
     * Drops the static task reference and resets the crop flag; it does not call cancel on a task
     * that is already running.
     */
    @Override
    public void onDestroyView() {
        isCroppedImage = false;
        uploadImage = null;
        super.onDestroyView();
    }

    private void openImageGallery() {
        // Picks from the shared external image store; the chosen Uri comes back to
        // onActivityResult under SELECT_PHOTO.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    /**
     * An aspect ratio of 300:300 forces a square crop. Passing this fragment makes the result come
     * back to its onActivityResult under the library's request code, and any failure to start the
     * cropper is ignored.
     */
    private void openCropSection(Uri uri) {
        try {
            CropImage.activity(uri)
                    .setAspectRatio(300, 300)
                    .start(getContext(), this);

        } catch (Exception e) {
        }
    }

    /**
     * Each upload creates a new task, since an AsyncTask can run only once; the newest one is kept
     * in the static uploadImage field.
     */
    public class UploadImage extends AsyncTask<Void, Void, Boolean> {

        private UploadImage() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog shown here is closed by changeImageRequest or handleResponse on
            // the UI thread.
            AppPopups.getInstance().showLoadingAlertDialog(Constants.context, "Uploading image. Please wait...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Fails without any network call when no image is set or no file exists at its path;
            // onPostExecute then shows the failure message.
            if (mImageFile != null && Utils.isFileExists(mImageFile.getPath())) {
                File imageFile = new File(mImageFile.getPath());
                changeImageRequest(imageFile);
                // True only means the request was attempted; upload success or failure has already
                // been reported by changeImageRequest or handleResponse.
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess == false) {
                AppPopups.getInstance().showMessage(mActivity, "Uploading failed. Please try again later!", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onCancelled() {
            // Aborting the post and shutting down the client interrupts a blocking execute in
            // changeImageRequest, whose catch block then reports the failure.
            super.onCancelled();

            GarrorioLogUtils.d("Garrorio", "Cancelled");
            if (mHttpPost != null) {
                mHttpPost.abort();
            }
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().closeExpiredConnections();
                mHttpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Static, so it outlives a single fragment instance; onDestroyView only clears the reference
     * and leaves a running task going.
     */
    public static UploadImage uploadImage = null;
}
