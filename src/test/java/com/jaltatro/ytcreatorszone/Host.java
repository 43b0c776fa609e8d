package com.jaltatro.ytcreatorszone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.youtube.player.YouTubeStandIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pollfish.Pollfish;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the phone does around the app: starts its process, signs in on the device, runs time. */
public final class Host {
    private Host() {
    }

    /** A new app process: the manifest's content providers installed, every stand-in empty. */
    public static Context startProcess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Each provider the manifest declares is created by class name and registered under its
        // authority, as at process start.
        for (ProviderInfo info : providers) {
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class),
                    info.authority);
        }
        // Database, auth, device account, player, survey and billing all start empty, so no test
        // sees another's data.
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        GoogleSignIn.setDeviceAccount(null, null, null);
        YouTubeStandIn.reset();
        Pollfish.reset();
        BillingClient.reset();
        return context;
    }

    /** Puts the Google account on the device and signs into Firebase with it; returns the uid. */
    public static String signIn(String name, String email) {
        // The device account's id token is what Firebase signs in with.
        GoogleSignInAccount account = GoogleSignIn.setDeviceAccount(name, email, null);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        // Sign-in completes on the looper; without this idle, getUid could still be null.
        idle();
        return FirebaseAuth.getInstance().getUid();
    }

    /** What the database holds at path, read once as the app reads it. */
    public static DataSnapshot read(String path) {
        // One-element array because the anonymous listener can only capture effectively final
        // locals.
        DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Delivers the single-value callback. got[0] stays null if the read was cancelled or never
        // answered.
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    /**
     * Null when nothing is stored at path.
     */
    public static Object value(String path) {
        return read(path).getValue();
    }

    /** Lets the main looper run what is due, a little clock time included. */
    public static void idle() {
        // Five 200 ms slices, one second in all, so tasks posted by earlier tasks also get to run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
