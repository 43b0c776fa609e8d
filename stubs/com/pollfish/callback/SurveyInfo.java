// STAND-IN for the Pollfish survey (ad) service's SurveyInfo: the offered survey and its reward.
package com.pollfish.callback;

public class SurveyInfo {

    private final int rewardValue;

    /** A survey paying rewardValue coins; a test offers it with Pollfish.offerSurvey. */
    public SurveyInfo(int rewardValue) {
        this.rewardValue = rewardValue;
    }

    public int getRewardValue() {
        return rewardValue;
    }
}
