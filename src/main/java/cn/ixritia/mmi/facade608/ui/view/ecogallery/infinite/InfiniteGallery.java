/*
 * EcoGallery that shows unselected items at full opacity without fading edges and turns every
 * fling into a single left or right key step instead of a velocity-driven scroll.
 */
package cn.ixritia.mmi.facade608.ui.view.ecogallery.infinite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.ixritia.mmi.facade608.ui.view.ecogallery.EcoGallery;

public class InfiniteGallery extends EcoGallery {
    
    public InfiniteGallery(Context context) {
        super(context);
        init();
    }
    
    public InfiniteGallery(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    
    public InfiniteGallery(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }
    
    private void init(){
        this.setUnselectedAlpha(1.0f);
        this.setHorizontalFadingEdgeEnabled(false);
    }
    
    private boolean    isScrollingLeft(MotionEvent e1, MotionEvent e2){
        // A finger moving right, the later x greater than the first, counts as scrolling left;
        // equal x counts as right.
        return e2.getX() > e1.getX();
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY){
        // Velocity is ignored and the key event passed is null; returning true marks the fling as
        // handled.
        this.onKeyDown(isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
    
}
