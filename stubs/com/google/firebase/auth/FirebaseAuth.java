// STAND-IN for Firebase Authentication (Google's sign-in service, not reachable here): signs in
// the Google account whose id token the sign-in stand-in (GoogleSignIn) issued, and tells its
// listeners on the main looper, never inside the call.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private FirebaseUser user;
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** For tests: signed out, and no listener of the old instance is called again. */
    public static synchronized void reset() {
        if (instance != null) instance.listeners.clear();
        instance = null;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public String getUid() {
        return user == null ? null : user.getUid();
    }

    /** Signs in the account named by the credential's id token; fails for a token it did not issue. */
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        FirebaseUser account = userFor(credential.idToken);
        post(() -> {
            if (account == null) {
                // The real service fails here with FirebaseAuthInvalidCredentialsException, not
                // IllegalArgumentException.
                result.setException(new IllegalArgumentException("The supplied auth credential is malformed."));
                return;
            }
            user = account;
            notifyListeners();
            result.setResult(() -> account);
        });
        return result.getTask();
    }

    public void signOut() {
        user = null;
        post(this::notifyListeners);
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener l : new ArrayList<>(listeners)) l.onAuthStateChanged(this);
    }

    /** The id token is base64 of "e-mail\nname\nphoto url"; the uid is derived from the e-mail. */
    private static FirebaseUser userFor(String idToken) {
        if (idToken == null) return null;
        String[] parts;
        try {
            parts = new String(Base64.decode(idToken, Base64.URL_SAFE | Base64.NO_WRAP),
                    StandardCharsets.UTF_8).split("\n", -1);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (parts.length != 3 || parts[0].isEmpty()) return null;
        String email = parts[0];
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            // 14 bytes give 28 hex digits from the lower-cased e-mail; Firebase assigns its uids
            // rather than deriving them.
            for (int i = 0; i < 14; i++) uid.append(String.format("%02x", hash[i]));
            return new FirebaseUser(uid.toString(), parts[1].isEmpty() ? null : parts[1], email,
                    parts[2].isEmpty() ? null : Uri.parse(parts[2]));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
