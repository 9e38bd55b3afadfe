package com.solvolio.commonlogos;

import android.content.Context;
import android.view.View;

import com.solvolio.utility.RunnableOfT;

/**
 * An action offered in the selection action menu; running it calls its callback with the item.
 */
public abstract class SelectionActionItem
{
	private final RunnableOfT<SelectionActionItem> m_callback;

	protected SelectionActionItem(RunnableOfT<SelectionActionItem> callback)
	{
		m_callback = callback;
	}

	public void run()
	{
		m_callback.run(this);
	}

	/**
	 * The view that shows the item in the menu.
	 */
	public abstract View createView(Context context);
}
