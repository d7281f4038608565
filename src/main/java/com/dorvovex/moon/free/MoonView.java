/*
 * Draws the moon as an AnimationDrawable of TOTAL_FRAMES phase frames, set as the background of
 * one child view, and overlays annotation child views for points of interest. animateTo turns a
 * phase fraction into a target frame, plans an eased frame list in animateNice and getPrettyStep,
 * and installs it through setImages. move and moveStop turn drags into frame changes and day
 * offsets measured from lastPhaseFrame. Every setImages queues a delayed check that swaps in one
 * high-resolution bitmap when zoomed past MoonPhases.scaleTextVisibleBorder, and annotations are
 * refreshed through a handler callback that collapses repeated requests.
 */
package com.dorvovex.moon.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvovex.moon.events.MoonDateChangedEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MoonView extends FrameLayout {

	private static final String TAG = "MoonView";

	/**
	 * Milliseconds per frame in a planned sequence; animateNice also uses it as the time slot for
	 * each frame when it computes the total duration.
	 */
	public static int FRAME_DURATION = 50;
	/**
	 * Frames in one full phase cycle; frame indices wrap modulo this value, and images is sized
	 * from it when the class loads.
	 */
	public static int TOTAL_FRAMES = 160;

	/**
	 * Lazily filled cache with one drawable per frame index, shared by all instances.
	 * getCurrentFrameId relies on these being the very objects added to the animation, since it
	 * compares by identity to recover the frame number.
	 */
	public static Drawable[] images = new Drawable[TOTAL_FRAMES];
	public static BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
	static {
        bitmapOpts.inPurgeable = true;
        bitmapOpts.inInputShareable = true;  
	}

    /**
     * Bit flags for animateTo: FORWARD wins over BACKWARD when both are set. SIGNIFICANT forces an
     * animation even when the target equals the last one, and adds a full turn for short moves.
     */
    public static final int FORWARD=1, BACKWARD=2, SIGNIFICANT = 4;
    
	private boolean rotate = false;

	private View moon;
	
	/**
	 * Final frame of the most recently installed sequence, i.e. where the current animation ends;
	 * -1 until the first setImages.
	 */
	private int lastAnimationFrame = -1;
	/**
	 * Used to convert frame distances into day counts in move and moveStop.
	 */
	private double framesPerDay = TOTAL_FRAMES / Mooninfo.SYNMONTH;
	/**
	 * prevFrame is read only while no animation exists, so with its initial -1 the first animateTo
	 * starts at its own target. lastPhaseFrame is the frame of the selected date, set by animateTo
	 * and setProgress, and is the reference point for move and moveStop.
	 */
	private int prevFrame = -1, lastPhaseFrame;
	
	private MoonAnimation animation = null;
	public boolean preloaded = false;
	private boolean isEclipse = false;
	private boolean shouldDisplayAnnotations;
	private float currentScale;
	private HdMoonTask hdMoonTask;
	
	public MoonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		moon = new HalfView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		moon.setLayoutParams(params);

		addView(moon);
	}

	public void setShouldDisplayAnnotations(boolean b) {
		if (shouldDisplayAnnotations!=b){
			shouldDisplayAnnotations=b;
			requestPoiUpdate();
		}
	}

	/**
	 * The frame on screen: the animation's displayed frame once one exists, otherwise the
	 * prevFrame field.
	 */
	public int getPrevFrame() {
		if (animation == null) {
			return prevFrame;
		} else {
			return animation.getCurrentFrameId();
		}
	}
	
	/**
	 * Stops any running sequence and returns how many days the shown frame lies from
	 * lastPhaseFrame. The result is negative when lastPhaseFrame is ahead the shorter way round.
	 * Example: shown 10, phase frame 20 gives an inclusive forward distance of 11, within half a
	 * cycle, so the rounded day count is negated.
	 */
	public int moveStop() {
		if (animation != null && animation.isRunning()) {
			animation.stop();
		} 
		
        int last = getPrevFrame();
        
        if (lastPhaseFrame == last) {
        	return 0;
        }

        boolean correctOrder = isCorrectFrameOrder(last, lastPhaseFrame);

        int distance = getFrameDistance(last, lastPhaseFrame, correctOrder);
        double diff = distance / framesPerDay;
        int startDay = (int) Math.round(diff);
        if (correctOrder) {
        	startDay = -startDay;
        }
        return startDay;
	}

	/**
	 * Turns a drag length into a frame one step per 5 dips away and shows it if animate is set.
	 * Returns the matching day count in the drag direction, or 0 when the rounded days are zero or
	 * point the other way.
	 */
	public int move(float dips, boolean forward, boolean animate) {
		int dir = forward ? 1 : -1;

        int last = getPrevFrame();
        
        // Drags under 2.5 dips round to zero steps and change nothing.
        int startDp = Math.round(dips / 5.0f);
        if (startDp == 0) {
        	return 0;
        }
        // The step count is rebased on lastPhaseFrame: the frames already between it and the shown
        // frame (inclusive distance minus one) are added when dragging further the same way and
        // subtracted when dragging back. Example: phase frame 10, shown 12, a forward drag of 25
        // dips gives 5 + 2 = 7, so frame 17 is shown.
        boolean correctOrder = isCorrectFrameOrder(lastPhaseFrame, last);

        int distance = getFrameDistance(lastPhaseFrame, last, correctOrder);
        if (forward == correctOrder) {
        	startDp = startDp + (distance - 1);
        } else {
        	startDp = startDp - (distance - 1);
        }

        // set image
        int sum = frameSum(lastPhaseFrame, startDp * dir);
        // A one-frame sequence built from a cached frame, not an HD single, so the HD check still
        // runs after it.
        Integer[] frames = {sum};
        int duration = 20;
        if (animate) {
        	setImages(frames, duration);
        }

        
        double diff = startDp / framesPerDay;
        int startDay = ((int)Math.round(diff)) * dir;
        if (forward == (startDay > 0 ? true : false)) {
        	return startDay;
        }
        return 0;
	}

	/**
	 * Animates from the displayed frame to the frame for progress. Returns the sequence length in
	 * milliseconds, 0 when there is no duration and nothing to move, or -1 when the target equals
	 * the last animated target and SIGNIFICANT is not set. With no direction flag it takes the
	 * shorter way round.
	 */
	public int animateTo(double progress, int totalDuration, int fullTurns, int flags) {
        boolean opt = (flags & SIGNIFICANT) == SIGNIFICANT;
        
		int toFrame = getProgressFrame(progress);
    	
        int fromFrame = getFirstFrame(toFrame);

        if (totalDuration == 0 && toFrame == fromFrame) {
            return 0;
        }
        
        if (toFrame == lastAnimationFrame && !opt) {
	        return -1;
        }
		
		boolean forward;
		if ((flags&FORWARD)==FORWARD) {
			forward = true;
		} else if ((flags&BACKWARD)==BACKWARD) {
			forward = false;
		} else {
		    forward = isCorrectFrameOrder(fromFrame, toFrame);
		}

		// A significant change covering less than a third of the circle gets an extra full turn.
		// Example: a distance of 40 frames gives 160 / 40 = 4, so fullTurns grows by one. Staying
		// on the same frame counts as distance 1 and so always adds a turn.
		if (opt) {
        	int distance = getFrameDistance(fromFrame, toFrame, forward);
        	float turns = TOTAL_FRAMES / (float)distance;
        	if (turns > 3) {
        		fullTurns++;
        	}
		}
		
        int duration = animateNice(fromFrame, toFrame, forward, totalDuration, fullTurns);

        // Recorded after planning so that later move and moveStop calls measure from the new date.
        lastPhaseFrame = toFrame;
        return duration;
	}

	public void setProgress(double progress) {
		lastPhaseFrame = getProgressFrame(progress);
	}

	/**
	 * Maps a fraction of the cycle to a frame index clamped to the valid range; with 160 frames,
	 * 0.5 gives 80, and 1.0 would give 160 and is clamped to 159.
	 */
	public static int getProgressFrame(double progress) {
		int current = (int)Math.floor((TOTAL_FRAMES) * progress);
		if (current < 0) {
			current = 0;
		}
		if (current >= TOTAL_FRAMES) {
			current = TOTAL_FRAMES - 1;
		}
		return current;
	}

	private int getFirstFrame(int toFrame) {
		int fromFrame;
		int prevFrame = getPrevFrame();
		if (prevFrame != -1) {
			fromFrame = prevFrame;
		} else {
			fromFrame = frameSum(toFrame, 0);
		}
		return fromFrame;
	}

	/**
	 * Adds an offset and wraps the result into 0..TOTAL_FRAMES-1 in either direction; e.g. 155 +
	 * 10 gives 5, and 3 - 5 gives 158.
	 */
	private int frameSum(int frame, int add) {
		int result = frame + add;
		while (result < 0) {
			result += TOTAL_FRAMES;
		}
		while (result >= TOTAL_FRAMES) {
			result -= TOTAL_FRAMES;
		}
		return result;
	}

	/**
	 * True when going forward from frame to sum is the shorter way, i.e. the inclusive forward
	 * distance is at most half the frames.
	 */
	private boolean isCorrectFrameOrder(int frame, int sum) {
		return getFrameDistance(frame, sum, true) <= TOTAL_FRAMES / 2;
	}

	/**
	 * Counts frames inclusively along the given direction, wrapping at the end. The same frame
	 * counts 1, and 150 to 5 forward counts 10 + 5 + 1 = 16. Backward swaps the ends and counts
	 * forward.
	 */
	private int getFrameDistance(int first, int second, boolean forward) {
		if (!forward) {
			return getFrameDistance(second, first, true);
		}
		if (first <= second) {
			return second - first + 1;
		} else {
			return (TOTAL_FRAMES - first) + second + 1;
		}
	}


	/**
	 * Replaces the animation with a new one built from the given frames, splitting totalDuration
	 * evenly by integer division. It records the final frame as lastAnimationFrame, starts the
	 * animation, then queues the HD check.
	 */
	private void setImages(Integer[] frames, int totalDuration) {
		animation = new MoonAnimation(rotate);
		int duration = totalDuration / frames.length;
		for (final int frame : frames){
			animation.addFrame(getImage(getContext(), frame), duration);
			lastAnimationFrame = frame;
		}
		log("setImages lastAnimationFrame is " + lastAnimationFrame);
		animation.attach();

		scheduleHdMoon();
	}

	/**
	 * Keeps at most one HD check pending; each new sequence restarts the 100 ms delay.
	 */
	private void scheduleHdMoon() {
		handler.removeCallbacks(checkHdMoonRunnable);
		handler.postDelayed(checkHdMoonRunnable, 100L);
	}

	public void resetAnimationToSingleFrame() {
		if(animation!=null && animation.getNumberOfFrames() > 0)
			reloadFrame();
	}
	
	/**
	 * Rebuilds the animation as a one-frame sequence of the frame on screen, which also replaces
	 * an HD frame with the cached one; skipped while a sequence plays.
	 */
	public void reloadFrame() {
		if(animation!=null && animation.isAnimationRunning()==false){
			Log.i(TAG, "reloadFrame - "+animation.getCurrentFrameId());
			setImages(new Integer[]{animation.getCurrentFrameId()}, FRAME_DURATION);
		}
	}

	/**
	 * Chooses between HD and cached frames by zoom. When an HD frame is shown and the scale is at
	 * or below the border, the cached frame is restored. When a cached frame is shown above the
	 * border, the previous HdMoonTask is cancelled and a new one is started for frameId.
	 */
	private void checkHdMoon(int frameId) {
		if (frameId == -1 || animation == null) return;

		if(animation.isSingle() && currentScale <= MoonPhases.scaleTextVisibleBorder){
			setImages(new Integer[]{animation.getCurrentFrameId()}, FRAME_DURATION);
		}else if (!animation.isSingle() && currentScale > MoonPhases.scaleTextVisibleBorder) {
			if (hdMoonTask != null) {
				hdMoonTask.cancel(false);
			}
			hdMoonTask = new HdMoonTask();

			HdMoonTaskParams params = new HdMoonTaskParams(getContext(), frameId, new HdMoonTaskParams.HdMoonListener() {

				@Override
				public void onImage(Bitmap image) {
					log("on image " + frameId);
					if (animation.isAnimationRunning()) {
						log("animation is runnin :( " + frameId);
						if (frameId == lastAnimationFrame) {
							log("animation is runnin wait when finish " + frameId);
							scheduleHdMoon();
						} else {
							log("wrong frame, return " + frameId);
						}
					} else {
						if (animation.getCurrentFrameId() == frameId) {
							log("adding hd frame! " + frameId);
							animation = new MoonAnimation(rotate, frameId);
							animation.addFrame(new BitmapDrawable(getResources(), image), 1000);
							animation.attach();
						} else {
							if (frameId == lastAnimationFrame) {
								log("frameId equals lastAnimationFrame " + frameId);
								scheduleHdMoon();
							} else {
								log("oh no " + animation.getCurrentFrameId() + " " + frameId);
							}
						}
						Log.i(TAG, "Animate Image - "+frameId+", "+rotate);
						log("on Image done! " + frameId);
					}
				}
			});
			hdMoonTask.execute(params);
		}
	}

	/**
	 * Bound to the looper of the thread that built the view; all delayed work in this class runs
	 * on it.
	 */
	private Handler handler = new Handler();

	Runnable checkHdMoonRunnable = new Runnable() {

		@Override
		public void run() {
			checkHdMoon(lastAnimationFrame);
		}
	};

	/**
	 * Builds the frame list from fromFrame to toFrame plus fullTurns extra cycles. Each pass asks
	 * getPrettyStep for a fractional step, adds it to relFrom and appends the rounded position, so
	 * steps below one repeat a frame and slow the motion. The loop ends once the next position
	 * would pass the last offset (frameCount - 1) or the step is not positive. It then appends
	 * toFrame if that was not reached, and caps the list at about 1000 steps.
	 */
	private int animateNice(int fromFrame, int toFrame, boolean forward, int refDuration, int fullTurns) {
	    int frameDelay = FRAME_DURATION;
	    ArrayList<Integer> images = new ArrayList<Integer>();
	    int frameCount = getFrameDistance(fromFrame, toFrame, forward) + (fullTurns * TOTAL_FRAMES);
	    int direction = forward ? +1 : -1;
	    
	    int index = 0;
	    double relFrom = 0;
	    images.add(fromFrame);
	    int newFrame = fromFrame;
		while (index < 1000) {
			// The first frame's slot comes out of the time budget. If refDuration is below
			// FRAME_DURATION the budget is negative, the step comes out negative, and only the
			// start and target frames are kept.
			int duration = refDuration - frameDelay;
			double delta = getPrettyStep(duration, frameCount, (int)Math.round(relFrom));
			relFrom += delta;
			if (Math.round(relFrom) + 1 <= frameCount && !(delta <= 0)) {
				newFrame = frameSum(fromFrame, (int)Math.round(relFrom) * direction);
			} else {
				if (newFrame != toFrame) {
					images.add(toFrame);
				}
				break;
			}
			images.add(newFrame);
			index++;
		}
        Integer[] frames = new Integer[images.size()];
		images.toArray(frames);

		// Follows the list length rather than refDuration, so setImages gives each frame exactly
		// FRAME_DURATION.
		int totalDuration = images.size() * frameDelay;
		setImages(frames, totalDuration);
		return totalDuration;
	}
	
	/**
	 * start is the even step that covers frameCount frames in refTime. refTime is capped at one
	 * FRAME_DURATION per frame, so a positive start is never below one. The initial step is 1.8
	 * times start. Example: 41 frames in 1000 ms gives start 41 / 20 = 2.05, an initial step of
	 * 3.69, and about 1.23 near the end.
	 */
	private double getPrettyStep(int refDuration, int frameCount, int index) {
		int frameDelay = FRAME_DURATION;

		double relIndex = index / (double) frameCount;

		double refTime =  frameDelay * frameCount < refDuration ? frameDelay * frameCount : refDuration;
		double start = frameCount / (refTime / frameDelay);
		double delta = start * 0.2 + start * 0.8 * 2;

		// constant step for the first 20% of the way, then slowing down towards the end
		if (relIndex > 0.20) {
			double x = (relIndex - 0.2) / 0.8;
			return delta / (x * 2 + 1);
		}
		return delta;
	}

	/**
	 * Decodes and caches the frame on first use; later calls for the same index return the same
	 * drawable object.
	 */
	public static Drawable getImage(Context context, int currentFrame) {
		if (images[currentFrame] == null) {
			images[currentFrame] = new BitmapDrawable(context.getResources(), MoonUtil.loadImage(currentFrame, context, bitmapOpts));
		}
		return images[currentFrame];
	}

	/**
	 * Not cached: each call decodes a new bitmap.
	 */
	public static Drawable getBloodMoonImage(Context context) {
		return new BitmapDrawable(context.getResources(), MoonUtil.loadBloodMoonImage(context, bitmapOpts));
	}

	// SHOW MOON
	
	public boolean setRotation(boolean rotate) {
		// Returns whether the value changed. The current animation is redrawn at once; annotation
		// views get the flag only at the next updatePoi.
		if (this.rotate == rotate) {
			return false;
		}
		this.rotate = rotate;
		if (animation != null) {
			animation.setRotation(rotate);
			animation.invalidateSelf();
		}
		return true;
	}
	
	public boolean isRotated() {
		return this.rotate;
	}

	public void setEclipse(boolean isEclipse) {
		// The tint reaches the current animation here, and every later one through the
		// MoonAnimation constructor.
		if (this.isEclipse != isEclipse) {
			this.isEclipse = isEclipse;
			if (animation != null) {
				animation.setEclipse(isEclipse);
			}
		}
	}

	/**
	 * Level of detail from half the view width in dips: above 550 gives 3, above 410 gives 2,
	 * above 230 gives 1, otherwise 0. Example: a 600 dip wide view has 300 dips, so level 1.
	 */
	private int getPoiLevel() {
		int dips = (int) MoonUtil.pixelsToDips(getWidth() / 2, getContext());
		if (dips > 550) {
			return 3;
		}
		if (dips > 410) {
			return 2;
		}
		if (dips > 230) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * run removes any other queued copies of itself, so a burst of requestPoiUpdate calls yields
	 * one update.
	 */
	private Runnable poiUpdater = new Runnable() {

		@Override
		public void run() {
			handler.removeCallbacks(poiUpdater);
			updatePoi();
		}
	};

	public void requestPoiUpdate() {
		handler.postDelayed(poiUpdater, 50);
	}

	/**
	 * Syncs the annotation child views with the points for the displayed frame, matching them by
	 * title. Views are never removed. They are repositioned, shown when their level is within the
	 * current one, and hidden when above it or absent from the list.
	 */
	private void updatePoi() {
		int poiLevel = getPoiLevel();

		// Nothing to annotate until an animation exists, so it polls every 50 ms.
		if (animation == null) {
			requestPoiUpdate();
			return;
		}
		
		Poi[] poi;

		if (currentScale <= 1.1 || !shouldDisplayAnnotations || poiLevel == 0) {
			// An empty list hides every existing annotation in the second pass below.
			poi = new Poi[0];
		} else {
			poi = Poi.getPoiForFrame(animation.getCurrentFrameId(), getContext());
			// No data for this frame yet; try again shortly.
			if (poi == null) {
				requestPoiUpdate();
				return;
			}
			// Keeps refreshing while frames change so that annotations follow the animation.
			if (animation.isAnimationRunning()) {
				requestPoiUpdate();
			}
		}

		ArrayList<MoonAnnotation> anns = new ArrayList<MoonAnnotation>();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof MoonAnnotation) {
				anns.add((MoonAnnotation) getChildAt(i));
			}
		}

		for (Poi p : poi) {
			boolean found = false;
			LayoutParams params = MoonAnnotation.createParams(p, getWidth() / 2, getHeight() / 2, rotate, (float) (getWidth() / 4.0), getContext());
			for (MoonAnnotation a : anns) {
				if (a.getTitle().equals(p.getTitle())) {
					a.setLayoutParams(params);
					if (p.getLevel() <= poiLevel) {
						a.setVisibility(VISIBLE);
					}
					a.rotate = rotate;
					found = true;
				}
			}
			if (!found) {
				MoonAnnotation a = new MoonAnnotation(getContext(), p);
				a.rotate = rotate;
				// New annotations above the current level start hidden.
				if (p.getLevel() > poiLevel) {
					a.setVisibility(GONE);
				}
				addView(a, params);
			}
		}

		// Second pass hides annotations that are above the level or not present for this frame.
		for (MoonAnnotation a : anns) {
			boolean found = false;
			for (Poi p : poi) {
				if (p.getTitle().equals(a.getTitle())) {
					found = true;
					if (p.getLevel() > poiLevel) {
						a.setVisibility(GONE);
					}
				}
			}
			if (!found) {
				a.setVisibility(GONE);
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs at once rather than posted, so annotations are laid out against the new size.
		updatePoi();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			requestPoiUpdate();
		}
	}
	
	/**
	 * AnimationDrawable tied to the outer view: it reads its eclipse state, frame cache and
	 * lastAnimationFrame, and installs itself as the moon child's background. singleFrame is -1
	 * for sequences of cached frames and holds the frame id for a one-bitmap HD animation.
	 */
	private class MoonAnimation extends AnimationDrawable {

		private boolean rotate;
		int singleFrame;

		MoonAnimation (boolean rotate) {
			setRotation(rotate);
			setEclipse(isEclipse);

			// Play once and stop on the last frame; isAnimationRunning relies on that.
			setOneShot(true);
			singleFrame = -1;
		}
		public MoonAnimation(boolean rotated, int frameId) {
			this(rotated);
			singleFrame = frameId;
		}

		public void setRotation(boolean rotate) {
			this.rotate = rotate;
		}

		public void setEclipse(boolean isEclipse) {
			if (isEclipse) {
				setColorFilter(0xFFFA9070, PorterDuff.Mode.MULTIPLY);
			} else {
				clearColorFilter();
			}
		}

		private boolean isSingle() {
			return singleFrame!=-1;
		}

		/**
		 * A sequence counts as running until the drawable on screen is the last frame's; an HD
		 * single never runs.
		 */
		public boolean isAnimationRunning(){
			return isSingle() ? false : getFrame(getNumberOfFrames()-1)!= getCurrent();
		}
		
		/**
		 * An HD single reports its stored id. Otherwise the drawable on screen is looked up by
		 * identity in the frame cache, falling back to lastAnimationFrame.
		 */
		public int getCurrentFrameId(){
			if(isSingle()) return singleFrame;
			
			Drawable current = getCurrent();
			for(int i=0, l=images.length; i<l; i++){
				if(current==images[i])
					return i;
			}
			log("last animation frame ISSS "+lastAnimationFrame);
			return lastAnimationFrame;
		}
		
		public void attach() {
			// setBackground does not exist before Jelly Bean, so older platforms use the older
			// setter.
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
				moon.setBackgroundDrawable(animation);
			} else {
				moon.setBackground(animation);
			}
			animation.start();
		}
		
		/**
		 * When rotated, flips 180 degrees about a point at a quarter of the outer view's width and
		 * height. A MoonDateChangedEvent is posted on every draw that shows the sequence's last
		 * frame, so listeners may receive it several times.
		 */
		@Override
		public void draw(Canvas canvas) {
			canvas.save();
			if (rotate) {
				float px = (float) (getHeight() / 2.0 / 2.0);
				float py = (float) (getWidth() / 2.0 / 2.0);
				canvas.rotate(180, py, px);
			}
			super.draw(canvas);
			canvas.restore();

			if (lastAnimationFrame == getCurrentFrameId()) {
				EventBus.getDefault().post(new MoonDateChangedEvent(true));
			}
		}
		
		/**
		 * Starting a cached-frame sequence also refreshes annotations, which then keep polling
		 * while it runs.
		 */
		@Override
		public void start() {
			super.start();

			if (!isSingle()) {
				requestPoiUpdate();
			}
		}
		
	}

	/**
	 * Each scale change re-evaluates HD versus cached frame for the current end frame.
	 */
	public void setCurrentScale(float currentScale) {
		this.currentScale = currentScale;
		checkHdMoon(lastAnimationFrame);
	}

	@Override
	public void onDetachedFromWindow() {
		// Drops pending HD checks, annotation updates and retries so none of them run against a
		// detached view.
		super.onDetachedFromWindow();
		handler.removeCallbacksAndMessages(null);
	}

    public static void log(String message) {
        MoonUtil.log(TAG, message);
    }
}
