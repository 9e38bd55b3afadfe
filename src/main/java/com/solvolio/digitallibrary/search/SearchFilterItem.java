package com.solvolio.digitallibrary.search;

import com.solvolio.utility.ParametersDictionary;

import java.util.Objects;

/**
 * Where a search looks: a label to show, and the web-service parameter (name and value) that narrows
 * the search, e.g. "resources" with a comma-separated list of resource ids, or "collection".
 */
public final class SearchFilterItem {
  private static final String LABEL = "Label";
  private static final String PARAM_NAME = "ParamName";
  private static final String PARAM_VALUE = "ParamValue";
  private static final String SEARCH_TYPE = "SearchType";
  private static final String USER_COLLECTION = "UserCollection";

  private final String m_label;
  private final String m_paramName;
  private final String m_paramValue;
  private final SearchType m_searchType;
  private final boolean m_isUserCollection;

  public SearchFilterItem(String label, String paramName, String paramValue, SearchType searchType) {
    this(label, paramName, paramValue, searchType, false);
  }

  public SearchFilterItem(String label, String paramName, String paramValue, SearchType searchType, boolean isUserCollection) {
    m_label = label;
    m_paramName = paramName;
    m_paramValue = paramValue;
    m_searchType = searchType;
    m_isUserCollection = isUserCollection;
  }

  public String getLabel() {
    return m_label;
  }

  public String getParamName() {
    return m_paramName;
  }

  public String getParamValue() {
    return m_paramValue;
  }

  public SearchType getSearchType() {
    return m_searchType;
  }

  /**
   * True for a collection the user made.
   */
  public boolean isUserCollection() {
    return m_isUserCollection;
  }

  /**
   * True when the filter names resources by id.
   */
  public boolean isResourceList() {
    return "resources".equals(m_paramName);
  }

  /**
   * True when the filter has a label and a search type.
   */
  public boolean isValid() {
    return m_label != null && !m_label.isEmpty() && m_searchType != null;
  }

  public String saveToString() {
    ParametersDictionary parameters = new ParametersDictionary();
    parameters.put(LABEL, m_label);
    parameters.put(PARAM_NAME, m_paramName);
    parameters.put(PARAM_VALUE, m_paramValue);
    parameters.put(SEARCH_TYPE, m_searchType == null ? null : m_searchType.name());
    parameters.put(USER_COLLECTION, m_isUserCollection ? "true" : null);
    return parameters.toString();
  }

  /**
   * The filter saved by saveToString, or null for null or empty text.
   */
  public static SearchFilterItem restoreFromString(String text) {
    if (text == null || text.isEmpty()) {
      return null;
    }
    ParametersDictionary parameters = new ParametersDictionary(text);
    return new SearchFilterItem(parameters.get(LABEL), parameters.get(PARAM_NAME), parameters.get(PARAM_VALUE),
      SearchType.parse(parameters.get(SEARCH_TYPE)), "true".equals(parameters.get(USER_COLLECTION)));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SearchFilterItem)) {
      return false;
    }
    SearchFilterItem other = (SearchFilterItem) o;
    return m_isUserCollection == other.m_isUserCollection && Objects.equals(m_label, other.m_label) &&
      Objects.equals(m_paramName, other.m_paramName) && Objects.equals(m_paramValue, other.m_paramValue) &&
      m_searchType == other.m_searchType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_label, m_paramName, m_paramValue, m_searchType, m_isUserCollection);
  }

  @Override
  public String toString() {
    return m_label;
  }
}
