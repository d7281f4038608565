/*
 * Translates touches on the moon view into MoonPhases calls. A single finger dragging sideways
 * steps the moon through onMove and, on release, passes a fling velocity to onMoveUp. Two fingers
 * either pan the moon or change its scale. Every event first stops rotation, and down, up and
 * cancel lift a scale below 0.2 back to 0.2. lastX, with -1 meaning unset, and lastA/lastB carry
 * earlier positions between events, and every event is consumed.
 */
package com.dorvovex.moon.free;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class TouchListener implements View.OnTouchListener {

	/**
	 * -1 means no reference x is set; move then takes the current x as the reference.
	 */
	private float lastX = -1;
    private float density;
    private VelocityTracker vTracker;
    private Point2d lastA, lastB;
    private MoonPhases moonPhases;
    
	public TouchListener(MoonPhases moonPhases) {
        density = moonPhases.getResources().getDisplayMetrics().density;
        vTracker = VelocityTracker.obtain();
        
        this.moonPhases = moonPhases;
	}

	/**
	 * For example, 30 px at density 2 gives 15 dips, so the thresholds below span the same
	 * physical distance on any screen.
	 */
	private float getDips(float pixels) {
		// The density determines how big a "dip" is relative to a pixel.
		// Therefore, to get dips you have to divide by density
		return pixels / density;
	}
      
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	moonPhases.stopRotating();
    	
    	int action = event.getAction();

		switch (action) {
	    	case MotionEvent.ACTION_DOWN:
                lastA = null;
                lastB = null;
	
                if(moonPhases.getMoonScale() < 0.2f) moonPhases.repositionMoon(moonPhases.moonMove, 0.2f);
                vTracker.clear();
	    		
	    		down(event);
	    		break;
	    		
		    case MotionEvent.ACTION_MOVE:
		    	// One finger clears the two-finger reference points, so a later pinch starts from
		    	// fresh positions.
		    	if(event.getPointerCount() == 1) {
                    lastA = null;
                    lastB = null;
                    
		    		vTracker.addMovement(event);
		    		move(event);
		    	} else {
		    		if(event.getPointerCount() == 2) {
		    			scaleOrMove(event);
		    		}
		    		// With several fingers, the velocity samples and lastX are reset, so lifting
		    		// back to one finger causes no jump or fling from stale data.
		    		vTracker.clear();
		    		lastX = -1;		    		
		    	}
		    	break;
		    	
		    case MotionEvent.ACTION_UP:
                if(moonPhases.getMoonScale() < 0.2f) moonPhases.repositionMoon(moonPhases.moonMove, 0.2f);
		    	up(event);
		    	break;
		    	
		    case MotionEvent.ACTION_CANCEL:
		    case MotionEvent.ACTION_OUTSIDE:
                if(moonPhases.getMoonScale() < 0.2f) moonPhases.repositionMoon(moonPhases.moonMove, 0.2f);
		    	cancel();
		    	break;
		    }

		    return true;
	}

    private void scaleOrMove(MotionEvent event) {

    	Point2d a = new Point2d(event.getX(0), event.getY(0));
    	Point2d b = new Point2d(event.getX(1), event.getY(1));

    	// The first two-finger event only records both points.
    	if(lastA == null && lastB == null) {
    		lastA = a;
    		lastB = b;
    		return;
    	}
    	
    	float dist = Point2d.getDistance(a, b);
    	float lastDist = Point2d.getDistance(lastA, lastB);

    	Vector2d vecA = new Vector2d(lastA, a);
    	Vector2d vecB = new Vector2d(lastB, b);
    	
    	Vector2d summedVec = Vector2d.sum(vecA, vecB);
    	float summedVecMag = Vector2d.getMagnitude(summedVec);
    	
    	float angle = Vector2d.getAngle(vecA, vecB);

    	float absLastChange = Point2d.getDistance(a, lastA);
    	float distChange = dist - lastDist;

    	// Treated as a pan when half of finger A's travel exceeds the growth in finger spacing and
    	// Vector2d.getAngle of the two movements is below 45; otherwise it is treated as a pinch.
    	// A pan whose summed movement is at most 10 dips changes nothing and keeps the old points,
    	// so movement adds up across events.
    	if(((absLastChange/2.) > (distChange)) && angle < 45.) {
    		if(getDips(summedVecMag) > 10.) {
    			//move
    			Vector2d moonVec = new Vector2d(getDips(summedVec.getX()), getDips(summedVec.getY()));
                moonVec = Vector2d.sum(moonVec, moonPhases.moonMove);

                moonPhases.repositionMoon(moonVec, moonPhases.getMoonScale());
                
                lastA = a;
            	lastB = b;
            	return;
            }            
    	}// Resize moon 
    	else if(getDips(Math.abs(distChange)) > 5.0f) {
            // Scale changes by 1/200 per dip of spacing change: spreading the fingers 40 dips adds
            // 0.2, and pinching them together subtracts. The old points are kept until the change
            // passes 5 dips.
            moonPhases.repositionMoon(moonPhases.moonMove, moonPhases.getMoonScale() + (getDips(distChange)/200.0f));

            lastA = a;
            lastB = b;
        }
    	
	}

	private void down(MotionEvent event) {
        lastX = event.getX();
        moonPhases.onMoveDown();
    }

    private void move(MotionEvent event) { 
    	float x = event.getX();

    	if(lastX == -1) lastX = x;

    	float dip = getDips(Math.abs(lastX - x));

    	// A leftward drag gives dir 1. With lastX 100, x 80 and density 1, dip is 20, so onMove
    	// receives 20.
    	int dir = (x<lastX) ? 1 : -1;
 

   		// lastX moves only once the drag passes 5 dips, so slow drags add up until they cross it.
   		if(dip > 5.) {
    		moonPhases.onMove(dip * dir);
    		lastX = x;
    	}
    	
    	
    }
    
    private void up(MotionEvent event) {
    	// A unit of 30 gives velocity in pixels per 30 ms. It is negated so that a leftward fling
    	// is positive, the same sign onMove gets for a leftward drag.
    	vTracker.computeCurrentVelocity(30);
    	float xVel = vTracker.getXVelocity();

        moonPhases.onMoveUp(false, (-xVel));
    	
		lastX = -1;
    }
    
    private void cancel() {

		lastX = -1;
		// Passes true with zero velocity, where up passes false with the measured velocity.
		moonPhases.onMoveUp(true, 0);
    }
}
