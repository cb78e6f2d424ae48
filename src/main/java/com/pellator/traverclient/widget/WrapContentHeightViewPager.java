/*
 * ViewPager that takes its height from the current page and routes touch gestures by their first
 * direction. dispatchTouchEvent records the raw down point. On a move it passes events to the
 * pager only once horizontal travel exceeds vertical, then keeps the parent from intercepting
 * until the gesture ends. setCanSlipping(false) swallows moves and makes onTouchEvent return
 * false. onMeasure measures each child tagged with an Integer page index, caches its size in
 * itemSizes, and applies the current page's height, never less than MaxHeight, as an exact height.
 */
package com.pellator.traverclient.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.pellator.traverclient.util.SystemUtil;

public class WrapContentHeightViewPager extends ViewPager {
    private float xMove;
    /**
     * Keyed by the page index from each child's Integer tag; each entry holds the child's last
     * laid-out width and its height after the MaxHeight floor, rewritten on every onMeasure.
     */
    private SparseArray<Point> itemSizes = new SparseArray<Point>();
    /**
     * Set once a gesture is judged horizontal; while it is true, moves go straight to the pager,
     * and ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean viewpagersroll=false;
    private float xDown;
    private float yDown;
    private float yMove;
    private boolean slipping = true;
    private Context context;
    /**
     * Acts as a floor for the page height in onMeasure, starting from SystemUtil.getScreenHeight
     * and changeable through setMaxHeight.
     */
    private int MaxHeight;

    public WrapContentHeightViewPager(Context context) {
        super(context);
        this.context = context;
        MaxHeight = SystemUtil.getScreenHeight(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        MaxHeight = SystemUtil.getScreenHeight(context);
    }
   
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
        	// Raw coordinates are screen-relative, so the move deltas below are measured from this
        	// same down point whatever the pager has scrolled.
        	xDown = ev.getRawX();
        	yDown = ev.getRawY();
        }
        else
        {
        	if(ev.getAction() == MotionEvent.ACTION_MOVE){
        		
            	// With slipping off, every move returns false here and never reaches the pager.
            	if (!slipping)
        			return flag;
        		
            	xMove = ev.getRawX();
            	yMove = ev.getRawY();
            	if(viewpagersroll){
            		// Stops an enclosing scrollable parent from taking over the rest of a swipe
            		// already judged horizontal.
            		this.getParent().requestDisallowInterceptTouchEvent(true);
            		return super.dispatchTouchEvent(ev);
            	}		
        		// Direction is decided once per gesture from raw screen coordinates: the first
        		// move with more horizontal than vertical travel locks in paging until ACTION_UP or
        		// ACTION_CANCEL clears the flag. A move with more vertical travel is not dispatched at all.
        		if(Math.abs(yMove-yDown)<Math.abs(xMove-xDown)){
                	viewpagersroll=true;
            	}
        		else{
        			return flag;
        		}
        	}else if(ev.getAction()==MotionEvent.ACTION_UP || ev.getAction()==MotionEvent.ACTION_CANCEL){
        		// Up and cancel still fall through to super below, so the pager also sees the
        		// gesture end.
        		viewpagersroll=false;
        	}
        	
        		
        }
        flag = super.dispatchTouchEvent(ev); 
        return flag;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (!slipping)
    		return false;    		
    	return super.onTouchEvent(event);
    }
    
    public void setCanSlipping(boolean val)
    {
    	slipping = val;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (getChildCount() <= 0)
        {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
    	
    	int height = 0;
    	int curr = getCurrentItem();
        int count = getChildCount();
        Point curPoint = itemSizes.get(curr);
 
        for (int n = 0; n < count; n++) {
            View child = getChildAt(n);
            Object obj = child.getTag();
 
            if (obj != null && obj instanceof Integer) {
	            // An UNSPECIFIED height spec lets each child report its full content height
	            // instead of being limited by the pager's own spec.
	            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	 
	            int idx = (Integer) obj;
                // getWidth is the size from the last layout pass, so it is 0 before the child has
                // been laid out.
                int width = child.getWidth();
	            int measuredHeight = child.getMeasuredHeight();
	           
	            if (measuredHeight < MaxHeight)
	            	measuredHeight = MaxHeight;
	            itemSizes.remove(idx);
	            itemSizes.put(idx, new Point(width, measuredHeight));
	            
	            if (curr == idx)
                	height = measuredHeight;
            }
        }
 
        // Height stays 0 when no child's tag matches the current item, and then the default
        // ViewPager measurement applies.
        if (height == 0)
        {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
 
        // For example, a current page measuring 800 with MaxHeight 1920 gets exactly 1920, while
        // one measuring 2400 gets 2400.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        return;
    }
    
    public void setMaxHeight(int val) {
    	MaxHeight = val;
    }
}
