package com.solvolio.commonlogos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solvolio.commonlogos.resourcedisplay.IndexedLengthScrollProvider;
import com.solvolio.commonlogos.view.Flinger;
import com.solvolio.commonlogos.view.LogosRichTextView;
import com.solvolio.digitallibrary.ResourceDisplayRenderer;

/**
 * The view a resource display draws its page into. The page picture (set as the view's background) is
 * drawn at most the maximum resource width wide and centred; the space beside it is the bitmap
 * padding. The view also draws the current selection over the page.
 */
public class ResourceView extends View implements ResourceDisplayRenderer
{
	/**
	 * Told when the view's size changes.
	 */
	public interface OnSizeChangedCallback
	{
		void onSizeChanged(View v, int w, int h);
	}

	private OnSizeChangedCallback m_onSizeChangedCallback;
	private IUserInputsModel m_userInputsModel;
	private String m_resourceId;
	private String m_resourceVersion;
	private boolean m_adjustSizeToContents;
	private int m_maxResourceWidth;
	private int m_bitmapPaddingLeft;
	private int m_bitmapPaddingRight;
	private int m_bitmapPaddingBottom;
	private Drawable m_pageDrawable;
	private IndexedLengthScrollProvider m_scrollProvider;
	private Flinger m_flinger;

	private Rect[] m_selectionRects;
	private Point[] m_selectionHandles;
	private int m_selectionHandleRadius;
	private final Paint m_selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ResourceView(Context context)
	{
		super(context);
	}

	public ResourceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnSizeChangedCallback(OnSizeChangedCallback callback)
	{
		m_onSizeChangedCallback = callback;
	}

	/**
	 * The model that loads the input fields of the resource's input boxes.
	 */
	public void setUserInputListener(IUserInputsModel userInputsModel)
	{
		m_userInputsModel = userInputsModel;
	}

	/**
	 * Called by the renderer (on its thread) for each input box it draws: the box's field, its saved text shown
	 * in a rich-text view over the box (in this view's parent); a tap on it opens the text's note.
	 */
	public ResourceViewTextInputFieldBase loadUserInputField(Rect rect, String inputId, String hintText, boolean multiline)
	{
		ResourceViewTextInputFieldBase field = m_userInputsModel.loadUserInputField(rect, m_resourceId, m_resourceVersion, inputId, hintText, multiline);
		post(() -> {
			LogosRichTextView textView = new LogosRichTextView(getContext());
			textView.setHint(hintText);
			textView.setPadding(0, 0, 0, 0);
			textView.setRichText(field.getUnModifiedText());
			textView.setTranslationX(getLeft() + m_bitmapPaddingLeft + rect.left);
			textView.setTranslationY(getTop() + rect.top);
			((ViewGroup) getParent()).addView(textView, new ViewGroup.LayoutParams(rect.width(), rect.height()));
			field.setTextView(textView);
		});
		return field;
	}

	/**
	 * Called by the renderer for a field it no longer draws (its view, tagged with the field, goes too).
	 */
	public void unloadUserInputField(ResourceViewTextInputFieldBase field)
	{
		m_userInputsModel.unloadUserInputField(field);
		post(() -> ((ViewGroup) getParent()).removeView(((ViewGroup) getParent()).findViewWithTag(field)));
	}

	public void setResourceId(String resourceId, String resourceVersion)
	{
		m_resourceId = resourceId;
		m_resourceVersion = resourceVersion;
	}

	/**
	 * When true, the view is as tall as its page picture (where its parent lets it choose).
	 */
	public void setAdjustSizeToContents(boolean adjustSizeToContents)
	{
		if (m_adjustSizeToContents == adjustSizeToContents)
			return;
		m_adjustSizeToContents = adjustSizeToContents;
		requestLayout();
	}

	public void setMaxResourceWidth(int maxResourceWidth)
	{
		if (m_maxResourceWidth == maxResourceWidth)
			return;
		m_maxResourceWidth = maxResourceWidth;
		updateBitmapPadding();
		invalidate();
	}

