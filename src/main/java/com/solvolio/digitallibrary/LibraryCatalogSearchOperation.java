/*
 * Carries the selection criteria for LibraryCatalog.getRecords, assembled through the nested
 * Builder. Callers chain Builder setters and then call build, which passes the builder to the
 * private constructor so each value is read once into a final field. Only the field set gets a
 * default; every other part stays null, or false for audio, when its setter is never called.
 */
package com.solvolio.digitallibrary;

import java.util.Collection;
import java.util.Set;

/**
 * What LibraryCatalog.getRecords selects: every part left unset (null or empty) does not narrow the records.
 */
public final class LibraryCatalogSearchOperation
{
	private final Set<DownloadState> m_downloadStates;
	private final Collection<CommonResourceType> m_types;
	private final String m_traitText;
	private final boolean m_audio;
	private final String m_filter;
	private final ResourceFieldSet m_fields;
	private final String m_sortColumn;
	private final Collection<Long> m_recordIds;
	private final Collection<String> m_resourceIdFilter;
	private final String m_facetClauses;

	/**
	 * Stores the builder's references as given, without copying, so a collection the caller
	 * changes after build is seen through the getters.
	 */
	private LibraryCatalogSearchOperation(Builder builder)
	{
		m_downloadStates = builder.m_downloadStates;
		m_types = builder.m_types;
		m_traitText = builder.m_traitText;
		m_audio = builder.m_audio;
		m_filter = builder.m_filter;
		// With no setFields call, the operation asks for ResourceFieldSet.ALL_FIELDS rather than
		// holding null.
		m_fields = builder.m_fields != null ? builder.m_fields : ResourceFieldSet.ALL_FIELDS;
		m_sortColumn = builder.m_sortColumn;
		m_recordIds = builder.m_recordIds;
		m_resourceIdFilter = builder.m_resourceIdFilter;
		m_facetClauses = builder.m_facetClauses;
	}

	public Set<DownloadState> getDownloadStates()
	{
		return m_downloadStates;
	}

	public Collection<CommonResourceType> getTypes()
	{
		return m_types;
	}

	public String getTraitText()
	{
		return m_traitText;
	}

	/**
	 * False unless setAudio(true) was called, because the builder's boolean field starts false.
	 */
	public boolean isAudio()
	{
		return m_audio;
	}

	/** The user's filter text, with an optional attribute prefix such as "author:". */
	public String getFilter()
	{
		return m_filter;
	}

	public ResourceFieldSet getFields()
	{
		return m_fields;
	}

	/** The ORDER BY text, e.g. "SortTitle" or "UserRating desc". */
	public String getSortColumn()
	{
		return m_sortColumn;
	}

	public Collection<Long> getRecordIds()
	{
		return m_recordIds;
	}

	public Collection<String> getResourceIdFilter()
	{
		return m_resourceIdFilter;
	}

	/** A where clause of applied facet terms, added as given. */
	public String getFacetClauses()
	{
		return m_facetClauses;
	}

	/**
	 * Each setter overwrites its earlier value and returns this, so calls chain and the last value
	 * set for a part wins.
	 */
	public static final class Builder
	{
		private Set<DownloadState> m_downloadStates;
		private Collection<CommonResourceType> m_types;
		private String m_traitText;
		private boolean m_audio;
		private String m_filter;
		private ResourceFieldSet m_fields;
		private String m_sortColumn;
		private Collection<Long> m_recordIds;
		private Collection<String> m_resourceIdFilter;
		private String m_facetClauses;

		public Builder setDownloadStates(Set<DownloadState> downloadStates)
		{
			m_downloadStates = downloadStates;
			return this;
		}

		public Builder setTypes(Collection<CommonResourceType> types)
		{
			m_types = types;
			return this;
		}

		public Builder setTraitText(String traitText)
		{
			m_traitText = traitText;
			return this;
		}

		public Builder setAudio(boolean audio)
		{
			m_audio = audio;
			return this;
		}

		public Builder setFilter(String filter)
		{
			m_filter = filter;
			return this;
		}

		public Builder setFields(ResourceFieldSet fields)
		{
			m_fields = fields;
			return this;
		}

		public Builder setSortColumn(String sortColumn)
		{
			m_sortColumn = sortColumn;
			return this;
		}

		public Builder setRecordIds(Collection<Long> recordIds)
		{
			m_recordIds = recordIds;
			return this;
		}

		public Builder setResourceIdFilter(Collection<String> resourceIds)
		{
			m_resourceIdFilter = resourceIds;
			return this;
		}

		public Builder setFacetClauses(String facetClauses)
		{
			m_facetClauses = facetClauses;
			return this;
		}

		/**
		 * Can be called more than once; each call makes a new operation sharing the builder's
		 * current references.
		 */
		public LibraryCatalogSearchOperation build()
		{
			return new LibraryCatalogSearchOperation(this);
		}
	}
}
