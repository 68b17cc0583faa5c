/*
 * Shows one of three slide sets in a ViewPager2, chosen by the ARG_SLIDER_OPTION extra, with a row
 * of dots marking the current slide. onCreate fills the static title, image, text and button
 * arrays through setContents before attaching the pager adapter, because the adapter reads its
 * page count and fragments from those arrays. A page-change callback redraws the dots. Screen
 * orientation is locked while the activity lives and released in onDestroy. The two info sets
 * close when the activity is paused, while the intro set stays.
 */
package com.dorvavia.igurt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Objects;

public class IntroActivity extends AppCompatActivity {

    /*
    Arguments for starting the activity. With these arguments three different
    types of slider can be shown.
    */
    final static int INTRO_SLIDER = 0;
    final static int GENERAL_INFO_SLIDER = 1;
    final static int IGURT_APP_INFO_SLIDER = 2;
    /**
     * Intent extra key read by onPause and setContents; when the extra is missing, both treat it
     * as INTRO_SLIDER.
     */
    final static String ARG_SLIDER_OPTION = "ArgSliderOption";

    private ViewPager2 mViewPager2;
    private LinearLayout mDotsLayout;

    /*
    Arrays holding titles, graphics, text and button information for the
    respective slides. Used by the fragments
    */
    private static String mTitle [];
    /**
     * These arrays are static so the static ScreenSlidePagerAdapter can read them. setContents
     * rebuilds all four together, and index i of each describes slide i.
     */
    private static int mContents [];
    private static String mText [];
    private static Boolean mShowButton [];
    /*
    Flag that prevents the build of the dots layout in the first call of the page change callback
    */
    private boolean mFirstRun = true;
    /*
    Instance of the inner listener class
     */
    ViewPager2.OnPageChangeCallback mPageChangeCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
        Screen orientation of device is locked during the introduction. See also onDestroy()
         */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_intro);

        /*
        Define the view pager and set its content depending on the chosen option.
        */
        mViewPager2 = findViewById(R.id.intro_view_pager);
        // Must run before the adapter is built, because getItemCount and createFragment read the
        // arrays it fills. It also installs the toolbar as the action bar.
        setContents();

        /*
        Realize scaling up and down of graphics while sliding.
        */
        FragmentStateAdapter pagerAdapter = new ScreenSlidePagerAdapter(this);
        mViewPager2.setAdapter(pagerAdapter);
        mViewPager2.setPageTransformer(new ZoomOutPageTransformer());

        /*
        Create dot indicators at the lower border of the screen to show the user
        the position of the current slide.
        */
        mDotsLayout = findViewById(R.id.dots_layout);
        // Draws the row for the first slide at once, so the dots are present before any
        // page-selected callback arrives.
        createDots(0);
        mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The first call only clears the flag, since the row for slide 0 was already drawn
                // in onCreate. Every later call redraws the row for the new position.
                if (!mFirstRun) {
                    createDots(position);
                }
                else {
                    mFirstRun = false;
                }
            }
        };
        // Registered here and unregistered in onDestroy.
        mViewPager2.registerOnPageChangeCallback(mPageChangeCallback);
    }

    @Override
    public void onPause() {
        super.onPause();

        /*
        The info sliders are finished as soon as the activity is paused.
         */
        Intent intent = getIntent();
        // A missing extra reads as INTRO_SLIDER, so the intro slides survive a pause. The info
        // slides are finished and must be started again.
        int option = intent.getIntExtra(ARG_SLIDER_OPTION, INTRO_SLIDER);
        if (option != INTRO_SLIDER) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /*
        Unregister listener
        */
        mViewPager2.unregisterOnPageChangeCallback(mPageChangeCallback);

        /*
        Set the orientation of the screen back to automatic rotation.
        */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /*
    Create a pager adapter that shows either the intro slider, the general info or
    the iGurt app information slider.
    */
    private static class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        ScreenSlidePagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each page takes the entries at its position from all four arrays, so they must be at
            // least as long as mContents, which getItemCount uses.
            return new ScreenSlidePageFragment(mTitle[position],
                    mContents[position], mText[position], mShowButton[position]);
        }

        @Override
        public int getItemCount() {
            // The page count comes from mContents, so the general info option gives 3 pages and
            // the intro option gives 6.
            return mContents.length;
        }
    }

    private void setContents() {
        Intent intent = getIntent();
        int option = intent.getIntExtra(ARG_SLIDER_OPTION, INTRO_SLIDER);
        // Each case sets the toolbar as an action bar without a title and then fills the arrays.
        // An option matching no case leaves the static arrays as the last setContents call left
        // them.
        switch (option) {
            case INTRO_SLIDER: {
                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
                // Up navigation is off only for the intro slides; both info options turn it on.
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                mTitle = new String[6];
                mTitle[0] = getString(R.string.title_welcome_screen);
                mTitle[1] = getString(R.string.title_installation);
                mTitle[2] = getString(R.string.title_ratchet);
                mTitle[3] = getString(R.string.title_overview);
                mTitle[4] = getString(R.string.title_ordering);
                mTitle[5] = getString(R.string.safety_notes_title);
                mContents = new int[6];
                // 0 is not a valid resource id, so the welcome slide gets no image resource. Index
                // 5 is never assigned and keeps the int default of 0.
                mContents[0] = 0;
                mContents[1] = R.drawable.igurt_installation;
                mContents[2] = R.drawable.ratchet;
                mContents[3] = R.drawable.igurt_ids;
                mContents[4] = R.drawable.igurt_hint_ordering;
                mText = new String[6];
                mText[0] = getString(R.string.text_welcome_screen);
                mText[1] = getString(R.string.text_installation);
                mText[2] = getString(R.string.text_ratchet);
                mText[3] = getString(R.string.text_overview);
                mText[4] = getString(R.string.text_ordering);
                mText[5] = getString(R.string.safety_notes_content);
                mShowButton = new Boolean[6];
                mShowButton[0] = false;
                mShowButton[1] = false;
                mShowButton[2] = false;
                mShowButton[3] = false;
                mShowButton[4] = false;
                // Only the last intro slide, the one built from the safety_notes strings, gets a
                // button.
                mShowButton[5] = true;
                break;
            }
            case GENERAL_INFO_SLIDER: {
                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mTitle = new String[3];
                mTitle[0] = getString(R.string.title_installation);
                mTitle[1] = getString(R.string.title_ratchet);
                mTitle[2] = getString(R.string.title_change_batteries);
                mContents = new int[3];
                mContents[0] = R.drawable.igurt_installation;
                mContents[1] = R.drawable.ratchet;
                mContents[2] = R.drawable.change_batteries;
                mText = new String[3];
                mText[0] = getString(R.string.text_installation);
                mText[1] = getString(R.string.text_ratchet);
                mText[2] = getString(R.string.text_change_batteries);
                mShowButton = new Boolean[3];
                mShowButton[0] = false;
                mShowButton[1] = false;
                mShowButton[2] = false;
                break;
            }
            case IGURT_APP_INFO_SLIDER: {
                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mTitle = new String[5];
                mTitle[0] = getString(R.string.title_overview);
                mTitle[1] = getString(R.string.title_details);
                mTitle[2] = getString(R.string.title_alarm);
                mTitle[3] = getString(R.string.title_ordering);
                mTitle[4] = getString(R.string.title_detection);
                mContents = new int[5];
                mContents[0] = R.drawable.igurt_ids;
                mContents[1] = R.drawable.igurt_details;
                mContents[2] = R.drawable.igurt_alarm;
                mContents[3] = R.drawable.igurt_hint_ordering;
                // As with the welcome slide, the detection slide gets 0 instead of an image
                // resource.
                mContents[4] = 0;
                mText = new String[5];
                mText[0] = getString(R.string.text_overview);
                mText[1] = getString(R.string.text_details);
                mText[2] = getString(R.string.text_alarm);
                mText[3] = getString(R.string.text_ordering);
                mText[4] = getString(R.string.text_detection);
                mShowButton = new Boolean[5];
                mShowButton[0] = false;
                mShowButton[1] = false;
                mShowButton[2] = false;
                mShowButton[3] = false;
                mShowButton[4] = false;
                break;
            }
        }
    }

    /*
    Function to set dots as page changes.
    Current position dot in one shade (selected),
    other dots in different shade (default)
    */
    private void createDots(int currentPosition) {

        // Clears the previous row first, so each call leaves exactly one dot per slide instead of
        // appending a second row.
        if (mDotsLayout != null)
            mDotsLayout.removeAllViews();

        // For example, with 3 slides and currentPosition 1, the dots are default, selected,
        // default.
        for (int i = 0; i < mContents.length; i++) {

            ImageView dot = new ImageView(this);

            if (i == currentPosition)
                dot.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.indicator_dot_selected));

            else
                dot.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.indicator_dot_default));

            // LinearLayout.LayoutParams takes raw pixels, so the 50 by 50 size and the 4 pixel
            // side margins look smaller on denser screens.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, 50);
            params.setMargins(4, 0, 4, 0);

            mDotsLayout.addView(dot, params);
        }
    }
}
