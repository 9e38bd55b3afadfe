package com.solvolio.commonlogos;

/**
 * The start of a display article, by id, in the resource with the given id.
 */
public final class ArticleResourceLocation extends FeatureLocation {
    public final String resourceId;
    public final String articleId;

    public ArticleResourceLocation(String resourceId, String articleId) {
        this.resourceId = resourceId;
        this.articleId = articleId;
    }
}
