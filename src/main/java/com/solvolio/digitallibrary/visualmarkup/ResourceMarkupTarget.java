package com.solvolio.digitallibrary.visualmarkup;

import com.solvolio.digitallibrary.ResourceDisplayRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * A region of a resource display that visual filters mark up: each filter adds its markup ranges here.
 */
public final class ResourceMarkupTarget {
  private final ResourceDisplayRegion m_targetRegion;
  private final List<ResourceMarkupTextRange> m_markupRanges = new ArrayList<>();

  public ResourceMarkupTarget(ResourceDisplayRegion targetRegion) {
    m_targetRegion = targetRegion;
  }

  public ResourceDisplayRegion getTargetRegion() {
    return m_targetRegion;
  }

  public synchronized void addMarkupRange(ResourceMarkupTextRange markupRange) {
    m_markupRanges.add(markupRange);
  }

  public synchronized List<ResourceMarkupTextRange> getMarkupRanges() {
    return new ArrayList<>(m_markupRanges);
  }
}
