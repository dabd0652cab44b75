// Stand-in for the support-v4 android.support.v4.view.PagerAdapter: supplies the ViewPager's pages and tells it when
// the data changed.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
    private ViewPager mViewPager;

    public abstract int getCount();

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    public void finishUpdate(ViewGroup container) {
    }

    public void notifyDataSetChanged() {
        if (mViewPager != null) {
            mViewPager.populate();
        }
    }

    void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }
}
