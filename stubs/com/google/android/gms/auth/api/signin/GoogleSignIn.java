// STAND-IN for Google Sign-In (needs Google Play services, absent here). It holds "the Google
// account on this device", which only a test's or the start command's call to setDeviceAccount
// puts there; the sign-in intent (SignInChooserActivity) answers with that account, or is
// cancelled when there is none.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** The status code the real service gives when the user cancels the sign-in. */
    private static final int SIGN_IN_CANCELLED = 12501;

    static volatile GoogleSignInAccount deviceAccount;

    private GoogleSignIn() {
    }

    /** Test hook: puts this Google account on the device (a null e-mail takes it away). */
    public static GoogleSignInAccount setDeviceAccount(String displayName, String email, String photoUrl) {
        deviceAccount = email == null ? null : new GoogleSignInAccount(displayName, email, photoUrl, true);
        return deviceAccount;
    }

    public static GoogleSignInClient getClient(@NonNull Context context, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account in a sign-in result, or an ApiException when the sign-in gave none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        return Tasks.forResult(account);
    }
}
