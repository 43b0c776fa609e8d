// REPLACEMENT of the Firebase Realtime Database's DatabaseError. The in-memory tree (see
// FirebaseDatabase) has no rules or network to fail, so it never hands one out.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
