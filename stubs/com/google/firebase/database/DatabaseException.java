// REPLACEMENT of the Firebase Realtime Database's DatabaseException: a write the database
// refuses (a value it cannot store, overlapping paths in one update).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
