package alrania.main.indicator;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager; it also receives that pager's page-change callbacks itself.
 */
public abstract interface PageIndicator extends ViewPager.OnPageChangeListener{
  public abstract void setViewPager(ViewPager paramViewPager);

  public abstract void setViewPager(ViewPager paramViewPager, int paramInt);

  public abstract void setCurrentItem(int paramInt);

  public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener);

  public abstract void notifyDataSetChanged();
}
