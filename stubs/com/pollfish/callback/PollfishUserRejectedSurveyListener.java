// STAND-IN for the Pollfish survey (ad) service's callback PollfishUserRejectedSurveyListener.
package com.pollfish.callback;

public interface PollfishUserRejectedSurveyListener {
    void onUserRejectedSurvey();
}
