package com.solvolio.commonlogos.resourcedisplay;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayDeque;

/**
 * Scrolls paged content with a vertical drag of the given number of fingers; other touches go on to
 * the next listener.
 */
public class ScrollingOnTouchListener extends SelectionOnTouchListener
{
	/**
	 * Hears the steps of the scrolling gesture.
	 */
	public interface OnScrollingGestureCallback
	{
		/**
		 * @param diffY how far to scroll the content (the fingers' move since the last step, upward positive)
		 * @param currentY where the fingers are now
		 */
		void onScrollGesture(ScrollingOnTouchListener source, float diffY, float currentY);
	}

	private final int m_pointerCount;
	private final int m_touchSlop;
	private OnScrollingGestureCallback m_onScrollingGestureCallback;
	private boolean m_tracking;
	private boolean m_scrolling;
	private float m_startLocationX;
	private float m_startLocationY;
	/** the finger y that matches where the content is now (moved by what was actually scrolled) */
	private float m_lastY;
	/** the scrolls asked for whose actual distance has not been reported yet, oldest first */
	private final ArrayDeque<Float> m_unreportedScrolls = new ArrayDeque<>();
	private float m_unreportedDistance;

	public ScrollingOnTouchListener(View.OnTouchListener next, SelectionModel selectionModel, int pointerCount)
	{
		super(next, selectionModel);
		m_pointerCount = pointerCount;
		m_touchSlop = ViewConfiguration.getTouchSlop();
	}

	public void setOnScrollingGestureCallback(OnScrollingGestureCallback callback)
	{
		m_onScrollingGestureCallback = callback;
	}

	/**
	 * Where (y) the fingers were when the gesture began.
	 */
	public float getStartLocationY()
	{
		return m_startLocationY;
	}

	/**
	 * The content scrolled by the distance (for the oldest scroll asked for that had not been
	 * reported), so the content keeps following the fingers by what really moved.
	 */
	public void additionalScroll(float scrolledDistance)
	{
		Float requested = m_unreportedScrolls.poll();
		if (requested == null)
			return;
		m_unreportedDistance -= requested;
		m_lastY -= scrolledDistance;
	}

	@Override
	protected boolean handleTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				m_tracking = event.getPointerCount() == m_pointerCount;
				if (m_tracking)
				{
					m_startLocationX = averageX(event);
					m_startLocationY = averageY(event);
					m_lastY = m_startLocationY;
					m_unreportedScrolls.clear();
					m_unreportedDistance = 0;
				}
				return m_scrolling;

			case MotionEvent.ACTION_MOVE:
				if (!m_tracking || event.getPointerCount() != m_pointerCount)
					return m_scrolling;

				float y = averageY(event);
				if (!m_scrolling)
				{
					float dy = Math.abs(y - m_startLocationY);
					if (dy <= m_touchSlop || dy <= Math.abs(averageX(event) - m_startLocationX))
						return false;
					m_scrolling = true;
					cancelNext(v, event);
					m_selectionModel.interceptTouchEvents(true);
				}

				float diffY = m_lastY - y - m_unreportedDistance;
				if (m_onScrollingGestureCallback != null && diffY != 0)
				{
					m_unreportedScrolls.add(diffY);
					m_unreportedDistance += diffY;
					m_onScrollingGestureCallback.onScrollGesture(this, diffY, y);
				}
				return true;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				m_tracking = false;
				if (!m_scrolling)
					return false;
				m_scrolling = false;
				m_selectionModel.interceptTouchEvents(false);
				return true;

			default:
				return m_scrolling;
		}
	}

	private static float averageX(MotionEvent event)
	{
		float sum = 0;
		for (int i = 0; i < event.getPointerCount(); i++)
			sum += event.getX(i);
		return sum / event.getPointerCount();
	}

	private static float averageY(MotionEvent event)
	{
		float sum = 0;
		for (int i = 0; i < event.getPointerCount(); i++)
			sum += event.getY(i);
		return sum / event.getPointerCount();
	}
}
