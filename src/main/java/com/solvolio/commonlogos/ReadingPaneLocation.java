package com.solvolio.commonlogos;

import com.solvolio.datatypes.IDataTypeReference;

/**
 * Where a reading pane is: its resource, its saved position and the best reference for that place
 * (saved as text, or null when there is none).
 */
public final class ReadingPaneLocation
{
	private final String m_resourceId;
	private final String m_savedPosition;
	private final String m_savedReference;

	public ReadingPaneLocation(String resourceId, String savedPosition, IDataTypeReference bestReference)
	{
		m_resourceId = resourceId;
		m_savedPosition = savedPosition;
		m_savedReference = bestReference != null ? bestReference.saveToString() : null;
	}

	public String getResourceId()
	{
		return m_resourceId;
	}

	public String getSavedPosition()
	{
		return m_savedPosition;
	}

	public String getSavedReference()
	{
		return m_savedReference;
	}
}
