/*
 * Wraps an article number of a LogosResource and answers id, next and previous lookups by passing
 * the number to the resource. Each lookup runs under the SinaiLock for the resource's id, taken
 * with try-with-resources so it is released even when the lookup throws.
 */
package com.solvolio.digitallibrary;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;

/**
 * A display article of a LogosResource, known by its article number.
 */
public final class LogosResourceDisplayArticle implements ResourceDisplayArticle {
    private final LogosResource m_resource;
    private final int m_articleNumber;

    /**
     * The number is kept as given; nothing here checks that the resource has such an article.
     */
    public LogosResourceDisplayArticle(LogosResource resource, int articleNumber) {
        m_resource = resource;
        m_articleNumber = articleNumber;
    }

    public String getArticleId() {
        try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            return m_resource.articleNumberToArticleId(m_articleNumber);
        }
    }

    @Override
    public LogosResourceDisplayArticle getNextArticle() {
        try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            return m_resource.getNextArticleFromArticle(m_articleNumber);
        }
    }

    @Override
    public LogosResourceDisplayArticle getPreviousArticle() {
        try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
            return m_resource.getPreviousArticleFromArticle(m_articleNumber);
        }
    }

    @Override
    public String toString() {
        // Reads the resource id without taking the lock, unlike the lookups.
        return "LogosResourceDisplayArticle[" + m_resource.getResourceId() + ", " + m_articleNumber + "]";
    }
}
