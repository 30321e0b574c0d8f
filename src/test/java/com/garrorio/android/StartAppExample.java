/*
 * Walks the app from its launcher activity to wherever it settles, printing and saving the first
 * and the final screen. start opens SplashActivity with a launcher intent and answers permission
 * requests with a grant or a refusal taken from the permissions system property. Then, for up to 8
 * rounds, it runs the app and launches the next activity the app starts in its own package. show
 * prints the visible texts of the activity and of any dialog showing, then draws the window into a
 * numbered PNG; collect walks the view tree to gather those texts.
 */
package com.garrorio.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrorio.android.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Example, not a test: starts the app from its launcher as a user does, with the stand-in server up,
 * follows each activity the app starts, and shows each screen it reaches (its visible texts, and a
 * PNG of its window under target/screens). Run it with the README's start command;
 * -Dpermissions=refuse answers the permission request with a refusal.
 */
@RunWith(GarrorioTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class StartAppExample {
    /**
     * Counts saved screens; used as a file-name prefix so the PNGs sort in the order they were
     * shown.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // Any value other than "refuse", including no property at all, grants the permissions.
        boolean grant = !"refuse".equals(System.getProperty("permissions"));
        AppHost host = new AppHost(false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, SplashActivity.class);
        Activity current = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show(current);
        host.answerPermissions(current, grant);
        // At most 8 activities are followed, so screens that keep starting each other still end
        // the walk.
        for (int round = 0; round < 8; round++) {
            // a round ends when the app has started an activity of its own, or after 15 s of real time
            Activity started = null;
            // Runs the app in 500 ms steps until it starts an activity or 15 s of wall-clock time
            // have passed.
            for (long end = System.currentTimeMillis() + 15000; started == null && System.currentTimeMillis() < end; ) {
                host.run(500);
                Intent next;
                while ((next = host.nextStarted()) != null) {
                    // Only intents for the app's own package are launched; intents with no
                    // component or for another package are printed instead.
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(host.app.getPackageName())) {
                        started = host.launch(next);
                        host.answerPermissions(started, grant);
                    } else {
                        System.out.println("The app asked the system for: " + next);
                    }
                }
            }
            // A round in which no new activity started means the app has settled.
            if (started == null) {
                break;
            }
            current = started;
        }
        // Gives the last screen 4 s to load its content before it is shown.
        host.run(4000);
        show(current);
    }

    private void show(Activity activity) throws Exception {
        StringBuilder texts = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("  [dialog]\n");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        // Math.max(1, …) keeps createBitmap from failing when the window measures 0 because it was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen " + screens + ": " + activity.getClass().getSimpleName() + " ==\n" + texts
                + "PNG: " + png.getAbsolutePath());
    }

    /**
     * An invisible view is skipped together with its whole subtree; each nonblank text is trimmed
     * and printed on one line.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
