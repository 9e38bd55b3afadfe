package com.solvolio.commonlogos;

import com.solvolio.digitallibrary.ResourceDisplayRegion;

/**
 * What a selection draws: the region of the display it covers.
 */
public final class SelectionDrawingInfo
{
	private final ResourceDisplayRegion m_region;

	public SelectionDrawingInfo(ResourceDisplayRegion region)
	{
		m_region = region;
	}

	public ResourceDisplayRegion getRegion()
	{
		return m_region;
	}
}
