// STAND-IN for the Pollfish survey (ad) service's callback PollfishOpenedListener.
package com.pollfish.callback;

public interface PollfishOpenedListener {
    void onPollfishOpened();
}
