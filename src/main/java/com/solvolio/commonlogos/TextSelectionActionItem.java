/*
 * Builds the tappable label for a selection action. The string resource given at construction
 * becomes the text of a centred TextView, and the callback is passed to the base class for it to
 * handle.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.LengthUtility;

/**
 * A selection action shown as a word (a string resource).
 */
public class TextSelectionActionItem extends SelectionActionItem
{
	private final int m_textResourceId;

	public TextSelectionActionItem(RunnableOfT<SelectionActionItem> callback, int textResourceId)
	{
		super(callback);
		m_textResourceId = textResourceId;
	}

	public int getTextResourceId()
	{
		return m_textResourceId;
	}

	@Override
	public View createView(Context context)
	{
		TextView textView = new TextView(context);
		textView.setText(m_textResourceId);
		textView.setGravity(Gravity.CENTER);
		// 15 sp text and 12 dp padding on every side, converted to pixels, keep the label readable
		// and easy to hit at any density.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = LengthUtility.scaleDipToPx(12);
		textView.setPadding(padding, padding, padding, padding);
		TypedValue background = new TypedValue();
		// The theme's selectable-item background gives touch feedback. It is set only when the
		// attribute resolves; otherwise the view has no background.
		if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true))
			textView.setBackgroundResource(background.resourceId);
		return textView;
	}
}
