package com.solvolio.commonlogos;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solvolio.utility.OurFunction;
import com.solvolio.utility.android.LengthUtility;

import java.util.List;

/**
 * The menu of actions shown beside a selection. A touch outside the menu is reported to the owner,
 * telling whether it fell on the selection; a touch elsewhere closes the menu.
 */
public class SelectionActionPopup
{
	private final OurFunction<Boolean, Void> m_onOutsideTouch;
	private Activity m_activity;
	private View m_popupArea;
	private PopupWindow m_popup;
	private Rect m_selectionScreenRect;

	public SelectionActionPopup(OurFunction<Boolean, Void> onOutsideTouch)
	{
		m_onOutsideTouch = onOutsideTouch;
	}

	public void attachActivity(Activity activity, View popupArea)
	{
		m_activity = activity;
		m_popupArea = popupArea;
	}

	public void releaseActivity()
	{
		hidePopup();
		m_activity = null;
		m_popupArea = null;
	}

	public boolean isPopupShowing()
	{
		return m_popup != null && m_popup.isShowing();
	}

	/**
	 * Dismisses the menu if it is showing; true if one was dismissed.
	 */
	public boolean hidePopup()
	{
		if (m_popup == null)
			return false;

		PopupWindow popup = m_popup;
		m_popup = null;
		popup.dismiss();
		return true;
	}

	/**
	 * Tells the owner that the selection is given up (as a touch away from it would).
	 */
	public void dismissSelection()
	{
		m_onOutsideTouch.apply(false);
	}

	/**
	 * Shows the items in a row above the selection (below it when there is no room above).
	 * @param selectionScreenRect where the selection is, in screen coordinates
	 */
	public void show(List<SelectionActionItem> items, Rect selectionScreenRect)
	{
		hidePopup();
		if (m_activity == null || m_popupArea == null || items.isEmpty())
			return;

		m_selectionScreenRect = new Rect(selectionScreenRect);

		LinearLayout row = new LinearLayout(m_activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (final SelectionActionItem item : items)
		{
			View itemView = item.createView(m_activity);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					item.run();
				}
			});
			row.addView(itemView);
		}

		HorizontalScrollView content = new HorizontalScrollView(m_activity);
		content.addView(row);
		TypedValue background = new TypedValue();
		if (m_activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true))
			content.setBackgroundColor(background.data);
		content.setElevation(LengthUtility.scaleDipToPx(4));

		int areaWidth = m_popupArea.getWidth();
		int areaHeight = m_popupArea.getHeight();
		content.measure(View.MeasureSpec.makeMeasureSpec(areaWidth, View.MeasureSpec.AT_MOST),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int popupWidth = content.getMeasuredWidth();
		int popupHeight = content.getMeasuredHeight();

		// The selection relative to the popup area.
		int[] areaLocation = new int[2];
		m_popupArea.getLocationOnScreen(areaLocation);
		Rect anchor = new Rect(selectionScreenRect);
		anchor.offset(-areaLocation[0], -areaLocation[1]);

		int x = Math.max(0, Math.min(areaWidth - popupWidth, anchor.centerX() - popupWidth / 2));
		int y;
		if (anchor.top - popupHeight >= 0)
			y = anchor.top - popupHeight;
		else if (anchor.bottom + popupHeight <= areaHeight)
			y = anchor.bottom;
		else
			y = Math.max(0, areaHeight - popupHeight);

		final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popup.setOutsideTouchable(true);
		popup.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getActionMasked() != MotionEvent.ACTION_OUTSIDE)
					return false;

				// Outside events are relative to the popup's own window.
				int[] popupLocation = new int[2];
				v.getLocationOnScreen(popupLocation);
				boolean withinSelection = m_selectionScreenRect.contains(
					Math.round(popupLocation[0] + event.getX()), Math.round(popupLocation[1] + event.getY()));
				m_onOutsideTouch.apply(withinSelection);

				// A touch on the selection keeps the menu; any other touch lets the window close it.
				return withinSelection;
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (m_popup == popup)
					m_popup = null;
			}
		});
		m_popup = popup;
		popup.showAtLocation(m_popupArea, Gravity.NO_GRAVITY, areaLocation[0] + x, areaLocation[1] + y);
	}
}
