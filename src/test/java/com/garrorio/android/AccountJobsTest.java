/*
 * Robolectric tests that walk account and social flows through the app's real screens, clicking
 * views and typing text as a user would. Each test first calls signIn, which builds a new AppHost
 * and sets the host and home fields that every other helper reads. After that, the test opens a
 * flow from the More list or from an incoming link. Screens the app starts for a result, such as
 * the gallery, a cropper, Facebook, Google sign-in or location settings, are answered by hand
 * through the shadow of home. Outcomes are checked against toasts, views of the fragment in
 * R.id.container, and the per-table records that Backend.get() holds.
 */
package com.garrorio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.IncomingLinksActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.LoginSplashActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.fragments.EditFanPageFragment;
import com.garrorio.android.fragments.GarrorioBaseFragment;
import com.garrorio.android.fragments.MoreOptionsFragment;
import com.garrorio.android.fragments.PeopleNearByMapFragment;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.Utils;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Account and social jobs, each run from Home or the More list as a signed-in user runs it. */
@RunWith(GarrorioTestRunner.class)
public class AccountJobsTest {
    /**
     * signIn replaces both fields, and home is reassigned whenever a step leads to a new
     * HomeActivity, so the helpers always act on the latest home screen.
     */
    private AppHost host;
    private HomeActivity home;

    /** Starts the app (it signs in a guest), then signs in from More → Login. */
    private void signIn(String email, String password) {
        host = new AppHost(true);
        // as in a fresh process: the app's statics still hold the last test's user and screen
        AppController.getInstance().setUser(null);
        AppSharedPreferences.getInstance().saveUser(null);
        GarrorioBaseFragment.mCurrentFragmentTag = null;
        // The user is cleared before the splash runs, because the splash is where the app signs in
        // its guest.
        host.answerPermissions(Robolectric.buildActivity(SplashActivity.class).setup().get(), true);
        home = host.follow(HomeActivity.class);
        more("Login");
        login(email, password);
    }

    /**
     * Reaches LoginActivity by following from the current screen, so the caller must have just
     * opened it: More then Login in signIn, or the login splash's sign-in button after a logout.
     */
    private void login(String email, String password) {
        LoginActivity login = host.follow(LoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.et_username, email);
        type(login.getWindow().getDecorView(), R.id.et_password, password);
        login.findViewById(R.id.btn_signin).performClick();
        home = host.follow(HomeActivity.class);
        host.run(300);
    }

