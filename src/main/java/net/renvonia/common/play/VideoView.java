/*
 * A custom View that paints from fields another thread may update: setFrame stores the newest
 * bitmap and requests a redraw, and onDraw reads it once. Touches go through a GestureDetector
 * whose callbacks report this window's index to the listener that RealPlay hands it.
 */
package net.renvonia.common.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * One video window: draws the last frame, the channel name and, when focused, a border; turns
 * taps, double taps and left/right flings into the PlayListener's calls.
 */
public class VideoView extends View {
	private final int mIndex;
	private volatile Bitmap mFrame;
	private String mChannelName = "";
	private boolean mIsFocus;
	private boolean mDrawFocus;
	private RealPlay.PlayListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGesture;

	public VideoView(Context context, int index) {
		super(context);
		mIndex = index;
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector see the rest of the gesture; without
				// it, taps and flings would not arrive.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null)
					mListener.onClick(VideoView.this, mIndex);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null)
					mListener.onDbClick(VideoView.this, mIndex);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings are ignored: velocities of -800 and 300 give onMoveLeft,
				// while 200 and 900 give nothing.
				if (mListener == null || Math.abs(velocityX) < Math.abs(velocityY))
					return false;
				if (velocityX < 0)
					mListener.onMoveLeft(VideoView.this, mIndex);
				else
					mListener.onMoveRight(VideoView.this, mIndex);
				return true;
			}
		});
	}

	void setPlayListener(RealPlay.PlayListener listener) {
		mListener = listener;
	}

	void setChannelName(String name) {
		mChannelName = name;
		postInvalidate();
	}

	/** The frame to show, null for none; may be called from any thread. */
	void setFrame(Bitmap frame) {
		mFrame = frame;
		postInvalidate();
	}

	Bitmap getFrame() {
		return mFrame;
	}

	public void setIsFocus(boolean isFocus) {
		mIsFocus = isFocus;
	}

	public void setDrawFocus(boolean drawFocus) {
		mDrawFocus = drawFocus;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		canvas.drawColor(Color.BLACK);
		// Read once, so a setFrame from the frame thread cannot change it between the null check
		// and the draw.
		Bitmap frame = mFrame;
		if (frame != null)
			canvas.drawBitmap(frame, null, new Rect(0, 0, w, h), mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		// A 240-pixel-high view gets 20-pixel text with its baseline at 24, and small views keep
		// at least 12.
		mPaint.setTextSize(Math.max(12, h / 12f));
		canvas.drawText(mChannelName, 8, mPaint.getTextSize() + 4, mPaint);
		if (mDrawFocus && mIsFocus) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(4);
			mPaint.setColor(Color.YELLOW);
			// Inset by 2 with a 4-pixel stroke, the border covers the outer 4 pixels without being
			// clipped.
			canvas.drawRect(2, 2, w - 2, h - 2, mPaint);
		}
	}
}
