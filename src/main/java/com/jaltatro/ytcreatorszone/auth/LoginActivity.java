/*
 * Signs the user in with Google, trades the resulting ID token for a Firebase credential, then
 * makes sure the user has a regDate under Users before MainActivity opens. The sign-in button
 * starts the Google intent, and onActivityResult carries the account on to Firebase. register
 * writes the server timestamp only when no date exists yet. Each failing stage shows its own error
 * toast and leaves the user on this screen.
 */
package com.jaltatro.ytcreatorszone.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.jaltatro.ytcreatorszone.MainActivity;
import com.jaltatro.ytcreatorszone.R;

import es.dmoral.toasty.Toasty;

public class LoginActivity extends AppCompatActivity {

    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The ID token is requested for the client id held in the google_api_key string, and it is
        // the token the Firebase credential below is made from.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_api_key))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        findViewById(R.id.sign_in_button).setOnClickListener(view ->
                startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass alone.
        if (requestCode != RC_SIGN_IN) return;
        try {
            // getResult throws ApiException when Google sign-in failed or was cancelled, which
            // lands in the catch below.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            // Passes the Google ID token and no access token.
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            register(FirebaseAuth.getInstance().getUid());
                        } else {
                            Toasty.error(LoginActivity.this, "Authentication Failed", Toasty.LENGTH_SHORT, true).show();
                        }
                    });
        } catch (ApiException e) {
            Toasty.error(this, "Sign in Failed", Toasty.LENGTH_SHORT, true).show();
        }
    }

    // first sign-in of this user: record the registration date that InviteActivity reads
    private void register(String uid) {
        DatabaseReference regDate = FirebaseDatabase.getInstance().getReference().child("Users").child(uid).child("regDate");
        regDate.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A stored regDate marks a returning user, whose first date is kept as it is.
                if (dataSnapshot.exists()) {
                    openMain();
                } else {
                    // ServerValue.TIMESTAMP is filled in by the database server, so the date does
                    // not depend on the device clock.
                    regDate.setValue(ServerValue.TIMESTAMP).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            openMain();
                        } else {
                            Toasty.error(LoginActivity.this, "Error Occurred", Toasty.LENGTH_SHORT, true).show();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toasty.error(LoginActivity.this, "Error Occurred", Toasty.LENGTH_SHORT, true).show();
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }
}
