/*
 * A single test walks the app from launch to sign-in to the main screen, building each activity by
 * hand from the intent the one before it started. shot() draws every screen's decor view into a
 * bitmap and saves it. The fixed qualifiers give the screenshots a fixed size. NATIVE graphics
 * mode makes the canvas draw real pixels.
 */
package com.jaltatro.ytcreatorszone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.jaltatro.ytcreatorszone.auth.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app under Robolectric as a phone does. The launcher
 * intent opens MainActivity; signed out, LoginActivity shows; a Google account (-Dname, -Demail)
 * is put on the sign-in stand-in and the sign-in button is tapped; the main screen shows.
 * Each screen shown is written as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = Host.startProcess();
        // The launch intent is taken from the package manager, as a home screen would get it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Host.idle();

        // Robolectric records a started activity without running it, so LoginActivity is built
        // from the recorded intent.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Host.idle();
        shot(login, "login");

        // The defaults apply when -Dname or -Demail is not given.
        GoogleSignIn.setDeviceAccount(System.getProperty("name", "Demo Creator"),
                System.getProperty("email", "demo.creator@example.com"), null);
        login.findViewById(R.id.sign_in_button).performClick();
        // The chooser's class is loaded by name from the intent's component and run. Its result
        // code and data are then handed back to the login screen through receiveResult.
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        Activity account = Robolectric.buildActivity(
                Class.forName(chooser.intent.getComponent().getClassName()).asSubclass(Activity.class),
                chooser.intent).setup().get();
        shadowOf(login).receiveResult(chooser.intent, shadowOf(account).getResultCode(),
                shadowOf(account).getResultIntent());
        Host.idle();

        // After a successful sign-in, the login screen starts MainActivity.
        Intent toMain = shadowOf(login).getNextStartedActivity();
        Activity signedIn = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Host.idle();
        shot(signedIn, "main");
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if either
        // side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes under the buildDir property if set, otherwise target/, for example
        // screen-main.png.
        File file = new File(System.getProperty("buildDir", "target"), "screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + name + ": " + file.getAbsolutePath());
    }
}
