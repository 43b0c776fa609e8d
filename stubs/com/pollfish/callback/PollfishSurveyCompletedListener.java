// STAND-IN for the Pollfish survey (ad) service's callback PollfishSurveyCompletedListener.
package com.pollfish.callback;

public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted(SurveyInfo surveyInfo);
}
