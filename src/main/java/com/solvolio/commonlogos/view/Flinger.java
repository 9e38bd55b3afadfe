package com.solvolio.commonlogos.view;

import android.os.Handler;
import android.view.View;
import android.widget.OverScroller;

/**
 * Carries on a fling after the finger leaves: scrolls a view by the fling's steps, or, when a callback is
 * set, hands each step to the callback (which scrolls the content its own way).
 */
public class Flinger
{
	/**
	 * Receives the steps of a scroll.
	 */
	public interface OnScrollByCallback
	{
		/**
		 * @param isInitialScroll true for the first step of a scroll
		 * @param hasMore true while more steps follow
		 */
		void scrollBy(int distanceX, int distanceY, boolean isInitialScroll, boolean hasMore);

		/**
		 * The scroll has ended.
		 */
		void completeScroll();
	}

	private static final long FRAME_DELAY_MS = 16;

	private final View m_view;
	private final OverScroller m_scroller;
	private OnScrollByCallback m_onScrollByCallback;
	private Handler m_handler;
	private int m_lastX;
	private int m_lastY;

	private final Runnable m_step = new Runnable()
	{
		@Override
		public void run()
		{
			boolean hasMore = m_scroller.computeScrollOffset();
			int x = m_scroller.getCurrX();
			int y = m_scroller.getCurrY();
			int distanceX = x - m_lastX;
			int distanceY = y - m_lastY;
			m_lastX = x;
			m_lastY = y;

			if (m_onScrollByCallback != null)
			{
				if (distanceX != 0 || distanceY != 0)
					m_onScrollByCallback.scrollBy(distanceX, distanceY, false, hasMore);
				if (!hasMore)
					m_onScrollByCallback.completeScroll();
			}
			else
			{
				m_view.scrollBy(distanceX, distanceY);
				if (!canScrollView())
					hasMore = false;
			}

			if (hasMore)
				m_handler.postDelayed(this, FRAME_DELAY_MS);
			else
				stop();
		}
	};

	public Flinger(View view)
	{
		m_view = view;
		m_scroller = new OverScroller(view.getContext());
	}

	public void setOnScrollByCallback(OnScrollByCallback callback)
	{
		m_onScrollByCallback = callback;
	}

	/**
	 * Whether a scroll or fling moves anything: there is a callback, or the view can scroll.
	 */
	public boolean canScroll()
	{
		return m_onScrollByCallback != null || canScrollView();
	}

	/**
	 * Starts a fling with the finger's velocity (pixels per second); the content moves the other way.
	 */
	public void startFling(Handler handler, int velocityX, int velocityY)
	{
		forceStopFling();
		if (handler == null)
			return;

		m_lastX = 0;
		m_lastY = 0;
		m_scroller.fling(0, 0, -velocityX, -velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
		m_handler = handler;
		m_handler.postDelayed(m_step, FRAME_DELAY_MS);
	}

	/**
	 * Stops a running fling where it is, without completing the scroll.
	 */
	public void forceStopFling()
	{
		m_scroller.forceFinished(true);
		stop();
	}

	private void stop()
	{
		if (m_handler != null)
		{
			m_handler.removeCallbacks(m_step);
			m_handler = null;
		}
	}

	private boolean canScrollView()
	{
		return m_view.canScrollVertically(1) || m_view.canScrollVertically(-1)
			|| m_view.canScrollHorizontally(1) || m_view.canScrollHorizontally(-1);
	}
}