    /**
     * Runs the host before reading R.id.container, so a fragment transaction that a click has just
     * committed is in place; every screen and field lookup goes through here.
     */
    private Fragment current() {
        host.run(100);
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Throws NullPointerException when the container is empty, because current() then returns
     * null.
     */
    private View screen() {
        return current().getView();
    }

    /**
     * Clicks the More tab, then casts whatever the container holds; a ClassCastException means the
     * tab did not land on MoreOptionsFragment.
     */
    private MoreOptionsFragment moreTab() {
        home.findViewById(R.id.tab_more).performClick();
        return (MoreOptionsFragment) current();
    }

    private void more(String title) {
        host.more(home, title);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Returns "" instead of null when no toast has been shown, so comparing with "" asserts that
     * no toast appeared, as the last password row does.
     */
    private static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    /**
     * Clears the toasts after a match, so a later wait cannot succeed on this same toast.
     */
    private void toast(String text) {
        host.waitFor("toast " + text, () -> toast().contains(text));
        ShadowToast.reset();
    }

    /** The screen the app started (named by action or class). */
    private Intent started(String what) {
        // Steps through host.nextStarted until null and passes over intents that do not match; it
        // matches either the action or the component's class name.
        for (Intent i = host.nextStarted(); i != null; i = host.nextStarted()) {
            if (what.equals(i.getAction()) || (i.getComponent() != null && what.equals(i.getComponent().getClassName()))) {
                return i;
            }
        }
        throw new AssertionError("not started: " + what);
    }

    /** That screen gives its result back, as it does when the user completes it. */
    private void answer(String what, int result, Intent data) {
        shadowOf(home).receiveResult(started(what), result, data);
    }

    /** The user picks a picture of this size in the gallery the app opened. */
    private File pick(int width, int height) throws Exception {
        // A new TYPE_INT_RGB BufferedImage is zero-filled, so the file is an all-black PNG of the
        // requested size that any PNG decoder can read.
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        // Answers the gallery with a file: Uri to that PNG and returns the file, which the cover
        // test copies to the crop output later.
        answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared on a superclass
     * ends in IllegalStateException.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field of the first record of the server's table whose key has this value ("" when none). */
    private static String server(String table, String key, String value, String field) {
        // Each record's key is compared through String.valueOf, so numeric ids match their text;
        // the first match in list order wins, and a field the record lacks reads as "null".
        return Backend.get().records(table).stream().filter(r -> value.equals(String.valueOf(r.get(key))))
                .map(r -> String.valueOf(r.get(field))).findFirst().orElse("");
    }

    /** Taps Gmail on the referral screen; the Google sign-in screen it opens runs and hands its result back. */
    private void gmail(View refer) {
        // The intent this tap started is launched as a real activity, and that activity's own
        // result code and data are handed back to home.
        refer.findViewById(R.id.invit_gmail_layout).performClick();
        Intent google = started(SignInHubActivity.class.getName());
        Activity signIn = host.launch(google);
        shadowOf(home).receiveResult(google, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    @Test
    public void referFriendsAndEarnCredits() {
        signIn("ali@example.com", "ali12345");
        more("Get Free Credits");
        View refer = screen();
        // The link is built from the server's code and shows up later, so the wait holds until
        // both the code and the fragment's link field exist.
        host.waitFor("referral link", () -> !server("referrals", "user", "1", "code").isEmpty() && field(current(), "link") != null);
        assertEquals("https://streaming.example/refer/" + server("referrals", "user", "1", "code"),
                field(current(), "link"));

        // Credits are read from the server before two rewards are claimed, an ad watch worth 5 and
        // a Facebook invite worth 10. The app's user must then show exactly 15 more: a starting
        // value of 40 must end as "55".
        int credits = Integer.parseInt(server("users", "userid", "1", "credits"));
        refer.findViewById(R.id.watch_ad_layout).performClick();
        toast("You earned 5 credits!");
        refer.findViewById(R.id.invite_faceBook_layout).performClick();
        answer("com.facebook.FacebookActivity", Activity.RESULT_OK, new Intent());
        toast("You earned 10 credits!");
        assertEquals(String.valueOf(credits + 15), AppController.getInstance().getUser().getCredits());

        gmail(refer);
        host.waitFor("contacts", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lvContacts) != null);
        Dialog contacts = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) contacts.findViewById(R.id.lvContacts)).getAdapter().getCount()); // Sara and Omar are members
        contacts.findViewById(R.id.btnInvite).performClick();
        // Invite with nothing ticked only gives the validation toast; the picker is then opened
        // again through Gmail for the real attempt.
        assertEquals("Please select At-least 1 contact.", toast());

        gmail(refer);
        // Requires a dialog other than the first, so a stale dialog still showing cannot satisfy
        // the wait.
        host.waitFor("contacts again", () -> ShadowDialog.getLatestDialog() != contacts && ShadowDialog.getLatestDialog().findViewById(R.id.lvContacts) != null);
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.lvContacts);
        // ListView children exist only after layout, so the host runs before getChildAt(0) and
        // getChildAt(1) pick the two contacts.
        host.run(100);
        for (int i = 0; i < 2; i++) {
            picker.getChildAt(i).findViewById(R.id.cbSelect).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnInvite).performClick();
        // Both conditions must hold, since the toast alone does not prove that the invite credit
        // was logged for user 1.
        host.waitFor("invitations", () -> ShadowToast.showedToast("Invitation Successful")
                && Backend.get().records("credits_log").stream().anyMatch(r -> "1".equals(r.get("user")) && "invite".equals(r.get("type"))));
        // each home screen the host has started (never destroyed here) sends the invitation it is handed
        assertEquals(java.util.Set.of("omar@example.com", "sara@example.com"), Backend.get().records("invitations").stream()
                .filter(r -> "1".equals(r.get("user"))).map(r -> r.get("email")).collect(java.util.stream.Collectors.toSet()));
    }

