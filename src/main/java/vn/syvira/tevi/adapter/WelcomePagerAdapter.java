/*
 * Pages through the welcome screens with one WelcomePageFragment per WelcomePage constant, in
 * declaration order, each built from that constant's background drawable. getCount and getItem
 * both read WelcomePage.values(), so adding a constant adds a page with no other change.
 */
package vn.syvira.tevi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import vn.syvira.tevi.R;
import vn.syvira.tevi.fragment.WelcomePageFragment;

public class WelcomePagerAdapter extends FragmentStatePagerAdapter {

    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes values() directly, so it must stay below getCount(); position 0
        // gives PAGE_1.
        WelcomePage item = WelcomePage.values()[position];

        return WelcomePageFragment.newInstance(item.getBgResId());
    }

    @Override
    public int getCount() {
        return WelcomePage.values().length;
    }

    public enum WelcomePage {
        PAGE_1(R.drawable.bg_welcome_1),
        PAGE_2(R.drawable.bg_welcome_2),
        PAGE_3(R.drawable.bg_welcome_3);

        private int bgResId;

        WelcomePage(int bgResId) {
            this.bgResId = bgResId;
        }

        public int getBgResId() {
            return bgResId;
        }
    }
}
