/*
 * Walks the sign-in gate: MainActivity without a signed-in user hands over to LoginActivity.
 * LoginActivity's button runs the Google account chooser and then Firebase sign-in. The signIn
 * helper builds the chooser activity from the intent LoginActivity started for a result and passes
 * its result back, as the system would. The tests check the FirebaseAuth user, the regDate in the
 * database, toasts, and which activity is started or finished at each step.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInChooserActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.jaltatro.ytcreatorszone.auth.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test starts with no device account, because startProcess clears it.
        context = Host.startProcess();
    }

    /** Launcher -> MainActivity -> LoginActivity; sign-in writes regDate once and opens MainActivity; logout returns. */
    @Test
    public void signInGate() {
        // The package's launch intent, so MainActivity starts as it would from the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Host.idle();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // An account must be on the device before the chooser runs, or sign-in fails as in
        // noDeviceAccount.
        GoogleSignIn.setDeviceAccount("Ann Lee", "ann@example.com", null);
        LoginActivity login = signIn(toLogin);
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals("Ann Lee", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        Object regDate = Host.value("Users/" + uid + "/regDate");
        // A Long timestamp, written on the first sign-in.
        assertTrue(regDate instanceof Long);
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(login.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Host.idle();
        NavigationView nav = main.findViewById(R.id.nav_view_right);
        // The logout item must sign out of Firebase, finish MainActivity and open LoginActivity.
        nav.getMenu().performIdentifierAction(R.id.logout, 0);
        Host.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login = signIn(new Intent(context, LoginActivity.class));
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        // A second sign-in of the same user keeps the first regDate instead of writing a new one.
        assertEquals(regDate, Host.value("Users/" + uid + "/regDate"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** No Google account on the device: an error toast, no Firebase user, the screen stays. */
    @Test
    public void noDeviceAccount() {
        // No account was put on the device after startProcess, so the chooser has nothing to
        // return.
        LoginActivity login = signIn(new Intent(context, LoginActivity.class));
        assertEquals("Sign in Failed", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    private LoginActivity signIn(Intent intent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        // The chooser is started for a result, and its intent is what SignInChooserActivity is
        // built from.
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity(); // the chooser
        Activity account = Robolectric.buildActivity(SignInChooserActivity.class, chooser.intent).setup().get();
        // Hands the chooser's result code and intent back to LoginActivity, which goes on to
        // Firebase sign-in.
        shadowOf(login).receiveResult(chooser.intent, shadowOf(account).getResultCode(),
                shadowOf(account).getResultIntent());
        // Lets the Firebase sign-in and its database writes finish before the caller checks them.
        Host.idle();
        return login;
    }

}
