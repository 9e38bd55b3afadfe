/*
 * Holds a mutable bundle of search inputs on top of the reading panel arguments: the query, search
 * type, filter and an optional reference range. The range's title and URL are kept in fields of
 * their own. Nothing keeps them in step with the range.
 */
package com.solvolio.digitallibrary.search;

import com.solvolio.commonlogos.reading.ReadingPanelArguments;
import com.solvolio.commonlogos.search.ReferenceRange;

/**
 * What to search for and where: the query, the search type, the resources filter and an optional
 * reference range (kept as its title and its URL form).
 */
public class SearchSettings extends ReadingPanelArguments {
  /**
   * May be null; FactbookSearchService returns an empty page for a null or blank query.
   */
  private String m_searchQuery;
  private SearchType m_searchType;
  /**
   * FactbookSearchService copies this into each results page's filter.
   */
  private SearchFilterItem m_searchFilter;
  /**
   * Set independently of the title and URL below; each setter changes only its own field.
   */
  private ReferenceRange m_referenceRange;
  private String m_referenceRangeTitle;
  private String m_referenceRangeURL;

  public String getSearchQuery() {
    return m_searchQuery;
  }

  public void setSearchQuery(String searchQuery) {
    m_searchQuery = searchQuery;
  }

  public SearchType getSearchType() {
    return m_searchType;
  }

  public void setSearchType(SearchType searchType) {
    m_searchType = searchType;
  }

  public SearchFilterItem getSearchFilter() {
    return m_searchFilter;
  }

  public void setSearchFilter(SearchFilterItem searchFilter) {
    m_searchFilter = searchFilter;
  }

  public ReferenceRange getReferenceRange() {
    return m_referenceRange;
  }

  public void setReferenceRange(ReferenceRange referenceRange) {
    m_referenceRange = referenceRange;
  }

  public String getReferenceRangeTitle() {
    return m_referenceRangeTitle;
  }

  public void setReferenceRangeTitle(String referenceRangeTitle) {
    m_referenceRangeTitle = referenceRangeTitle;
  }

  public String getReferenceRangeURL() {
    return m_referenceRangeURL;
  }

  public void setReferenceRangeURL(String referenceRangeURL) {
    m_referenceRangeURL = referenceRangeURL;
  }
}
