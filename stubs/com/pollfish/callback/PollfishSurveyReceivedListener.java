// STAND-IN for the Pollfish survey (ad) service's callback PollfishSurveyReceivedListener.
package com.pollfish.callback;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(SurveyInfo surveyInfo);
}
