package com.solvolio.commonlogos.resourcedisplay;

/**
 * The vertical scroll extent of a scrolling resource view in indexed offsets: the scrollable
 * content range of the resource and the window of it that is shown.
 */
public class IndexedLengthScrollProvider
{
	private final int m_start;
	private final int m_end;
	private int m_viewOffset;
	private int m_viewLength;
	private Runnable m_onViewWindowChanged;

	public IndexedLengthScrollProvider(int start, int end)
	{
		m_start = start;
		m_end = end;
		m_viewOffset = start;
	}

	/**
	 * Sets the shown window: its indexed offset and length.
	 */
	public void setViewWindow(int indexedOffset, int indexedLength)
	{
		m_viewOffset = indexedOffset;
		m_viewLength = indexedLength;
		if (m_onViewWindowChanged != null)
			m_onViewWindowChanged.run();
	}

	public void setOnViewWindowChanged(Runnable listener)
	{
		m_onViewWindowChanged = listener;
	}

	public int getScrollRange()
	{
		return Math.max(0, m_end - m_start);
	}

	public int getScrollOffset()
	{
		return Math.max(0, Math.min(getScrollRange(), m_viewOffset - m_start));
	}

	public int getScrollExtent()
	{
		return Math.max(0, Math.min(getScrollRange() - getScrollOffset(), m_viewLength));
	}
}
