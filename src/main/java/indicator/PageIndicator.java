/*
 * An implementation attaches to a ViewPager and tracks which of its pages is current.
 */
package indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows which page of a ViewPager is current.
 */
public interface PageIndicator {
    void setViewPager(ViewPager viewPager);
}
