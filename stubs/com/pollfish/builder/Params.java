// STAND-IN for the Pollfish survey (ad) service's Params: what the app gives to Pollfish.initWith.
// The stand-in uses the opened and closed listeners; the other settings are accepted and ignored
// (it draws no survey panel and never turns a user away).
package com.pollfish.builder;

import android.view.ViewGroup;

import com.pollfish.callback.PollfishClosedListener;
import com.pollfish.callback.PollfishOpenedListener;
import com.pollfish.callback.PollfishUserNotEligibleListener;
import com.pollfish.callback.PollfishUserRejectedSurveyListener;

public class Params {

    private final PollfishOpenedListener openedListener;
    private final PollfishClosedListener closedListener;

    private Params(Builder builder) {
        openedListener = builder.openedListener;
        closedListener = builder.closedListener;
    }

    public PollfishOpenedListener getPollfishOpenedListener() {
        return openedListener;
    }

    public PollfishClosedListener getPollfishClosedListener() {
        return closedListener;
    }

    public static class Builder {
        private PollfishOpenedListener openedListener;
        private PollfishClosedListener closedListener;

        public Builder(String apiKey) {
        }

        public Builder releaseMode(boolean releaseMode) {
            return this;
        }

        public Builder indicatorPosition(Position position) {
            return this;
        }

        public Builder offerwallMode(boolean offerwallMode) {
            return this;
        }

        public Builder rewardMode(boolean rewardMode) {
            return this;
        }

        public Builder userLayout(ViewGroup userLayout) {
            return this;
        }

        public Builder requestUUID(String requestUUID) {
            return this;
        }

        public Builder pollfishOpenedListener(PollfishOpenedListener listener) {
            openedListener = listener;
            return this;
        }

        public Builder pollfishClosedListener(PollfishClosedListener listener) {
            closedListener = listener;
            return this;
        }

        public Builder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener listener) {
            return this;
        }

        public Builder pollfishUserRejectedSurveyListener(PollfishUserRejectedSurveyListener listener) {
            return this;
        }

        public Params build() {
            return new Params(this);
        }
    }
}