    @Test
    public void peopleNearbyFromTheHostsLocationAndOnTheMap() {
        signIn("ali@example.com", "ali12345");
        more("People Nearby");
        View nearby = screen();
        View allow = nearby.findViewById(R.id.btAllowAccess);
        assertEquals(View.VISIBLE, allow.getVisibility());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.53);
        here.setLongitude(74.35);
        here.setTime(System.currentTimeMillis());
        LocationManager system = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // The last-known GPS fix is preset before the providers are disabled, so it is ready once
        // GPS comes back on.
        shadowOf(system).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // location is off: the app offers its settings, where the user turns GPS on and comes back
        shadowOf(system).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        allow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the settings screen that the positive button starts be recorded before answer looks
        // for it.
        host.run(100);
        // GPS is enabled before the result comes back and the result is CANCELED, so the list can
        // only fill if the app checks the providers again instead of relying on the result code.
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        answer(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Activity.RESULT_CANCELED, null);
        ListView list = nearby.findViewById(R.id.lv);
        host.waitFor("people nearby", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<User> people = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            people.add((User) list.getAdapter().getItem(i));
        }
        // Besides the first person listed, user 1's stored latitude shows that the preset fix was
        // sent to the server.
        assertEquals("Sara", people.get(0).getFirst_name());
        assertEquals("31.53", server("users", "userid", "1", "latitude"));

