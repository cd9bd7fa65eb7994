/*
 * A Gallery whose onFling reports every fling as handled without scrolling, so a fast swipe does
 * not send the gallery flying through its items.
 */
package no.tv2.android.nyheter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class Coverflow extends Gallery { 

    public Coverflow(Context context) {
        super(context);
    }
    
    public Coverflow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }    

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
    	return true; 
    }
}
