package ds.cpuoverlay;

import android.support.v4.view.ViewPager;

import com.flurry.android.FlurryAgent;

/**
 * Hears the page changes that the tab indicator passes on; each page shown is counted as an
 * analytics event.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final MagicCPUActivity activity;

    public PageChangeListener(MagicCPUActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        FlurryAgent.logEvent("Page " + activity.getResources().getStringArray(R.array.settings_page_titles)[position]);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
