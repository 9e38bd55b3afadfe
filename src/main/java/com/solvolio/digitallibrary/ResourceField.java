/*
 * Each constant stores the column name passed to its constructor, and getColumnName returns it
 * unchanged; ResourceFieldSet groups these constants to choose which fields a catalog read fills.
 */
package com.solvolio.digitallibrary;

/**
 * A field of a catalog record, with its column in the Records table.
 */
public enum ResourceField
{
	/**
	 * Declaration order fixes the order of values(), which ResourceFieldSet.ALL_FIELDS is built
	 * from.
	 */
	RESOURCE_ID("ResourceId"),
	VERSION("Version"),
	TYPE("Type"),
	TITLE("Title"),
	CUSTOM_TITLE("CustomTitle"),
	ABBREVIATED_TITLE("AbbreviatedTitle"),
	CUSTOM_ABBREVIATED_TITLE("CustomAbbreviatedTitle"),
	SORT_TITLE("SortTitle"),
	AUTHORS("Authors"),
	LANGUAGES("Languages"),
	SERIES("Series"),
	USER_SERIES_TITLE("UserSeriesTitle"),
	TRAITS("Traits"),
	SUPPORTED_PLATFORMS("SupportedPlatforms"),
	REFERENCE_SUPERSETS("ReferenceSupersets"),
	DOWNLOAD_STATE("DownloadState"),
	USER_RATING("UserRating"),
	USER_TAGS("UserTags");

	private final String m_columnName;

	ResourceField(String columnName)
	{
		m_columnName = columnName;
	}

	public String getColumnName()
	{
		return m_columnName;
	}
}
