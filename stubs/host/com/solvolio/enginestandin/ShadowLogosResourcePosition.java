// Stand-in for the native offset/article mapping of LogosResourcePosition (the native resource engine),
// served as a Robolectric shadow over the sample resources of StandInEngine.
package com.solvolio.enginestandin;

import com.solvolio.digitallibrary.LogosResourcePosition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LogosResourcePosition.class)
public class ShadowLogosResourcePosition {
  @Implementation
  protected static int GetArticleNumberAtOffsetNative(long resource, int indexedOffset) {
    SampleResource r = StandInEngine.get(resource);
    return r == null ? -1 : r.articleAtOffset(indexedOffset);
  }

  @Implementation
  protected static int GetArticleStartOffsetNative(long resource, int articleNumber) {
    SampleResource r = StandInEngine.get(resource);
    return r == null || articleNumber < 0 || articleNumber >= r.articles.size() ? -1 : r.articles.get(articleNumber).offset;
  }
}
