// Stand-in for the support-v4 android.support.v4.app.FragmentPagerAdapter: each page the ViewPager shows is a fragment
// from getItem, added in the pager's view to the given manager under a tag naming the pager and the item's id (its
// position unless getItemId says otherwise). A page still added when the pager's view is made again (its parent's view
// was re-created) is shown again.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "page " + getItemId(position) + " of pager " + container.getId();
        Fragment page = manager.findFragmentByTag(tag);
        if (page == null) {
            page = getItem(position);
            manager.beginTransaction().add(container.getId(), page, tag).commit();
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        manager.beginTransaction().remove((Fragment) object).commit();
    }
}
