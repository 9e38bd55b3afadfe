package com.solvolio.commonlogos.resourcedisplay;

import android.view.MotionEvent;
import android.view.View;

/**
 * One link of the resource panel's chain of touch listeners: it handles the touches that make or
 * change a selection (or its own gesture) and passes the others to the next listener.
 */
public abstract class SelectionOnTouchListener implements View.OnTouchListener
{
	private final View.OnTouchListener m_next;
	protected final SelectionModel m_selectionModel;

	protected SelectionOnTouchListener(View.OnTouchListener next, SelectionModel selectionModel)
	{
		m_next = next;
		m_selectionModel = selectionModel;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (handleTouch(v, event))
			return true;
		return m_next != null && m_next.onTouch(v, event);
	}

	/**
	 * True when this listener took the event.
	 */
	protected abstract boolean handleTouch(View v, MotionEvent event);

	/**
	 * Tells the next listener that the gesture it was following has ended (this one took it over).
	 */
	protected void cancelNext(View v, MotionEvent event)
	{
		if (m_next == null)
			return;
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		m_next.onTouch(v, cancel);
		cancel.recycle();
	}
}
