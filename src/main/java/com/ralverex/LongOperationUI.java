/*
 * Show cuts the spinner's frames from a sprite sheet, loops them in an AnimationDrawable, and adds
 * an ImageView centred on the screen to the given layout. Hide takes that view off, either at once
 * or after a fade. A non-null _imageView marks the overlay as shown, and _topLayout remembers
 * where it was added, so only the object that showed the overlay can hide it.
 */
package com.ralverex;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralverex.graphics.ImageHelper;
import com.ralverex.graphics.PointInt;

import org.cocos2dx.lib.R;

/**
 * The busy overlay: a spinner animated from the frames of a sprite sheet, centred on the
 * activity's top layout.
 */
public class LongOperationUI {
	private static final int FRAME_SIZE = 48;
	private static final int FRAME_DURATION_MS = 80;
	private static final int FADE_DURATION_MS = 250;

	private ImageView _imageView;
	private FrameLayout _topLayout;

	public void Show(Activity activity, FrameLayout topLayout, boolean isToFade) {
		// Shown once until hidden.
		if (_imageView != null)
			return;

		final AnimationDrawable animation = new AnimationDrawable();
		for (Drawable frame : ImageHelper.CreateFrames(activity, R.drawable.long_operation_spinner, new PointInt(FRAME_SIZE, FRAME_SIZE), null))
			animation.addFrame(frame, FRAME_DURATION_MS);
		animation.setOneShot(false);

		_topLayout = topLayout;
		_imageView = new ImageView(activity);
		_imageView.setImageDrawable(animation);

		final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// 48 is a frame's size in sheet pixels but is scaled by density on screen: at density 2.0
		// the view is 96 px, and on a 1080 px wide display it starts at x = (1080 - 96) / 2 = 492.
		final int size = Math.round(FRAME_SIZE * metrics.density);
		ImageHelper.UpdateImageViewLayout(_imageView,
				new PointInt((metrics.widthPixels - size) / 2, (metrics.heightPixels - size) / 2),
				new PointInt(size, size));
		topLayout.addView(_imageView);
		animation.start();

		if (isToFade)
			ImageHelper.StartViewAlphaAnimation(_imageView, FADE_DURATION_MS, 0.0f, 1.0f);
	}

	public void Hide(boolean isToFade) {
		if (_imageView == null)
			return;

		final ImageView imageView = _imageView;
		final FrameLayout topLayout = _topLayout;
		// The field is cleared before the fade, so Show can build a new overlay at once while the
		// old view, held by the Runnable, still fades out.
		_imageView = null;

		if (isToFade) {
			ImageHelper.StartViewAlphaAnimation(imageView, FADE_DURATION_MS, 1.0f, 0.0f);
			// Taken off once faded out.
			topLayout.postDelayed(new Runnable() {
				public void run() {
					topLayout.removeView(imageView);
				}
			}, FADE_DURATION_MS);
		}
		else {
			topLayout.removeView(imageView);
		}
	}
}
