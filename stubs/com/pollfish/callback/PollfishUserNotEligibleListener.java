// STAND-IN for the Pollfish survey (ad) service's callback PollfishUserNotEligibleListener.
package com.pollfish.callback;

public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}
