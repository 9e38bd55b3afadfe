package com.solvolio.digitallibrary.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.utility.KeepForProguard;

/**
 * One search hit: the resource it is in, its title, its preview (rich-text XML) and where it starts.
 */
@KeepForProguard
public final class SearchResultData {
  /**
   * What a hit is: text in a resource, or a Factbook entry.
   */
  public enum SearchResultDataType {
    Resource,
    Factbook
  }

  public String resourceId;
  public String resourceTitle;
  public String resourceAbbreviatedTitle;
  public String title;
  public String preview;
  public SearchResultDataType type = SearchResultDataType.Resource;
  public Integer iconId;
  @JsonIgnore
  public ResourcePosition startPosition;
}
