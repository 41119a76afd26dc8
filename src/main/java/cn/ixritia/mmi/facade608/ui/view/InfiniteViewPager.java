/*
 * ViewPager that places item 0 realCount * 100 pages in, leaving room to swipe backwards from the
 * first item. The offset is read when setAdapter jumps to item 0, so a realCount set after
 * setAdapter does not apply to that first position.
 */
package cn.ixritia.mmi.facade608.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager {

    private int realCount = 0;

    public InfiniteViewPager(Context context) {
        super(context);
    }
    
    public InfiniteViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    
    private int getOffsetAmount() {
        return realCount * 100;
    }
    
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        //确保此时的item大于等于offset
        int currentItem = getOffsetAmount() + (item % getAdapter().getCount());
        super.setCurrentItem(currentItem);
    }
    
    public void setRealCount(int count) {
        this.realCount = count;
    }

}
