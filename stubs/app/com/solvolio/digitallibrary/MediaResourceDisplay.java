// Stand-in for the native renderer of media resources: lays each display article out as text like
// LogosResourceDisplay, and links the whole article to its medium.
package com.solvolio.digitallibrary;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.utility.WorkState;

public class MediaResourceDisplay extends LogosResourceDisplay {
  public MediaResourceDisplay(LogosResource resource, ResourceDisplaySettings settings, ResourcePreferences prefs,
                              boolean forPopupResourceDisplay, WorkState state) {
    super(resource, settings, prefs, forPopupResourceDisplay, state);
  }

  /** The medium of the current display article, or null when it has none. */
  @Override
  public String getImageNameAtPoint(int x, int y) {
    try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
      String articleId = m_resource.articleNumberToArticleId(m_articleNumber);
      return articleId == null ? null : m_resource.loadMediaNameForArticleId(articleId, WorkState.NONE);
    }
  }

  /** Text with no link of its own opens the article's medium. */
  @Override
  protected ResourceDisplayAction noLink() {
    String mediaName = getImageNameAtPoint(0, 0);
    return mediaName == null ? super.noLink() : new ResourceDisplayAction(ResourceDisplayLinkType.IMAGE, m_resource.getResourceId(), mediaName);
  }
}
