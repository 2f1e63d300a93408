package ds.cpuoverlay;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Serves the seven settings pages to the pager, with their tab titles.
 */
public class PageAdapter extends PagerAdapter {
    private final ArrayList<View> pages;
    private final String[] titles;

    public PageAdapter(MagicCPUActivity activity, ArrayList<View> pages) {
        this.pages = pages;
        this.titles = activity.getResources().getStringArray(R.array.settings_page_titles);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pages are built once by the activity; the pager only attaches and detaches them.
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
