package net.elnora.nice.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class AnimUtil {

	/**
	 * Slides a view, such as a tab's marker, from one place to another and leaves it there.
	 */
	public static void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		// setFillAfter keeps only the drawing at the end. The view's layout position and touch
		// area stay where they were.
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
