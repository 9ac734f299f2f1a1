/*
 * Paints a view background as a brick bitmap stretched over the full bounds, with a top and a
 * bottom shadow band laid over it. The three bitmaps are loaded once in the constructor. setBounds
 * lays them out, and draw paints them in that order.
 */
package com.valvofen.schoolbell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Draw brick wall with top and bottom shadow shades.
 * 
 *
 */
public class BrickWallDrawable extends Drawable {
	
	private BitmapDrawable mBrick; 
	private BitmapDrawable mTopShadow;
	private BitmapDrawable mBottomShadow;
	
	private int mShadowHeight = 0;

	public BrickWallDrawable(Context context) {
		// TODO test for memory properly
		mBrick = (BitmapDrawable) context.getResources().getDrawable(R.drawable.brick);
		mTopShadow = (BitmapDrawable) context.getResources().getDrawable(R.drawable.shadow_top);
		mBottomShadow = (BitmapDrawable) context.getResources().getDrawable(R.drawable.shadow_bottom);
		
		// Shadow is 150dp height.
		mShadowHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, 
				context.getResources().getDisplayMetrics()) + 0.5f);
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) { 
		super.setBounds(left, top, right, bottom);
		// Each child drawable needs its own bounds; without these calls the bitmaps keep their own
		// default bounds and don't track this drawable's area.
		mBrick.setBounds(left, top, right, bottom);

		mTopShadow.setBounds(left, top, right, top + mShadowHeight);
		// Both bands are a fixed 150dp converted to pixels and rounded by adding 0.5, so at
		// density 2.0 each is 300px. When the bounds are shorter than two bands, the bands
		// overlap.
		mBottomShadow.setBounds(left, bottom - mShadowHeight, right, bottom);
	}

	@Override
	public void draw(Canvas canvas) {
		// The brick is drawn first so the shadow bitmaps are painted on top of it.
		mBrick.draw(canvas);
		mTopShadow.draw(canvas);
		mBottomShadow.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {		
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
