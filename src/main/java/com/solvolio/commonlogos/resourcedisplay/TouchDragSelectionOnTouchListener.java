package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solvolio.commonlogos.SelectionKind;

/**
 * Selects by pressing on the text and then, without lifting the finger, dragging over it: the text
 * from where the press began to the finger is selected.
 */
public class TouchDragSelectionOnTouchListener extends SelectionOnTouchListener
{
	protected final int m_touchSlop;
	protected final int m_longPressTimeout;
	protected float m_downX;
	protected float m_downY;
	private Point m_downResourcePoint;
	private boolean m_eligible;
	private boolean m_dragging;

	public TouchDragSelectionOnTouchListener(View.OnTouchListener next, SelectionModel selectionModel, Context context)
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
				Boolean starts = startsDrag(event);
				if (starts == null)
					return false;
				m_eligible = false;
				if (!starts)
					return false;

				m_dragging = true;
				cancelNext(v, event);
				m_selectionModel.beginTouchDrag(m_downResourcePoint, getDragKind());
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

	/**
	 * Whether this move starts the drag: null while the finger is still within the touch slop.
	 * A move before the press has become a long press is a scroll, not a selection.
	 */
	protected Boolean startsDrag(MotionEvent event)
	{
		if (Math.hypot(event.getRawX() - m_downX, event.getRawY() - m_downY) <= m_touchSlop)
			return null;
		return event.getEventTime() - event.getDownTime() >= m_longPressTimeout;
	}

	protected SelectionKind getDragKind()
	{
		return SelectionKind.TOUCH_DRAG;
	}
}
