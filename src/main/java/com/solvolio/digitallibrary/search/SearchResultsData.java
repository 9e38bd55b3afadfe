package com.solvolio.digitallibrary.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solvolio.utility.KeepForProguard;

/**
 * A page of search results: the hits, the query, the filter searched and which page (start, limit).
 */
@KeepForProguard
public final class SearchResultsData {
  public SearchResultData[] results;
  public String query;
  public int start;
  public int limit;
  @JsonIgnore
  public SearchFilterItem filter;
}
