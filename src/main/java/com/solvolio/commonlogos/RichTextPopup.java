/*
 * Shows rich text in a PopupWindow anchored to a rectangle inside a host view, and dismisses it
 * again. attachActivity must supply the activity and popup area before showPopup is called, and
 * releaseActivity clears them. showPopup builds the window with a progress spinner, and later
 * setPopupContent fills in the rich text or setPopupError swaps in an error message. The popup is
 * placed only once its content size is known. Subclasses decide what link clicks and long clicks
 * inside the text do.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvolio.commonlogos.view.LogosRichTextView;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.richtext.OnRichTextLinkClickedListener;
import com.solvolio.richtext.RichTextData;
import com.solvolio.utility.FontUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.LengthUtility;
import com.solvolio.utility.android.OnSizeChangedLayout;
import com.solvolio.utility.android.OnSizeChangedListener;

/**
 * A quick look popup showing rich text.
 */
public abstract class RichTextPopup
{
	/**
	 * Set by attachActivity and cleared by releaseActivity; showPopup inflates the popup layout
	 * through it, so it must be set first.
	 */
	protected Activity m_activity;

	/**
	 * Null unless in an Activity.
	 */
	protected Context m_applicationContext;

	/**
	 * Host view the popup is positioned against; anchors are converted into its scrolled
	 * coordinates.
	 */
	protected View m_popupArea;

	/**
	 * The hyperlink popup.
	 */
	protected PopupWindow m_popup;

