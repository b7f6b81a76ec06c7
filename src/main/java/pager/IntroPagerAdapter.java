/*
 * Builds each intro slide in code. When the pager asks for a page, instantiateItem adds a vertical
 * layout, an optional icon above a centred title, to the container and returns that view as the
 * page key; destroyItem removes it again.
 */
package pager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The intro's slides: each a title under its icon; an icon of 0 shows none.
 */
public class IntroPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] titles;
    private final int[] icons;

    /**
     * titles and icons are parallel arrays; icons needs an entry for every title, or
     * instantiateItem throws for the missing position.
     */
    public IntroPagerAdapter(Context context, String[] titles, int[] icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The page count follows titles alone.
        return titles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout slide = new LinearLayout(context);
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        if (icons[position] != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(icons[position]);
            slide.addView(icon);
        }
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        // Size 20 is in scaled pixels, the default unit of a TextView.
        title.setTextSize(20);
        title.setText(titles[position]);
        slide.addView(title);
        container.addView(slide);
        return slide;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so identity is the test.
        return view == object;
    }
}
