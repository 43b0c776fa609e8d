// STAND-IN for Firebase Authentication's GoogleAuthProvider (see FirebaseAuth).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        // The accessToken is dropped here, unlike Firebase, which keeps both tokens.
        return new AuthCredential(idToken);
    }
}
