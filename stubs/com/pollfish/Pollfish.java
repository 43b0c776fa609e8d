// STAND-IN for the Pollfish survey (ad) service, which needs Pollfish's servers. initWith answers
// "no survey" unless a test's call to offerSurvey offered one; then the survey is received, and
// show() opens it and completes it with its reward, then closes. Callbacks come later on the main
// looper, never inside the call.
package com.pollfish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.builder.Params;
import com.pollfish.callback.PollfishSurveyCompletedListener;
import com.pollfish.callback.PollfishSurveyNotAvailableListener;
import com.pollfish.callback.PollfishSurveyReceivedListener;
import com.pollfish.callback.SurveyInfo;

import java.lang.ref.WeakReference;

public class Pollfish {

    private static SurveyInfo offered;
    private static SurveyInfo present;
    private static boolean panelOpen;
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static Params params;

    private Pollfish() {
    }

    /** Test hook: the survey the service has for this user from now on (null: none). */
    public static void offerSurvey(SurveyInfo surveyInfo) {
        offered = surveyInfo;
    }

    /** Test hook: no survey offered, none received, panel closed. */
    public static void reset() {
        offered = null;
        present = null;
        panelOpen = false;
        activityRef = new WeakReference<>(null);
        params = null;
    }

    public static void initWith(Activity activity, Params params) {
        activityRef = new WeakReference<>(activity);
        Pollfish.params = params;
        post(() -> {
            present = offered;
            Activity a = activityRef.get();
            if (present != null) {
                if (a instanceof PollfishSurveyReceivedListener) {
                    ((PollfishSurveyReceivedListener) a).onPollfishSurveyReceived(present);
                }
            } else if (a instanceof PollfishSurveyNotAvailableListener) {
                ((PollfishSurveyNotAvailableListener) a).onPollfishSurveyNotAvailable();
            }
        });
    }

    public static boolean isPollfishPresent() {
        return present != null;
    }

    public static boolean isPollfishPanelOpen() {
        return panelOpen;
    }

    /** Opens the received survey's panel; the user then completes the survey and the panel closes. */
    public static void show() {
        SurveyInfo survey = present;
        if (survey == null) {
            return;
        }
        post(() -> {
            if (present != survey || panelOpen) {
                return;
            }
            panelOpen = true;
            if (params != null && params.getPollfishOpenedListener() != null) {
                params.getPollfishOpenedListener().onPollfishOpened();
            }
            post(() -> {
                if (!panelOpen || present != survey) {
                    return; // hidden before it was completed
                }
                panelOpen = false;
                present = null;
                if (offered == survey) {
                    offered = null;
                }
                Activity a = activityRef.get();
                if (a instanceof PollfishSurveyCompletedListener) {
                    ((PollfishSurveyCompletedListener) a).onPollfishSurveyCompleted(survey);
                }
                if (params != null && params.getPollfishClosedListener() != null) {
                    params.getPollfishClosedListener().onPollfishClosed();
                }
            });
        });
    }

    /** Closes the panel without completing the survey, which stays available. */
    public static void hide() {
        panelOpen = false;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