	/**
	 * Read through the application context when the object is built, so it is available before any
	 * activity is attached.
	 */
	protected final SettingsModel m_settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext());

	public View getPopupArea()
	{
		return m_popupArea;
	}

	public boolean isPopupShowing()
	{
		return m_popup != null && m_popup.isShowing();
	}

	/**
	 * Dismisses the popup if currently showing, and returns true if one was dismissed.
	 */
	public boolean hidePopup()
	{
		// Dismissing also fires the dismiss listener, which clears m_popup a second time; the
		// explicit null assignment keeps this method's result correct regardless.
		if (m_popup != null)
		{
			// Must unregister onSizeChanged to avoid trying to update the
			// popup's size after we've destroyed its content view.
			((OnSizeChangedLayout)(m_popup.getContentView())).setOnSizeChangedListener(null);
			m_popup.dismiss();
			m_popup = null;
			return true;
		}
		else
			return false;
	}

	public boolean isInsidePopup(float x, float y)
	{
		// Test whether the point is inside the popup's content view.
		if (m_popup == null)
			return false;
		View content = m_popup.getContentView();
		int[] pos = new int[2];
		content.getLocationOnScreen(pos);
		Rect area = new Rect(pos[0], pos[1], pos[0] + content.getWidth(), pos[1] + content.getHeight());
		// Adding 0.5 before the int cast rounds non-negative screen coordinates to the nearest
		// pixel rather than truncating them.
		return area.contains((int)(x + 0.5), (int)(y + 0.5));
	}

	public void setPopupError()
	{
		// Dereferences m_popup without a null check, so it must only be called while a popup
		// exists; it hides every other section before showing the error text.
		m_popup.getContentView().findViewById(com.solvolio.sharedresourcedisplay.R.id.popup_content_sinai).setVisibility(View.GONE);
		m_popup.getContentView().findViewById(com.solvolio.sharedresourcedisplay.R.id.popup_header).setVisibility(View.GONE);
		m_popup.getContentView().findViewById(com.solvolio.sharedresourcedisplay.R.id.popup_footer_left).setVisibility(View.GONE);
		m_popup.getContentView().findViewById(com.solvolio.sharedresourcedisplay.R.id.popup_footer_right).setVisibility(View.GONE);
		m_popup.getContentView().findViewById(com.solvolio.sharedresourcedisplay.R.id.popup_progress).setVisibility(View.GONE);
		TextView textView = (TextView)m_popup.getContentView().findViewById(com.solvolio.sharedresourcedisplay.R.id.popup_error);
		Typeface errorTypeface = FontManager.createFont("Sirba", Typeface.NORMAL);
		textView.setTypeface(errorTypeface);
		// The error text uses the same pixel height as the default resource text, so it matches
		// the size the content would have had.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getCurrentDefaultResourceTextFontHeightPixels());
		textView.setVisibility(View.VISIBLE);
	}

	public void attachActivity(Activity activity, View popupArea)
	{
		m_activity = activity;
		// Cleared again by releaseActivity.
		m_applicationContext = activity.getApplicationContext();
		m_popupArea = popupArea;
	}

	public void releaseActivity()
	{
		// Dismisses any open popup first, so no window outlives the activity it was created from.
		hidePopup();
		m_activity = null;
		m_applicationContext = null;
		m_popupArea = null;
	}

	protected void showPopup(final Rect anchor)
	{
		// Only one popup exists at a time; the subclass hook runs after the old one is gone and
		// before the new one is built.
		hidePopup();
		onShowPopup();

		m_popup = new PopupWindow(m_activity);
		m_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		int viewWidth = m_popupArea.getWidth();
		// The width is capped at 460 dp but never exceeds the host view; for example, if 460 dp is
		// 920 px and the view is 720 px wide, the popup is 720 px.
		final int popupWidth = Math.min(LengthUtility.scaleDipToPx(460), viewWidth);
		m_popup.setWidth(popupWidth);

		// Make the anchor relative to the popup area, including its scroll offset.
		int[] windowCoordinates = new int[2];
		m_popupArea.getLocationOnScreen(windowCoordinates);
		// The caller's Rect is modified in place, and the size listener below reads these
		// converted coordinates.
		anchor.offset(-windowCoordinates[0] - m_popupArea.getScrollX(), -windowCoordinates[1] - m_popupArea.getScrollY());

		// Constrain horizontal position to be within the view.
		final int popupX = Math.max(0, Math.min(viewWidth - popupWidth, anchor.left));

		m_popup.setBackgroundDrawable(null);
		m_popup.setOutsideTouchable(true);
		m_popup.setFocusable(true);

		// Clear reference so that setPopupContent will not attempt to set the content.
		m_popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			public void onDismiss()
			{
				m_popup = null;
			}
		});

		// Place the popup below the anchor, or above it when there isn't room, once its size is known.
		View content = m_activity.getLayoutInflater().inflate(com.solvolio.sharedresourcedisplay.R.layout.popup_sinai, null);
		((OnSizeChangedLayout)content).setOnSizeChangedListener(new OnSizeChangedListener()
		{
			public void onSizeChanged(View view, int width, int height, int oldWidth, int oldHeight)
			{
				// Skips the zero-size pass before layout and repeated callbacks whose size is
				// unchanged.
				if (width != 0 && height != 0 && (width != oldWidth || height != oldHeight))
				{
					int viewHeight = m_popupArea.getHeight();
					int popupY = 0;
					// Tries below, then above, then pins the popup to the bottom if there is more
					// room below; otherwise it stays at 0. Example: with viewHeight 1000, height
					// 400 and anchor 300 to 700, neither below nor above fits, and 300 >= 300, so
					// popupY is 600.
					if (anchor.bottom + height <= viewHeight)
						popupY = anchor.bottom;
					else if (anchor.top >= height)
						popupY = anchor.top - height;
					else if (viewHeight - anchor.bottom >= anchor.top)
						popupY = viewHeight - height;
					// Passing -1 for width and height tells PopupWindow.update to keep the current
					// size and only move the window.
					m_popup.update(popupX, popupY, -1, -1);
				}
			}
		});
		m_popup.setContentView(content);

		ProgressBar progressBar = (ProgressBar)content.findViewById(com.solvolio.sharedresourcedisplay.R.id.popup_progress);
		progressBar.setVisibility(View.VISIBLE);
		TextPaint renderPaint = new TextPaint();
		Typeface errorTypeface = FontManager.createFont("Sirba", Typeface.NORMAL);
		renderPaint.setTypeface(errorTypeface);
		renderPaint.setTextSize(getCurrentDefaultResourceTextFontHeightPixels());
		Paint.FontMetricsInt fontMetrics = renderPaint.getFontMetricsInt();
		// Sizes the spinner to one line of the error font, using font metrics bottom minus top at
		// the current text size.
		int unit = fontMetrics.bottom - fontMetrics.top;
		ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
		layoutParams.height = unit;
		layoutParams.width = unit;
		progressBar.setLayoutParams(layoutParams);

		// Shown at 0,0 first; the size listener moves it to its real position after the first
		// layout.
		m_popup.showAtLocation(m_popupArea, Gravity.NO_GRAVITY, 0, 0);
	}

	protected void setPopupContent(String contentData, IDataTypeReference linkReference, Resource linkResource, final Rect anchor)
	{
		// The dismiss listener nulls m_popup, so content that arrives after the popup has closed
		// is dropped here.
		if (m_popup == null)
			return;

		LogosRichTextView sinai = (LogosRichTextView)m_popup.getContentView().findViewById(com.solvolio.sharedresourcedisplay.R.id.popup_content_sinai);
		if (contentData != null)
		{
			sinai.setSettings(m_settingsModel);
			sinai.setOnRichTextLinkClickedListener(new OnRichTextLinkClickedListener()
			{
				public boolean onLinkClicked(RichTextData data)
				{
					handleRichTextDataClicked(data, anchor);
					return true;
				}

				public boolean onLinkLongClicked(RichTextData data)
				{
					handleRichTextDataLongClicked(data, anchor);
					return true;
				}
			});
			sinai.setRichText(contentData);

			// Resource may be null
			String preferredFont = null;
			if (linkResource != null)
				preferredFont = FontManager.getSelectedFontForLanguage(linkResource.getLanguage());
			// A language-specific font for the linked resource takes precedence, and the settings
			// default font is the fallback.
			sinai.getEditorDisplay().setFont(preferredFont != null ? preferredFont : m_settingsModel.getDefaultFont());
			sinai.setVisibility(View.VISIBLE);
		}
		else
		{
			sinai.setVisibility(View.GONE);
		}
	}

	public abstract void handleRichTextDataClicked(RichTextData data, Rect anchor);

	public abstract void handleRichTextDataLongClicked(RichTextData data, Rect anchor);

	protected int getCurrentDefaultResourceTextFontHeightPixels()
	{
		// Text scale multiplied by the default point size converted to pixels at the device
		// density, rounded to a whole pixel.
		float fontHeightPixels = m_settingsModel.getTextScale() * FontUtility.defaultPointsToPixels(LengthUtility.getDeviceDensityDpi());
		return Math.round(fontHeightPixels);
	}

	/**
	 * Hook that subclasses can override; it runs on each showPopup after any earlier popup is
	 * hidden.
	 */
	protected void onShowPopup() { }
}
