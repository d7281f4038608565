/*
 * For example, a 200x100 view draws its background at 100x50, offset by (50, 25). Only the
 * background is painted here, because super.draw is never called.
 */
package com.dorvovex.moon.free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws its background (the moon animation) at half its size, centred.
 */
public class HalfView extends View {

	public HalfView(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable background = getBackground();
		if (background != null) {
			background.setBounds(0, 0, getWidth() / 2, getHeight() / 2);
			canvas.save();
			canvas.translate(getWidth() / 4f, getHeight() / 4f);
			background.draw(canvas);
			canvas.restore();
		}
	}
}