        // no screen opens the map in this snapshot; it is opened here with the people just listed
        Utils.transactFragment(true, R.id.container, PeopleNearByMapFragment.newInstance(new Gson().toJson(people), null), "NEAR_BY_MAP");
        Fragment map = current();
        // Waits for the fragment's mMap field to be set, then checks that mUsers has as many
        // entries as the Gson JSON list it was given.
        host.waitFor("map", () -> field(map, "mMap") != null);
        assertEquals(people.size(), ((List<?>) field(map, "mUsers")).size());
    }

    @Test
    public void eventsAndAnEventsDetail() {
        signIn("ali@example.com", "ali12345");
        more("Events");
        GridView grid = screen().findViewById(R.id.event_list);
        host.waitFor("events", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // getView with a null convert view builds a fresh row for item 0; the text of its place
        // field is looked up as an event title to find the expected id.
        View first = grid.getAdapter().getView(0, null, grid);
        String id = server("events", "title", ((TextView) first.findViewById(R.id.tv_event_place)).getText().toString(), "id");
        first.performClick();
        // The detail WebView must load the event address built from that server id.
        assertEquals("https://streaming.example/event/" + id, shadowOf((WebView) screen().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void blogsAndFaqs() {
        signIn("ali@example.com", "ali12345");
        more("Blogs");
        assertEquals("https://journal.example", shadowOf((WebView) screen().findViewById(R.id.blogList)).getLastLoadedUrl());
        moreTab().moreClicks("Help / FAQ's"); // its branch has no row in the list
        assertEquals("https://musicapp.example/faq", shadowOf((WebView) screen().findViewById(R.id.wb_faq)).getLastLoadedUrl());
    }

    @Test
    public void ePetitionSignThenComment() {
        signIn("ali@example.com", "ali12345");
        // An incoming link goes through SplashActivity to a new HomeActivity, and home is
        // reassigned so later helpers act on that one.
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://garrorio.com/riseforchange")).setClass(host.app, IncomingLinksActivity.class));
        host.follow(SplashActivity.class);
        home = host.follow(HomeActivity.class);
        TextView sign = screen().findViewById(R.id.follow);
        // contentEquals compares against the CharSequence the TextView holds, which may not be a
        // String.
        host.waitFor("petition", () -> "Sign this petition".contentEquals(sign.getText()));
        // The comment count is taken before signing, and signing must add exactly one.
        int comments = Backend.get().records("comments").size();
        sign.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        // The empty comment is refused and the same dialog object is reused below, so the dialog
        // must still be there.
        assertEquals("You didn't write anything.", toast());
        type(dialog.getWindow().getDecorView(), R.id.editText, "Every school needs clean water");
        dialog.findViewById(R.id.positiveButton).performClick();
        host.waitFor("comment", () -> Backend.get().records("comments").size() == comments + 1);
        // The signature is recorded as a follow of target 2165 whose kind is fanpage.
        host.waitFor("signed", () -> "fanpage".equals(server("follows", "target", "2165", "kind")));
        host.run(300);
        // Once signed, a second tap must be refused.
        sign.performClick();
        assertEquals("You already signed.", toast());
    }

    @Test
    public void accountSettingsSaveProfile() {
        signIn("ali@example.com", "ali12345");
        more("Settings");
        View settings = screen();
        // A name made only of spaces must fail, which checks that the first-name test trims the
        // input.
        type(settings, R.id.et_fname, "  ");
        settings.findViewById(R.id.btn_saveChanges).performClick();
        assertEquals("Please Enter Your First Name", toast());
        type(settings, R.id.et_fname, "Ali Raza Khan");
        type(settings, R.id.et_fan_bio, "Listening all day");
        settings.findViewById(R.id.rl_noOne).performClick();
        settings.findViewById(R.id.btn_saveChanges).performClick();
        toast("Your information's saved successfully!");
        // The full name is split at its first space, so "Ali Raza Khan" stores last_name "Raza
        // Khan".
        assertEquals("Raza Khan", server("users", "userid", "1", "last_name"));
        assertEquals("Listening all day", server("users", "userid", "1", "status"));
        // Tapping rl_noOne chooses the message privacy option that the server stores as no_one.
        assertEquals("no_one", server("users", "userid", "1", "message_settings"));
    }

    @Test
    public void changePasswordChecksThenWorksOnNextLogin() {
        signIn("omar@example.com", "omar1234"); // not Ali, whom the other tests sign in
        more("Settings");
        screen().findViewById(R.id.changePass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        // Each row holds current, new and repeat passwords plus the expected toast, in the order
        // the dialog checks them; "short" has 5 characters, under the 8 required. The last row is
        // valid and expects no toast at click time.
        String[][] checks = {{"", "", "", "Please Enter Your Current Password"}, {"omr", "", "", "Current password is not valid"},
                {"omar1234", "", "", "Please Enter New Password."}, {"omar1234", "short", "", "Password must contain 8 characters."},
                {"omar1234", "omar5678", "", "Please Re-enter Your New Password "}, {"omar1234", "omar5678", "omar0000", "Password Doesn't Match."},
                {"omar1234", "omar5678", "omar5678", ""}};
        for (String[] c : checks) {
            type(form, R.id.et_current_password, c[0]);
            type(form, R.id.et_change_password, c[1]);
            type(form, R.id.et_change_password_again, c[2]);
            // Reset before each click, so toast() reads only what that click showed.
            ShadowToast.reset();
            form.findViewById(R.id.btn_changePassSave).performClick();
            assertEquals(c[3], toast());
        }
        // The success toast comes after the request finishes, and only then must the dialog be
        // closed.
        toast("Your Password has been Changed Successfully!");
        assertFalse(dialog.isShowing());

        more("Logout");
        host.follow(LoginSplashActivity.class).findViewById(R.id.btn_signin).performClick();
        // Logging in again with the new password and landing with that account's email shows the
        // change reached the server.
        login("omar@example.com", "omar5678");
        assertEquals("omar@example.com", AppController.getInstance().getUser().getEmail());
    }

    @Test
    public void uploadProfilePictureThroughTheCropper() throws Exception {
        signIn("ali@example.com", "ali12345");
        more("Settings");
        // The profile_pic value is read before the upload; afterwards it must differ and equal the
        // app user's copy.
        String before = server("users", "userid", "1", "profile_pic");
        screen().findViewById(R.id.btnUploadImage).performClick();
        pick(400, 500);
        Intent crop = started(CropImageActivity.class.getName());
        // CropImageActivity runs for real on the crop intent, so its own result code and data are
        // passed back rather than made up.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(home).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        toast("Uploaded Successfully");
        String after = server("users", "userid", "1", "profile_pic");
        assertNotEquals(before, after);
        assertEquals(after, AppController.getInstance().getUser().getProfile_pic());
    }

    @Test
    public void earnGoldAndRegisterArySahulat() {
        signIn("ali@example.com", "ali12345");
        moreTab().moreClicks("Earn Gold"); // its branch has no row in the list
        TextView text = screen().findViewById(R.id.earn_gold_text);
        host.waitFor("gold text", () -> text.getVisibility() == View.VISIBLE);
        assertEquals("Register with the rewards programme to turn your credits into gold.", text.getText().toString());

        more("Settings");
        screen().findViewById(R.id.btn_arySaholat).performClick();
        View form = screen();
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter your complete information", toast());
        String[] values = {"Ali Raza", "923001234567", "Lahore", "35202-1234567-1", "5 Mall Road, Lahore", "ali@example.com"};
        // Parallel arrays: values[i] is typed into the field ids[i].
        int[] ids = {R.id.et_name, R.id.et_phone, R.id.et_city, R.id.et_cnic, R.id.et_adress, R.id.et_email};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
        form.findViewById(R.id.btn_register).performClick();
        toast("You are registered.");
        // The CNIC is stored without dashes: "35202-1234567-1" becomes "3520212345671".
        assertEquals("3520212345671", server("ary", "user", "1", "cnic"));
        // After a successful registration the button's label changes to Already Registered.
        assertEquals("Already Registered", ((TextView) form.findViewById(R.id.btn_register)).getText().toString());

        moreTab().moreClicks("Earn Gold");
        TextView gold = screen().findViewById(R.id.user_gold);
        // Only the " mg Gold" suffix is checked; the amount before it is not asserted.
        host.waitFor("gold", () -> gold.getText().toString().endsWith(" mg Gold"));
    }

    @Test
    public void editFanPageSaveAndCover() throws Exception {
        // The signed-in account here owns fan page 101, whose bio and cover are read back from the
        // server.
        signIn("zain@example.com", "zain1234");
        moreTab();
        home.findViewById(R.id.myArtistLo).performClick();
        Fragment page = current();
        // mFanpageData being set shows that the user's own page has loaded.
        host.waitFor("own page", () -> field(page, "mFanpageData") != null);
        // no screen opens EditFanPageFragment in this snapshot; it is opened here with the page just loaded
        Utils.transactFragment(true, R.id.container, EditFanPageFragment.newInstance((Fanpage) field(page, "mFanpageData")), "EDIT_FAN_PAGE");
        type(screen(), R.id.fan_bio, "New songs every Friday");
        screen().findViewById(R.id.btn_saveChanges).performClick();
        toast("Information saved.!");
        assertEquals("New songs every Friday", server("fanpages", "id", "101", "bio"));

        String cover = server("fanpages", "id", "101", "cover");
        screen().findViewById(R.id.editcover).performClick();
        File picked = pick(800, 400);
        // the system's crop screen writes the cropped picture where it is asked to
        Intent crop = started("com.android.camera.action.CROP");
        // The crop intent carries its destination Uri under the "output" extra.
        Uri output = crop.getParcelableExtra("output");
        // REPLACE_EXISTING keeps Files.copy from throwing if a file already exists at the output
        // path.
        Files.copy(picked.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));
        toast("Uploaded Successfully");
        // After the upload toast, the server's cover for page 101 must be different.
        assertNotEquals(cover, server("fanpages", "id", "101", "cover"));
    }
}
