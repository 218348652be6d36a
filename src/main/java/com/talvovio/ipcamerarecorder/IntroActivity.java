/*
 * Shows an intro flow of two paged screens, a tutorial page and a QR code page, in a full-screen
 * ViewPager. The activity owns the pages array, and the inner adapter serves those objects by
 * position. Through instantiateItem, the adapter writes the restored fragments back into the array
 * after a recreation, so the array and the pager stay in step. A page-change listener calls
 * refreshView on each page that becomes selected, including the first page once its first layout
 * pass settles. Resume and pause report the GUI state to the native layer, and resume also hides
 * the system bars and the action bar.
 */
package com.talvovio.ipcamerarecorder;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.BaseCameraFragment;
import app.ui.QrCodeFragment;
import app.ui.TutorialFragment;

public class IntroActivity extends AppCompatActivity {
    /**
     * The page instances are created once per activity instance, and the adapter hands back these
     * same objects by position, or the restored ones after a recreation.
     */
    public BaseCameraFragment pages[] = {
        new TutorialFragment(),
        new QrCodeFragment(),
    };

    /**
     * Count and items come straight from the activity's pages array, so a new page only has to be
     * added there to appear in the pager.
     */
    public class IntroPagerAdapter extends FragmentPagerAdapter {
        public IntroPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets back the fragments that the fragment manager restored.
            return pages[position] = (BaseCameraFragment) super.instantiateItem(container, position);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves one page toward the start, and the activity's default back handling is never
        // called, so on the first page back does nothing and never closes this activity.
        if (viewPager.getCurrentItem() > 0)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied before setContentView so the layout inflates with strings from
        // the chosen locale.
        IpCameraRecorderApp.applyLanguage(IntroActivity.this);
        setContentView(R.layout.activity_intro);

        viewPager = findViewById(R.id.pager);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The pager does not call onPageSelected for the page shown at start. This flag lets
            // the first scroll callback with zero offset act in its place, exactly once.
            private boolean awaitingFirstScroll = true;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (awaitingFirstScroll) {
                    if (positionOffset == 0 && positionOffsetPixels == 0) {
                        onPageSelected(0);
                        awaitingFirstScroll = false;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                pages[position].refreshView();
            }
        });

        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing reports 0 to setGuiState and resuming reports 1, so the native side sees whether
        // this screen is in the foreground.
        IpCameraRecorderApp.setGuiState(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        IpCameraRecorderApp.setGuiState(1);
        ConstraintLayout constraintLayout = findViewById(R.id.finalConstraintLayout);
        // Immersive sticky full screen: the status and navigation bars are hidden and come back
        // only briefly after a swipe from the edge. The flags are set again on every resume.
        constraintLayout.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        getSupportActionBar().hide();
    }

    public IntroPagerAdapter pagerAdapter;
    public ViewPager viewPager;
}
