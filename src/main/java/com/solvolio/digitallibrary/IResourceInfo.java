package com.solvolio.digitallibrary;

import com.solvolio.datatypes.IDataTypeReference;

import java.util.List;

/**
 * A library catalog record, holding the fields it was read with (others are null or empty).
 */
public interface IResourceInfo
{
	String getResourceId();

	String getVersion();

	/** The catalog Type string (see CommonResourceType.getByTypeName). */
	String getType();

	String getTitle();

	String getCustomTitle();

	String getAbbreviatedTitle();

	String getCustomAbbreviatedTitle();

	List<String> getAuthors();

	List<String> getLanguages();

	String getSeries();

	/** The user's series title if set, else the series, else "". */
	String getBestSeriesTitle();

	List<String> getTraits();

	/** The references the resource covers; empty when unknown. */
	List<IDataTypeReference> getReferenceSupersets();

	DownloadState getDownloadState();

	/** True when the user tagged the resource to read later (ReadLaterHelper); needs the UserTags field. */
	boolean isInReadLater();
}
