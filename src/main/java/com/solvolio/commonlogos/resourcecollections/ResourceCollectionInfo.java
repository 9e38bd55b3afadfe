/*
 * Describes one collection of resources. It is either read by Jackson from the service's JSON,
 * with unknown properties ignored, or it is the built-in TOP_BIBLES, which has no stored ids and
 * lists the library's Bibles instead. getRecordIds builds on getResourceIds and turns the ids into
 * catalog record ids with one SQL query. Instances are immutable and compare by id, title and ids,
 * so two fetched lists can be compared for changes.
 */
package com.solvolio.commonlogos.resourcecollections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.CommonResourceType;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.digitallibrary.ValueCount;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

/**
 * A named collection of resources: one of the user's collections, as the collections service sends it (id, title,
 * resourceIds), or the built-in TOP_BIBLES.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ResourceCollectionInfo
{
	/** The Bibles of the user's library, the preferred Bible first; always offered before the user's collections. */
	public static final ResourceCollectionInfo TOP_BIBLES = new ResourceCollectionInfo("TopBibles", null, null);

	private final String m_id;
	private final String m_title;
	/**
	 * Never null: the constructor turns a missing list into an empty one and copies any given
	 * list, so later changes to the caller's list don't reach it.
	 */
	private final List<String> m_resourceIds;

	@JsonCreator
	public ResourceCollectionInfo(
			@JsonProperty("id") String id,
			@JsonProperty("title") String title,
			@JsonProperty("resourceIds") List<String> resourceIds)
	{
		m_id = id;
		m_title = title;
		m_resourceIds = resourceIds != null ? Collections.unmodifiableList(new ArrayList<>(resourceIds)) : Collections.<String>emptyList();
	}

	public String getBestId()
	{
		return m_id;
	}

	public String getTitle()
	{
		// This is an identity check, not equals, so only the built-in instance gets the localized
		// title.
		if (this == TOP_BIBLES)
			return ApplicationUtility.getApplicationContext().getString(R.string.top_bibles);
		// A collection without a title shows its id. One made by getResourceCollection for an
		// unknown id has only its id.
		return m_title != null ? m_title : m_id;
	}

	/**
	 * The collection as a search filter value, "Collection|CollectionId=&lt;id&gt;" (a ParametersDictionary).
	 */
	public String getName()
	{
		return new ParametersDictionary("", "Collection", "CollectionId", m_id).toString();
	}

	/**
	 * The collection's resource ids in its order; with biblesOnly, only those that are Bibles in the library.
	 * Cancelled work gives an empty list.
	 */
	public List<String> getResourceIds(boolean biblesOnly, WorkState workState)
	{
		List<String> resourceIds = new ArrayList<>();
		if (workState.isCancelled())
			return resourceIds;

		// TOP_BIBLES has no id list, so it always lists the library's Bibles, whatever biblesOnly
		// says.
		if (this == TOP_BIBLES)
			return getLibraryBibleIds();
		if (!biblesOnly)
			return new ArrayList<>(m_resourceIds);

		// Filters the collection's ids by the Bible type in the catalog, fetching only the
		// resource-id field.
		for (ResourceInfo info : CommonLogosServices.getLibraryCatalog().getResourceInfos(null, true,
				EnumSet.of(CommonResourceType.Bible), m_resourceIds, ResourceFieldSet.RESOURCE_ID))
			resourceIds.add(info.getResourceId());
		return resourceIds;
	}

	/**
	 * The library catalog's record ids of the collection's resources that are in the library.
	 */
	public Collection<Long> getRecordIds(WorkState workState)
	{
		List<Long> recordIds = new ArrayList<>();
		List<String> resourceIds = getResourceIds(false, workState);
		// With no ids the "in ()" list would be empty, so the method returns before building the
		// query.
		if (resourceIds.isEmpty() || workState.isCancelled())
			return recordIds;

		StringBuilder sql = new StringBuilder("select RecordId, 1 from Records where ResourceId in (");
		for (int index = 0; index < resourceIds.size(); index++)
		{
			if (index != 0)
				sql.append(", ");
			// Each id becomes a quoted SQL string with any single quote doubled, e.g. a'b becomes
			// 'a''b', so the quote doesn't end the literal.
			sql.append('\'').append(resourceIds.get(index).replace("'", "''")).append('\'');
		}
		sql.append(')');
		// The query's first column is the record id, which is read back as each count's value and
		// parsed as a long.
		for (ValueCount valueCount : CommonLogosServices.getLibraryCatalog().getValueCounts(sql.toString()))
			recordIds.add(Long.parseLong(valueCount.getValue()));
		return recordIds;
	}

	private static List<String> getLibraryBibleIds()
	{
		ILibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
		String preferredBibleId = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredBibleResourceId();
		List<String> resourceIds = new ArrayList<>();
		for (ResourceInfo info : libraryCatalog.getResourceInfos(null, false, EnumSet.of(CommonResourceType.Bible), null, ResourceFieldSet.RESOURCE_ID))
		{
			// The preferred Bible is put at index 0 and the rest keep the catalog's order. If the
			// preferred Bible isn't in the library, no entry is moved.
			if (info.getResourceId().equals(preferredBibleId))
				resourceIds.add(0, info.getResourceId());
			else
				resourceIds.add(info.getResourceId());
		}
		return resourceIds;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof ResourceCollectionInfo))
			return false;
		ResourceCollectionInfo other = (ResourceCollectionInfo) o;
		// m_resourceIds is never null, so it is compared directly, and the order of the ids
		// counts.
		return Objects.equals(m_id, other.m_id) && Objects.equals(m_title, other.m_title) && m_resourceIds.equals(other.m_resourceIds);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(m_id, m_title, m_resourceIds);
	}
}
