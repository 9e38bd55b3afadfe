package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solvolio.commonlogos.SelectionKind;

/**
 * Swipe to highlight: a quick sideways swipe along the text selects what it passes over, and letting
 * go offers to highlight it.
 */
public class TouchDragHighlightOnTouchListener extends SelectionOnTouchListener
{
	private final int m_touchSlop;
	private final int m_longPressTimeout;
	private float m_downX;
	private float m_downY;
	private Point m_downResourcePoint;
	private boolean m_eligible;
	private boolean m_dragging;

	public TouchDragHighlightOnTouchListener(View.OnTouchListener next, SelectionModel selectionModel, Context context)
	{
		super(next, selectionModel);
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_longPressTimeout = ViewConfiguration.getLongPressTimeout();
	}

	@Override
	protected boolean handleTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				m_downX = event.getRawX();
				m_downY = event.getRawY();
				m_downResourcePoint = m_selectionModel.getResourcePoint(event);
				m_eligible = true;
				m_dragging = false;
				return false;

			case MotionEvent.ACTION_POINTER_DOWN:
				m_eligible = m_dragging;
				return m_dragging;

			case MotionEvent.ACTION_MOVE:
				if (m_dragging)
				{
					m_selectionModel.dragTo(m_selectionModel.getResourcePoint(event));
					return true;
				}
				if (!m_eligible)
					return false;

				float dx = Math.abs(event.getRawX() - m_downX);
				float dy = Math.abs(event.getRawY() - m_downY);
				if (dx <= m_touchSlop && dy <= m_touchSlop)
					return false;

				// Only a quick, mostly sideways swipe highlights; anything else is left to the others.
				m_eligible = false;
				if (dx <= 2 * dy || event.getEventTime() - event.getDownTime() >= m_longPressTimeout)
					return false;

				m_dragging = true;
				cancelNext(v, event);
				m_selectionModel.beginTouchDrag(m_downResourcePoint, SelectionKind.TOUCH_DRAG_HIGHLIGHT);
				m_selectionModel.dragTo(m_selectionModel.getResourcePoint(event));
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				m_eligible = false;
				if (!m_dragging)
					return false;
				m_dragging = false;
				m_selectionModel.endDrag();
				return true;

			default:
				return m_dragging;
		}
	}
}
