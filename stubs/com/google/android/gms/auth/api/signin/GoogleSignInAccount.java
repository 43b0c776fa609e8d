// STAND-IN for Google Sign-In's account (see GoogleSignIn). Its id token is base64 of
// "e-mail\nname\nphoto url", which the Firebase Auth stand-in reads back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {

    private final String displayName, email, photoUrl;
    private final boolean withIdToken;

    GoogleSignInAccount(String displayName, String email, String photoUrl, boolean withIdToken) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.withIdToken = withIdToken;
    }

    /** Only when the sign-in options asked for one (requestIdToken). */
    public String getIdToken() {
        if (!withIdToken) return null;
        // Google's id token is a signed JWT; this one is unsigned base64 text.
        String claims = email + "\n" + (displayName == null ? "" : displayName) + "\n" + (photoUrl == null ? "" : photoUrl);
        return Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    Intent toIntent(boolean withIdToken) {
        return new Intent().putExtra("name", displayName).putExtra("email", email)
                .putExtra("photo", photoUrl).putExtra("idToken", withIdToken);
    }

    static GoogleSignInAccount fromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) return null;
        return new GoogleSignInAccount(data.getStringExtra("name"), data.getStringExtra("email"),
                data.getStringExtra("photo"), data.getBooleanExtra("idToken", false));
    }
}
