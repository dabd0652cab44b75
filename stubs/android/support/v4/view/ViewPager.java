// Stand-in for the support-v4 android.support.v4.view.ViewPager: shows the adapter's current page only (no offscreen
// pages, no animation); a horizontal swipe over a third of its width moves to the next or previous page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter mAdapter;
    private int mCurItem;
    private Object mShown;
    private int mShownPosition;
    private float mDownX;
    private boolean mSwiped;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.setViewPager(null);
            if (mShown != null) {
                mAdapter.destroyItem(this, mShownPosition, mShown);
                mAdapter.finishUpdate(this);
                mShown = null;
            }
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.setViewPager(this);
            populate();
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /**
     * smoothScroll is ignored; the support ViewPager animates to the page when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        mCurItem = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        populate();
    }

    /**
     * The shown page follows its item to the position the adapter gives it; one whose item is
     * gone (POSITION_NONE) makes way for the page now at the current position.
     */
    void dataSetChanged() {
        if (mShown != null) {
            int position = mAdapter.getItemPosition(mShown);
            if (position == PagerAdapter.POSITION_NONE) {
                mAdapter.destroyItem(this, mShownPosition, mShown);
                mAdapter.finishUpdate(this);
                mShown = null;
            } else if (position >= 0) {
                mShownPosition = position;
                mCurItem = position;
            }
        }
        populate();
    }

    /**
     * Shows the current page, replacing the one shown before. With no pages the shown page stays.
     */
    void populate() {
        int count = mAdapter.getCount();
        if (count == 0) {
            return;
        }
        mCurItem = Math.min(mCurItem, count - 1);
        if (mShown != null && mShownPosition == mCurItem) {
            return;
        }
        if (mShown != null) {
            mAdapter.destroyItem(this, mShownPosition, mShown);
        }
        mShown = mAdapter.instantiateItem(this, mCurItem);
        mShownPosition = mCurItem;
        mAdapter.finishUpdate(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        swipe(ev);
        return true;
    }

    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mSwiped = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                if (!mSwiped && Math.abs(dx) > getWidth() / 3f) {
                    mSwiped = true;
                    setCurrentItem(mCurItem + (dx < 0 ? 1 : -1), true);
                }
                break;
        }
        return mSwiped;
    }
}
