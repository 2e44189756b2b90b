/*
 * Serves a fixed list of pre-built page views to a ViewPager. instantiateItem adds the view at a
 * position and returns that view as its key, so isViewFromObject can compare by identity.
 * destroyItem removes the view, but it stays in pages for reuse. getItemPosition keeps the default
 * of POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild pages that already exist.
 */
package cyvirix.neonmusicplayer.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * 页面块对应的适配器
 */
public final class ViewPagerAdapter extends PagerAdapter {

    String tag = "MyPagerAdapter";
    /**
     * 块列表
     */
    List<View> pages;

    /**
     * 初始化适配器
     * @param pages 块列表
     */
    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }


}
