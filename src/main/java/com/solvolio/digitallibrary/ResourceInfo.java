/*
 * Holds one catalog record in final fields that the package-private constructor sets once; each
 * getter returns its field as stored, and the five list fields are wrapped as unmodifiable views
 * so callers cannot change them through this object. getBestSeriesTitle and isInReadLater derive
 * answers from the stored fields. The static ensureGetFieldString reaches the library catalog
 * through CommonLogosServices to read a title without holding a ResourceInfo.
 */
package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.datatypes.IDataTypeReference;

import java.util.Collections;
import java.util.List;

/**
 * An immutable library catalog record (see LibraryCatalog.createResourceInfoFromRecord).
 */
public final class ResourceInfo implements IResourceInfo
{
	private final String m_resourceId;
	private final String m_version;
	private final String m_type;
	private final String m_title;
	private final String m_customTitle;
	private final String m_abbreviatedTitle;
	private final String m_customAbbreviatedTitle;
	private final List<String> m_authors;
	private final List<String> m_languages;
	private final String m_series;
	private final String m_userSeriesTitle;
	private final List<String> m_traits;
	private final List<IDataTypeReference> m_referenceSupersets;
	private final DownloadState m_downloadState;
	private final List<String> m_userTags;

	ResourceInfo(String resourceId, String version, String type, String title, String customTitle,
			String abbreviatedTitle, String customAbbreviatedTitle, List<String> authors, List<String> languages,
			String series, String userSeriesTitle, List<String> traits, List<IDataTypeReference> referenceSupersets,
			DownloadState downloadState, List<String> userTags)
	{
		m_resourceId = resourceId;
		m_version = version;
		m_type = type;
		m_title = title;
		m_customTitle = customTitle;
		m_abbreviatedTitle = abbreviatedTitle;
		m_customAbbreviatedTitle = customAbbreviatedTitle;
		// Collections.unmodifiableList throws NullPointerException on null, so each list argument
		// must be non-null, possibly empty; the wrapper is a view, so the caller's list is not
		// copied.
		m_authors = Collections.unmodifiableList(authors);
		m_languages = Collections.unmodifiableList(languages);
		m_series = series;
		m_userSeriesTitle = userSeriesTitle;
		m_traits = Collections.unmodifiableList(traits);
		m_referenceSupersets = Collections.unmodifiableList(referenceSupersets);
		m_downloadState = downloadState;
		m_userTags = Collections.unmodifiableList(userTags);
	}

	@Override
	public String getResourceId()
	{
		return m_resourceId;
	}

	@Override
	public String getVersion()
	{
		return m_version;
	}

	@Override
	public String getType()
	{
		return m_type;
	}

	@Override
	public String getTitle()
	{
		return m_title;
	}

	@Override
	public String getCustomTitle()
	{
		return m_customTitle;
	}

	@Override
	public String getAbbreviatedTitle()
	{
		return m_abbreviatedTitle;
	}

	@Override
	public String getCustomAbbreviatedTitle()
	{
		return m_customAbbreviatedTitle;
	}

	@Override
	public List<String> getAuthors()
	{
		return m_authors;
	}

	@Override
	public List<String> getLanguages()
	{
		return m_languages;
	}

	@Override
	public String getSeries()
	{
		return m_series;
	}

	@Override
	public String getBestSeriesTitle()
	{
		// The user's series title wins only when non-empty: user title "" with series "S" gives
		// "S", and both null gives "".
		if (m_userSeriesTitle != null && !m_userSeriesTitle.isEmpty())
			return m_userSeriesTitle;
		return m_series != null ? m_series : "";
	}

	@Override
	public List<String> getTraits()
	{
		return m_traits;
	}

	@Override
	public List<IDataTypeReference> getReferenceSupersets()
	{
		return m_referenceSupersets;
	}

	@Override
	public DownloadState getDownloadState()
	{
		return m_downloadState;
	}

	@Override
	public boolean isInReadLater()
	{
		// Exact match of one tag against the read-later name from ReadLaterHelper, using
		// List.contains.
		return m_userTags.contains(ReadLaterHelper.getReadLaterName());
	}

	@Override
	public String toString()
	{
		// String concatenation prints a null title as "null", e.g. "R1 (null)".
		return m_resourceId + " (" + m_title + ")";
	}

	/**
	 * The resource's title read from the library catalog; null, or "" when emptyIfMissing, for a
	 * resource the catalog doesn't hold. Only the title field is read this way.
	 */
	public static String ensureGetFieldString(String resourceId, ResourceField field, boolean emptyIfMissing)
	{
		// Any other field is rejected before the catalog is touched.
		if (field != ResourceField.TITLE)
			throw new IllegalArgumentException("Only the title is read by field: " + field);
		// The field set holds only TITLE, so the catalog fills just that field of the returned
		// info.
		IResourceInfo info = CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, new ResourceFieldSet(field));
		String title = info != null ? info.getTitle() : null;
		// A resource missing from the catalog gives a null info, hence a null title, turned into
		// "" only with emptyIfMissing; a stored empty title comes back as "".
		return title == null && emptyIfMissing ? "" : title;
	}
}
