/*
 * Slides a view back to its resting vertical position over 200 ms at a constant rate while fading
 * an optional background view out. Start values are captured in the constructor, and
 * applyTransformation scales the start translation by the remaining time, e.g. a start of -120
 * gives -60 at half time, clamping positive results to 0.
 */
package com.Renrivo.android.slitte.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ActionBarShowAnimation extends Animation {
	private View m_view;

	private View m_background;

	private float startTranslationY;

	private float startAlpha;

	public ActionBarShowAnimation(View _view, View _background) {

		m_view = _view;
		m_background = _background;

		setInterpolator(new LinearInterpolator());
		setDuration(200);

		startTranslationY = m_view.getTranslationY();
		if (m_background != null) {
			startAlpha = m_background.getAlpha();
		}

	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		super.applyTransformation(interpolatedTime, t);

		// The translation follows the elapsed time from the start value.
		float translationY = startTranslationY * (1.f - interpolatedTime);
		m_view.setTranslationY(translationY > 0 ? 0 : translationY);

		if (m_background != null) {
			float currentAlpha = 1.f - interpolatedTime;
			// The background is only ever dimmed below its starting alpha, never brightened;
			// starting at 0.4 it stays unchanged until more than 0.6 of the time has passed.
			if (startAlpha > currentAlpha) {
				m_background.setAlpha(currentAlpha);
			}
		}
	}

}
