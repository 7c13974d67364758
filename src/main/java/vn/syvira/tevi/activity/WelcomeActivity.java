/*
 * Runs the first-launch welcome pages: a ViewPager of WelcomePagerAdapter pages with a circle
 * indicator, where the last page swaps the indicator for a Next button. Tapping Next records the
 * welcome as seen, the flag SplashActivity checks to skip this screen, and opens MainActivity.
 */
package vn.syvira.tevi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import vn.syvira.tevi.R;
import vn.syvira.tevi.adapter.WelcomePagerAdapter;
import vn.syvira.tevi.util.PrefUtil;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        ViewPager viewPager = (ViewPager) findViewById(R.id.welcome_viewPager);
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so swiping does not rebuild
        // nearby fragments.
        viewPager.setOffscreenPageLimit(2);

        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.welcome_pageIndicator);
        pageIndicator.setViewPager(viewPager);

        Button btnNext = (Button) findViewById(R.id.welcome_btnNext);
        btnNext.setOnClickListener(v -> {
            // Saved before navigating so later launches skip this screen.
            PrefUtil.setViewWelcomePage(true);

            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The last index is the WelcomePage count minus one, e.g. 2 with three pages.
                // ViewPager does not report the initial page here, so the starting visibility
                // comes from the layout.
                if (position == WelcomePagerAdapter.WelcomePage.values().length - 1) {
                    pageIndicator.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                } else {
                    btnNext.setVisibility(View.GONE);
                    pageIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }
}
