package com.solvolio.commonlogos.resourcedisplay;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the handles of an interactive selection: a touch that starts on a handle moves that end of
 * the selection, and the selection's menu is shown again when it is let go.
 */
public class ResourceSelectionOnTouchListener extends SelectionOnTouchListener
{
	private boolean m_draggingHandle;

	public ResourceSelectionOnTouchListener(View.OnTouchListener next, SelectionModel selectionModel)
	{
		super(next, selectionModel);
	}

	@Override
	protected boolean handleTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				int handle = m_selectionModel.hitTestHandle(m_selectionModel.getResourcePoint(event));
				if (handle == SelectionModel.HANDLE_NONE)
					return false;
				m_draggingHandle = true;
				m_selectionModel.beginHandleDrag(handle);
				return true;

			case MotionEvent.ACTION_MOVE:
				if (!m_draggingHandle)
					return false;
				m_selectionModel.dragTo(m_selectionModel.getResourcePoint(event));
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!m_draggingHandle)
					return false;
				m_draggingHandle = false;
				m_selectionModel.endDrag();
				return true;

			default:
				return m_draggingHandle;
		}
	}
}
