// REPLACEMENT of the Firebase Realtime Database's ServerValue: placeholders that the
// in-memory tree (see FirebaseDatabase) resolves when it applies the write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /** The time of the write, in ms since the epoch. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    /** The number stored there plus delta (delta alone when none is). */
    public static Object increment(long delta) {
        return Collections.singletonMap(".sv", Collections.singletonMap("increment", delta));
    }
}
