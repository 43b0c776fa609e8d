// STAND-IN for the Pollfish survey (ad) service's callback PollfishSurveyNotAvailableListener.
package com.pollfish.callback;

public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}
