// STAND-IN for the Pollfish survey (ad) service's callback PollfishClosedListener.
package com.pollfish.callback;

public interface PollfishClosedListener {
    void onPollfishClosed();
}
