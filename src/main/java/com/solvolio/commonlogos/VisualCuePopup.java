package com.solvolio.commonlogos;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * A short animated ring shown over a place in a view, to draw the eye to where a navigation landed.
 */
public class VisualCuePopup
{
	private final PopupWindow m_popup;
	private final ImageView m_imageView;
	private final Animation m_animation;
	private final int m_width;
	private final int m_height;

	private VisualCuePopup(Activity activity, int drawableResourceId, int animationResourceId, int width, int height)
	{
		m_width = width;
		m_height = height;
		m_imageView = new ImageView(activity);
		m_imageView.setImageResource(drawableResourceId);
		m_animation = AnimationUtils.loadAnimation(activity, animationResourceId);
		m_animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Dismissed after the frame that ends the animation has been drawn.
				m_imageView.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (m_animation.hasEnded())
							finish();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		m_popup = new PopupWindow(m_imageView, width, height, false);
		m_popup.setTouchable(false);
		m_popup.setBackgroundDrawable(null);
	}

	public static VisualCuePopup createPopupWindow(Activity activity, int drawableResourceId, int animationResourceId, int width, int height)
	{
		return new VisualCuePopup(activity, drawableResourceId, animationResourceId, width, height);
	}

	/**
	 * Plays the cue centred on the point (in the view's own coordinates).
	 */
	public void showAtLocation(View view, int x, int y)
	{
		finish();
		if (view.getWindowToken() == null)
			return;

		int[] location = new int[2];
		view.getLocationInWindow(location);
		m_popup.showAtLocation(view, Gravity.NO_GRAVITY,
			location[0] + x - view.getScrollX() - m_width / 2,
			location[1] + y - view.getScrollY() - m_height / 2);
		m_imageView.startAnimation(m_animation);
	}

	/**
	 * Stops the cue and takes it off the screen.
	 */
	public void finish()
	{
		m_imageView.clearAnimation();
		if (m_popup.isShowing())
			m_popup.dismiss();
	}
}
