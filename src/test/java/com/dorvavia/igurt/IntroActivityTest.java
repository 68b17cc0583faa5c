/*
 * Opens IntroActivity in three ways and checks the slides it shows: the intro that the main
 * activity launches on its first start, and the general and app information sliders launched from
 * the main menu. Each IntroActivity is built from the intent the main activity started, so that
 * intent decides its content; page moves the pager and returns the view of the fragment at that
 * position. The checks cover slide counts, titles, texts, images, the dot indicator, the up arrow,
 * how each slider closes, and that a slide keeps its content when the activity is recreated.
 */
package com.dorvavia.igurt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Info sliders: the intro on the first start, the general and the app information from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private final AndroidHost host = new AndroidHost();

    /**
     * Jumps without animation and idles so that the fragment for the position exists; it is found
     * by the tag f plus its position, which is how ViewPager2's fragment adapter tags its
     * fragments, and requireView throws if the page has no view yet.
     */
    private static View page(IntroActivity intro, int position) {
        ((ViewPager2) intro.findViewById(R.id.intro_view_pager)).setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        Fragment fragment = intro.getSupportFragmentManager().findFragmentByTag("f" + position);
        return fragment.requireView();
    }

    private static String text(View page, int viewId) {
        return ((TextView) page.findViewById(viewId)).getText().toString();
    }

    /**
     * True when the up arrow is among the action bar's display option bits.
     */
    private static boolean upArrowShown(IntroActivity intro) {
        return (intro.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private ActivityController<IntroActivity> openFromMenu(MainActivity main, int itemId) {
        // Clears the intro intent queued by the first start, so the next started activity is the
        // one the menu item launched.
        shadowOf(host.application).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(itemId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup takes the activity through create, start and resume, so its pager and views are
        // ready to read.
        return Robolectric.buildActivity(IntroActivity.class, intent).setup();
    }

    @Test
    public void introShowsSixSlidesWithDotsAndClosesFromTheLast() {
        MainActivity main = host.startApp().get();
        // The main activity's first start queues this intent, which opens the six-slide intro
        // without an up arrow.
        Intent intent = shadowOf(main).getNextStartedActivity();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        assertFalse(upArrowShown(intro));
        assertEquals(6, ((ViewPager2) intro.findViewById(R.id.intro_view_pager)).getAdapter().getItemCount());

        // The welcome slide has neither a picture nor a button.
        View welcome = page(intro, 0);
        assertEquals("Welcome", text(welcome, R.id.slide_page_title));
        assertNull(((ImageView) welcome.findViewById(R.id.slide_page_image)).getDrawable());
        assertEquals(View.GONE, welcome.findViewById(R.id.slide_page_button).getVisibility());

        View installation = page(intro, 1);
        assertEquals("Fit an iGurt into each strap between the ratchet and the wheel.", text(installation, R.id.slide_page_text));
        ImageView picture = installation.findViewById(R.id.slide_page_image);
        assertEquals(R.drawable.igurt_installation, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals("Picture: Installation", picture.getContentDescription().toString());
        // There is one dot per slide; the current slide's dot uses the selected drawable and the
        // others use the default one.
        LinearLayout dots = intro.findViewById(R.id.dots_layout);
        assertEquals(6, dots.getChildCount());
        assertEquals(R.drawable.indicator_dot_selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_dot_default, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        View safety = page(intro, 5);
        assertEquals("Safety notes", text(safety, R.id.slide_page_title));
        assertNull(((ImageView) safety.findViewById(R.id.slide_page_image)).getDrawable());
        // The last slide's button finishes the intro.
        safety.findViewById(R.id.slide_page_button).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void infoSlidersFromTheMenuShowTheirSlidesAndCloseWhenLeft() {
        MainActivity main = host.startApp().get();

        // The general info slider shows the up arrow and three slides, and pausing it finishes it,
        // as leaving the screen would.
        ActivityController<IntroActivity> general = openFromMenu(main, R.id.item_general_info);
        assertTrue(upArrowShown(general.get()));
        assertEquals(3, ((ViewPager2) general.get().findViewById(R.id.intro_view_pager)).getAdapter().getItemCount());
        assertEquals("Batteries", text(page(general.get(), 2), R.id.slide_page_title));
        general.pause();
        assertTrue(general.get().isFinishing());

        // The app info slider has five slides, and its last one has no closing button, unlike the
        // intro's last slide.
        ActivityController<IntroActivity> appInfo = openFromMenu(main, R.id.item_app_info);
        assertEquals(5, ((ViewPager2) appInfo.get().findViewById(R.id.intro_view_pager)).getAdapter().getItemCount());
        assertEquals("Detection", text(page(appInfo.get(), 4), R.id.slide_page_title));
        assertEquals(View.GONE, page(appInfo.get(), 4).findViewById(R.id.slide_page_button).getVisibility());
        appInfo.pause();
        assertTrue(appInfo.get().isFinishing());
    }

    @Test
    public void aSlideKeepsItsContentWhenTheScreenTurns() {
        MainActivity main = host.startApp().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        // The installation slide is current when the activity is recreated, and after recreation
        // the same position shows the same text.
        page(intro.get(), 1);
        intro.recreate();
        assertEquals("Fit an iGurt into each strap between the ratchet and the wheel.",
                text(page(intro.get(), 1), R.id.slide_page_text));
    }
}
