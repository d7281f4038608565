/*
 * A view that draws a point-of-interest marker, a small bitmap plus its title, over a larger
 * picture. The static createParams sizes a box around the title and bitmap and sets its margins
 * from the POI's fractional position, and onDraw places the bitmap and text inside that box with
 * the same per-side geometry. The text paint and the bitmap are static, built lazily from the
 * first context passed and shared by every instance. When rotating, the boolean passed to
 * createParams must match the instance's rotate field, or the box and its contents would be laid
 * out for opposite sides.
 */
package com.dorvovex.moon.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MoonAnnotation extends View {

	/**
	 * Stroke size in dp, converted to pixels for the box padding and for the stroke paint's width.
	 */
	public static int strokeSizeDips = 5;
	
	private static Bitmap annotationPoint;
	public static Paint textPaint;
	public static Paint strokePaint;
	
	/**
	 * Poi x and y are fractions of width and height. When rotate is set, both are mirrored, a
	 * 180-degree turn. The angle is added to both margins as a pixel shift.
	 */
	public static FrameLayout.LayoutParams createParams(Poi poi, int width, int height, boolean rotate, float angle, Context context) {
		
		float pointDockX;
		float pointDockY;
		
		FrameLayout.LayoutParams params;
		float paddingX;
		float paddingY;
		
		float x = poi.getX()*width;
		float y = poi.getY()*height;
		
		Poi.Position position = poi.getPosition();
		
		Rect bounds = new Rect();
		getTextPaint(context).getTextBounds(poi.getTitle(), 0, poi.getTitle().length(), bounds);
		
		float strokeSize = MoonUtil.dipsToPixels(strokeSizeDips, context);
		float textWidth = bounds.width();
		float textHeight = bounds.height();
		
		if (rotate) {
			x = width - x;
			y = height - y;
			position = position.viceVersa();
		}
		
		Bitmap point = getPoint(context);
		pointDockX = point.getWidth();
		pointDockY = point.getHeight();
		
		// Example for Top with text 100×14, stroke 10 and a 20×20 bitmap: the box is 120×44, and x
		// shifts left by 60−10=50 and y up by 24. onDraw then puts the bitmap at (50, 24), so its
		// top-left corner lands on the POI point.
		if (position == Poi.Position.Top) {
			
			paddingX = textWidth + 2*strokeSize;
			paddingY = pointDockY + textHeight + strokeSize;
			
			x -= paddingX/2 - pointDockX/2;
			y -= textHeight + strokeSize;
			
		} else if (position == Poi.Position.Bottom) {
			
			paddingX = textWidth + 2*strokeSize;
			paddingY = textHeight + pointDockY + strokeSize;
			
			x -= paddingX/2 - pointDockX/2;
			y -= pointDockY/2;
			
		} else if (position == Poi.Position.Left) {
			
			// For Left and Right, the bitmap sits beside the text and is centred vertically in a
			// box one stroke taller than the text on each side.
			paddingX = textWidth + pointDockX + strokeSize;
			paddingY = textHeight + 2*strokeSize;
			
			x -= textWidth + strokeSize + pointDockX/2;
			y -= paddingY/2 - pointDockY/2;
			
		} else if (position == Poi.Position.Right) {
			
			paddingX = textWidth + pointDockX + strokeSize;
			paddingY = textHeight + 2*strokeSize;
			
			x -= pointDockX/2;
			y -= paddingY/2 - pointDockY/2;
		} else {
			paddingX = 0;
			paddingY = 0;
		}
		
		params = new FrameLayout.LayoutParams(Math.round(paddingX), Math.round(paddingY));
		params.gravity = Gravity.TOP;
		
		// The same angle value is added as a pixel shift to both margins.
		params.leftMargin = Math.round(x + angle);
		params.topMargin = Math.round(y + angle);
		
		return params;
	}
	
	/**
	 * Created once, so its text size comes from whichever context is passed first. onDraw
	 * overwrites its colour on every draw.
	 */
	public static Paint getTextPaint(Context context) {
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setShadowLayer(3.0f, 2.0f, 2.0f, Color.BLACK);
			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setTextAlign(Align.CENTER);
			textPaint.setTextSize(MoonAnnotation.getTextSize(context));
			textPaint.setTypeface(Typeface.DEFAULT);
		}
		return textPaint;
	}
	
	/**
	 * Black paint with the same text size as the text paint and a stroke width of strokeSizeDips
	 * in pixels.
	 */
	public static Paint getStrokePaint(Context context) {
		if (strokePaint == null) {
			float textPaintSize = MoonAnnotation.getTextSize(context);
			strokePaint = new Paint();
			strokePaint.setARGB(255, 0, 0, 0);
			strokePaint.setTextAlign(Align.CENTER);
			strokePaint.setTextSize(textPaintSize);
			strokePaint.setTypeface(Typeface.DEFAULT);
			strokePaint.setStrokeWidth(MoonUtil.dipsToPixels(strokeSizeDips, context));
		}
		return strokePaint;
	}
	
	public static float getTextSize(Context context) {
		return MoonUtil.dipsToPixels(14, context);
	}
	
	
	
	/**
	 * Stays null with the one-argument constructor, yet getTitle and onDraw both dereference it.
	 */
	private Poi point;
	public boolean rotate;
	public MoonAnnotation(Context context) {
		super(context);
	}
	public MoonAnnotation(Context context, Poi point) {
		super(context);
		this.point = point;
	}
	
	public String getTitle() {
		return point.getTitle();
	}

	
	private static Bitmap getPoint(Context context) {
		if (annotationPoint == null) {
			annotationPoint = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_point);
		}
		return annotationPoint;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		

		Bitmap point;

		Poi.Position position;
		float pointLeft;
		float pointTop;
		float textLeft;
		float textTop;
		
		position = this.point.getPosition();
		// The position is flipped here just as createParams flips it, so the drawing follows the
		// same side as the box.
		if (rotate) {
			position = position.viceVersa();
		}
		
		point = getPoint(getContext());

		Rect bounds = new Rect();
		getTextPaint(getContext()).getTextBounds(this.point.getTitle(), 0, this.point.getTitle().length(), bounds);

		float strokeSize = MoonUtil.dipsToPixels(strokeSizeDips, getContext());
		float textWidth = bounds.width();
		// distance from the top of the text to its baseline
		float textHeight = - bounds.top;
		// Full glyph height, used for vertical placement inside the box, while textHeight sets the
		// baseline.
		float boundsHeight = bounds.height();


		if (position == Poi.Position.Top) {
			
			pointLeft = (textWidth + 2 * strokeSize)/2 - point.getWidth()/2;
			pointTop = boundsHeight  + strokeSize;

			// With CENTER alignment, textLeft is the horizontal centre of the title and textTop is
			// its baseline.
			textLeft = textWidth / 2 + strokeSize;
			textTop = textHeight + strokeSize;

		} else if (position == Poi.Position.Bottom) {

			pointLeft = (textWidth + 2 * strokeSize)/2 - point.getWidth()/2;
			pointTop = 0;
			
			textLeft = textWidth / 2  + strokeSize;
			textTop = textHeight + point.getHeight();
				
		} else if (position == Poi.Position.Left) {

			pointLeft =  textWidth + strokeSize;
			pointTop = (boundsHeight + 2 * strokeSize)/2 - point.getHeight()/2;
			
			textLeft = textWidth / 2 + strokeSize;
			textTop = textHeight + strokeSize;
			
		} else if (position == Poi.Position.Right) {

			pointLeft = 0;
			pointTop = (boundsHeight + 2 * strokeSize)/2 - point.getHeight()/2;
			
			textLeft = textWidth / 2 + point.getWidth();
			textTop = textHeight + strokeSize;
			
		} else {
			pointLeft = 0;
			pointTop = 0;
			
			textLeft = 0;
			textTop = 0;
		}

		
		canvas.drawBitmap(point, pointLeft, pointTop, null);
		
		Paint paint = getTextPaint(getContext());
		int level = this.point.getLevel();
		// Level 1 and level 3 each get their own tint; every other level is drawn white.
		paint.setColor(level==1?Color.rgb(222, 213, 179):level==3?Color.rgb(192, 221, 234):Color.WHITE);

		canvas.drawText(getTitle(), textLeft, textTop, paint);
	}
	public static class LayoutParams extends RelativeLayout.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
	
	@Override
	public String toString() {
		return " Annotation( '" + getTitle() + "' ) ";
	}

}
