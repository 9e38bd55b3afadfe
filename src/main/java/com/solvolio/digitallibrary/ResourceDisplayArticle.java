package com.solvolio.digitallibrary;

/**
 * One display article of a resource, in the resource's article order.
 */
public interface ResourceDisplayArticle {
    /**
     * Null after the last article.
     */
    ResourceDisplayArticle getNextArticle();

    /**
     * Null before the first article.
     */
    ResourceDisplayArticle getPreviousArticle();
}
