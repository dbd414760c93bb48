/*
 * DrawerLayout that records the down point and, once a move passes the touch slop, intercepts only
 * clearly horizontal drags, leaving steeper gestures to its children. An IllegalArgumentException
 * thrown during DrawerLayout's interception or touch handling is caught and reported as false.
 */
package com.solrera.oilcivil.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomDrawerLayout extends DrawerLayout {

    private float downY,downX;
    private int touchSlop;

    public CustomDrawerLayout(Context context) {
        this(context,null);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.touchSlop=ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result;
        try {
            float motionX = event.getX();
            float motionY = event.getY();
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downX=motionX;
                    downY=motionY;
                    result = super.onInterceptTouchEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int disX=(int)Math.abs(motionX-downX);
                    int disY=(int)Math.abs(motionY-downY);
                    // Squared distances avoid a square root. Example with a slop of 8: a 20 by 4
                    // move gives 416 > 64 and 20 > 16, so it is intercepted; a 20 by 6 move gives
                    // 20 < 24 and stays with the child. Past the slop, DrawerLayout's own check is
                    // skipped for that move.
                    if(disX*disX+disY*disY>touchSlop*touchSlop){
                        result = disX > (disY * 4);
                    }else{
                        result = super.onInterceptTouchEvent(event);
                    }
                    break;
                default:
                    result = super.onInterceptTouchEvent(event);
                    break;
            }
        } catch (IllegalArgumentException e) {
            result = false;
        }
        return result;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        try {
            // Same handling as interception: a failing event reports false instead of propagating.
            result = super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            result = false;
        }
        return result;
    }
}
