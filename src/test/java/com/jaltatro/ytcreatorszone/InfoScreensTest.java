/*
 * Opens each info screen and checks that its content is shown. Where a row names a button and a
 * toast, it clicks the button, and then it finishes the screen. One table drives the loop, and
 * rows marked true also require the slide-out exit animation after finish.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** FAQ, About, Other, VIP and MyApps screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void screensShowTheirLayoutsAndClose() {
        // Each row holds the activity, an id or string resource that must be shown, a button id,
        // the toast that button must give (null skips the click), and whether finishing sets the
        // exit animation.
        Object[][] screens = {
                {FAQActivity.class, R.string.faq_q1, 0, null, true},
                {AboutActivity.class, R.id.about_text, 0, null, true},
                {OtherActivity.class, R.string.other_text, R.id.other_button, "This feature is under development.", false},
                {VIPActivity.class, R.string.vip_text, R.id.vip_button, "Feature Not Available", true},
                {MyAppsActivity.class, R.string.my_apps_text, 0, null, false}};
        for (Object[] s : screens) {
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
            int shown = (int) s[1];
            // The resource type tells a view id, which must be visible, from a string, whose text
            // must appear somewhere in the window.
            if (a.getResources().getResourceTypeName(shown).equals("id")) {
                assertEquals(View.VISIBLE, a.findViewById(shown).getVisibility());
            } else {
                ArrayList<View> found = new ArrayList<>();
                // Searches the whole decor view, so the text may sit in any view of the layout.
                a.getWindow().getDecorView().findViewsWithText(found, a.getString(shown), View.FIND_VIEWS_WITH_TEXT);
                assertFalse(s[0].toString(), found.isEmpty());
            }
            if (s[3] != null) {
                a.findViewById((int) s[2]).performClick();
                assertEquals(s[3], ShadowToast.getTextOfLatestToast());
            }
            // back ends in the activity's finish() (Robolectric's onBackPressed would skip the override)
            a.finish();
            assertTrue(a.isFinishing());
            if ((boolean) s[4]) {
                assertEquals(R.anim.exit_slide_in_r8, shadowOf(a).getPendingTransitionExitAnimationResourceId());
            }
        }
    }
}
