package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.solvolio.commonlogos.SelectionKind;

/**
 * Swipe to highlight: a quick sideways swipe along the text selects what it passes over, and letting
 * go offers to highlight it.
 */
public class TouchDragHighlightOnTouchListener extends TouchDragSelectionOnTouchListener
{
	public TouchDragHighlightOnTouchListener(View.OnTouchListener next, SelectionModel selectionModel, Context context)
	{
		super(next, selectionModel, context);
	}

	/** Only a quick, mostly sideways swipe highlights; anything else is left to the others. */
	@Override
	protected Boolean startsDrag(MotionEvent event)
	{
		float dx = Math.abs(event.getRawX() - m_downX);
		float dy = Math.abs(event.getRawY() - m_downY);
		if (dx <= m_touchSlop && dy <= m_touchSlop)
			return null;
		return dx > 2 * dy && event.getEventTime() - event.getDownTime() < m_longPressTimeout;
	}

	@Override
	protected SelectionKind getDragKind()
	{
		return SelectionKind.TOUCH_DRAG_HIGHLIGHT;
	}
}
