// STAND-IN for Firebase Authentication's AuthResult: the user a sign-in gave (see FirebaseAuth).
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
