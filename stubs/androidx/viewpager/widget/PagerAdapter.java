package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for androidx PagerAdapter (served only as an AAR): supplies the pages of a ViewPager. */
public abstract class PagerAdapter {
    /**
     * Only POSITION_UNCHANGED is defined, and there is no notifyDataSetChanged; the real
     * PagerAdapter also has POSITION_NONE and that method.
     */
    public static final int POSITION_UNCHANGED = -1;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }
}