	/**
	 * Scrolling reads the content through the callback, and the scroll bar shows where the shown window
	 * is in the resource.
	 */
	public void setCustomVerticalScrollProvider(IndexedLengthScrollProvider scrollProvider, Flinger.OnScrollByCallback onScrollByCallback)
	{
		clearCustomScrollProvider();
		m_scrollProvider = scrollProvider;
		scrollProvider.setOnViewWindowChanged(new Runnable()
		{
			@Override
			public void run()
			{
				awakenScrollBars();
			}
		});
		getFlinger().setOnScrollByCallback(onScrollByCallback);
		setVerticalScrollBarEnabled(true);
		awakenScrollBars();
	}

	public void clearCustomScrollProvider()
	{
		if (m_scrollProvider != null)
			m_scrollProvider.setOnViewWindowChanged(null);
		m_scrollProvider = null;
		getFlinger().setOnScrollByCallback(null);
		setVerticalScrollBarEnabled(false);
	}

	public Flinger getFlinger()
	{
		if (m_flinger == null)
			m_flinger = new Flinger(this);
		return m_flinger;
	}

	public int getBitmapPaddingLeft()
	{
		return m_bitmapPaddingLeft;
	}

	public int getBitmapPaddingRight()
	{
		return m_bitmapPaddingRight;
	}

	public int getBitmapPaddingBottom()
	{
		return m_bitmapPaddingBottom;
	}

	/**
	 * Works out the space left beside the page picture from the view's width and the maximum
	 * resource width.
	 */
	public void updateBitmapPadding()
	{
		int spare = Math.max(0, getWidth() - getDisplayWidth());
		m_bitmapPaddingLeft = spare / 2;
		m_bitmapPaddingRight = spare - m_bitmapPaddingLeft;
		m_bitmapPaddingBottom = 0;
	}

	/**
	 * Shows the selection: its rectangles, and handles at the given points (none when null).
	 */
	public void setSelectionDrawing(Rect[] rects, Point[] handles, int handleRadius, int color)
	{
		m_selectionRects = rects;
		m_selectionHandles = handles;
		m_selectionHandleRadius = handleRadius;
		m_selectionPaint.setColor(color);
		invalidate();
	}

	public void clearSelectionDrawing()
	{
		setSelectionDrawing(null, null, 0, 0);
	}

	@Override
	public int getDisplayWidth()
	{
		return m_maxResourceWidth > 0 ? Math.min(getWidth(), m_maxResourceWidth) : getWidth();
	}

	@Override
	public int getDisplayHeight()
	{
		return getHeight() - m_bitmapPaddingBottom;
	}

	@Override
	public boolean getAutonomousRedraw()
	{
		return true;
	}

	/**
	 * The resource display sets its page picture as the background; it is drawn by onDraw.
	 */
	@Override
	public void setBackground(Drawable background)
	{
		m_pageDrawable = background;
		if (m_adjustSizeToContents)
			requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (m_adjustSizeToContents && m_pageDrawable != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
		{
			int height = m_pageDrawable.getIntrinsicHeight();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			if (height > 0)
				setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		updateBitmapPadding();
		if (m_onSizeChangedCallback != null)
			m_onSizeChangedCallback.onSizeChanged(this, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(m_bitmapPaddingLeft, 0);
		if (m_pageDrawable != null)
		{
			m_pageDrawable.setBounds(0, 0, getDisplayWidth(), getDisplayHeight());
			m_pageDrawable.draw(canvas);
		}
		if (m_selectionRects != null)
		{
			for (Rect rect : m_selectionRects)
				canvas.drawRect(rect, m_selectionPaint);
		}
		if (m_selectionHandles != null)
		{
			for (Point handle : m_selectionHandles)
				canvas.drawCircle(handle.x, handle.y, m_selectionHandleRadius, m_selectionPaint);
		}
		canvas.restore();
	}

	@Override
	protected int computeVerticalScrollRange()
	{
		return m_scrollProvider != null ? m_scrollProvider.getScrollRange() : super.computeVerticalScrollRange();
	}

	@Override
	protected int computeVerticalScrollOffset()
	{
		return m_scrollProvider != null ? m_scrollProvider.getScrollOffset() : super.computeVerticalScrollOffset();
	}

	@Override
	protected int computeVerticalScrollExtent()
	{
		return m_scrollProvider != null ? m_scrollProvider.getScrollExtent() : super.computeVerticalScrollExtent();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		getFlinger().forceStopFling();
		super.onDetachedFromWindow();
	}
}
