package com.solvolio.digitallibrary;

/**
 * How far a library catalog update has got.
 */
public final class LibraryCatalogUpdateProgress
{
	private final double m_percentUpdated;
	private final int m_updatedResources;

	public LibraryCatalogUpdateProgress(double percentUpdated, int updatedResources)
	{
		m_percentUpdated = percentUpdated;
		m_updatedResources = updatedResources;
	}

	/** The fraction done, from 0.0 to 1.0 (0.0 also while it is not known yet). */
	public double getPercentUpdated()
	{
		return m_percentUpdated;
	}

	/** How many records were added, changed or removed so far. */
	public int getUpdatedResources()
	{
		return m_updatedResources;
	}
}
