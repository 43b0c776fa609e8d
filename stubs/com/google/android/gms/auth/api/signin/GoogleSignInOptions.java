// STAND-IN for Google Sign-In's options (see GoogleSignIn): only whether an id token is wanted matters.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public static final class Builder {

        private String serverClientId;

        public Builder(@NonNull GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(@NonNull String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /**
         * The real builder adds the e-mail scope here; this stub ignores the call.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
