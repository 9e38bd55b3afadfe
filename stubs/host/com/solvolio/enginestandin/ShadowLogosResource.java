// Stand-in for the native methods of LogosResource (the native resource engine), served as a Robolectric
// shadow over the sample resources of StandInEngine. Handles are slot << 32; errors are ResourceError ordinals.
package com.solvolio.enginestandin;

import com.fasterxml.jackson.databind.JsonNode;
import com.solvolio.digitallibrary.LogosBitmap;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.LogosResourcePosition;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourcePositionLoadException;
import com.solvolio.utility.WorkState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers LogosResource's native calls from the sample resource that StandInEngine holds under the
 * handle. A handle it does not hold yields -1, 0, null or the range {0, 0}. Loading ignores the
 * version, work state, language, direction and unlock arguments. Display article numbers are plain
 * indexes into the sample's article list, so next and previous step by one within its bounds.
 * Media and baggage come from the sample's "media" and "baggage" JSON. Medium files are resolved
 * through StandInEngine.mediaFile, so LoadMediaMetadata matches either a medium's name or the path
 * of its written file.
 */
@Implements(LogosResource.class)
public class ShadowLogosResource {
  @RealObject
  private LogosResource m_realResource;

  @Implementation
  protected long LoadResourceNative(String resourceId, String version, String resourceUri, String bundlePath, WorkState state,
                                    boolean defaultLangRightToLeft, String resourceLanguage, boolean factbookUnlocked) {
    return StandInEngine.load(resourceId, resourceUri, bundlePath);
  }

  @Implementation
  protected void ReleaseResourceNative(long resource) {
    StandInEngine.release(resource);
  }

  @Implementation
  protected int ArticleIdToArticleNumber(long resource, String articleId) {
    SampleResource r = StandInEngine.get(resource);
    return r == null ? -1 : r.articleNumber(articleId);
  }

  @Implementation
  protected String ArticleNumberToArticleId(long resource, int articleNumber) {
    SampleResource r = StandInEngine.get(resource);
    return r == null || articleNumber < 0 || articleNumber >= r.articles.size() ? null : r.articles.get(articleNumber).id;
  }

  @Implementation
  protected int GetDisplayArticleCount(long resource) {
    SampleResource r = StandInEngine.get(resource);
    return r == null ? 0 : r.articles.size();
  }

  @Implementation
  protected int GetFirstDisplayArticle(long resource) {
    SampleResource r = StandInEngine.get(resource);
    return r == null || r.articles.isEmpty() ? -1 : 0;
  }

  @Implementation
  protected int GetNextArticleFromArticle(long resource, int displayArticleNumber) {
    SampleResource r = StandInEngine.get(resource);
    return r == null || displayArticleNumber < 0 || displayArticleNumber + 1 >= r.articles.size() ? -1 : displayArticleNumber + 1;
  }

  @Implementation
  protected int GetPreviousArticleFromArticle(long resource, int displayArticleNumber) {
    SampleResource r = StandInEngine.get(resource);
    return r == null || displayArticleNumber <= 0 || displayArticleNumber >= r.articles.size() ? -1 : displayArticleNumber - 1;
  }

  /** The start of the article marked "contents": true, else the start of the resource. */
  @Implementation
  protected ResourcePosition GetContentsPositionNative(long resource) {
    SampleResource r = StandInEngine.get(resource);
    if (r == null) {
      return null;
    }
    int offset = 0;
    JsonNode articles = r.root.path("articles");
    for (int i = 0; i < articles.size(); i++) {
      if (articles.get(i).path("contents").asBoolean(false)) {
        offset = r.articles.get(i).offset;
        break;
      }
    }
    return LogosResourcePosition.createPositionFromIndexedOffset(m_realResource, offset);
  }

  @Implementation
  protected int[] GetDrmRestrictions(long resource, int[] arrayRestrictions) {
    SampleResource r = StandInEngine.get(resource);
    JsonNode drm = r == null ? null : r.root.get("drm");
    if (drm == null || !drm.isArray() || drm.size() != 4) {
      return null;
    }
    int[] result = new int[4];
    for (int i = 0; i < 4; i++) {
      result[i] = drm.get(i).asInt();
    }
    return result;
  }

  @Implementation
  protected int[] GetScrollableResourceContentRange(long resource, int[] arrayRange, WorkState state) {
    SampleResource r = StandInEngine.get(resource);
    return new int[] { 0, r == null ? 0 : r.length };
  }

  @Implementation
  protected int GetSupportedDisplayFeaturesNative(long resource) {
    SampleResource r = StandInEngine.get(resource);
    return r == null ? 0 : r.root.path("displayFeatures").asInt(0);
  }

  /** The samples carry no images. */
  @Implementation
  protected LogosBitmap LoadLogosBitmap(long resource, String name) {
    return null;
  }

  /** A medium of the resource's "media" list, by name; its name is the file the engine wrote for it. */
  @Implementation
  protected MediaMetadata LoadMediaMetadata(long resource, String name) {
    SampleResource r = StandInEngine.get(resource);
    if (r != null) {
      for (JsonNode medium : r.root.path("media")) {
        File file = StandInEngine.mediaFile(resource, medium.path("name").asText());
        if (name != null && (name.equals(medium.path("name").asText()) || name.equals(file.getPath()))) {
          Map<String, String> attributes = new HashMap<>();
          medium.path("attributes").fields().forEachRemaining(a -> attributes.put(a.getKey(), a.getValue().asText()));
          return new MediaMetadata(file.getPath(), r.articleNumber(medium.path("articleId").asText()),
              medium.path("title").asText(null), medium.path("seconds").asDouble(), attributes);
        }
      }
    }
    return null;
  }

  @Implementation
  protected MediaMetadata LoadMediaMetadataForArticleId(long resource, String articleId) {
    return LoadMediaMetadata(resource, LoadMediaNameForArticleId(resource, articleId));
  }

  @Implementation
  protected MediaMetadata LoadMediaMetadataForIndexedOffset(long resource, long indexedOffset) {
    SampleResource r = StandInEngine.get(resource);
    int article = r == null ? -1 : r.articleAtOffset((int) indexedOffset);
    return article == -1 ? null : LoadMediaMetadataForArticleId(resource, r.articles.get(article).id);
  }

  @Implementation
  protected String LoadMediaNameForArticleId(long resource, String articleId) {
    SampleResource r = StandInEngine.get(resource);
    if (r != null) {
      for (JsonNode medium : r.root.path("media")) {
        if (medium.path("articleId").asText().equals(articleId)) {
          return medium.path("name").asText();
        }
      }
    }
    return null;
  }

  @Implementation
  protected String MediaForLocalBaggage(long resource, String baggageName, WorkState state) {
    SampleResource r = StandInEngine.get(resource);
    JsonNode text = r == null ? null : r.root.path("baggage").get(baggageName);
    return text == null ? null : text.asText();
  }

  /** Rich text of [start, end); a null end means the end of the start's article. */
  @Implementation
  protected String LoadRichText(long resource, ResourcePosition start, ResourcePosition end) {
    SampleResource r = StandInEngine.get(resource);
    if (r == null || start == null) {
      return null;
    }
    try {
      int startOffset = start.getIndexedOffset();
      int endOffset;
      if (end != null) {
        endOffset = end.getIndexedOffset();
      } else {
        int article = r.articleAtOffset(startOffset);
        endOffset = article == -1 ? startOffset : r.articles.get(article).end;
      }
      return r.richText(startOffset, endOffset);
    } catch (ResourcePositionLoadException e) {
      return null;
    }
  }
}
