package com.solvolio.digitallibrary;

import java.util.Collections;
import java.util.Map;

/**
 * What a media resource says about one medium: its name (a file name or an http URL), the display
 * article showing it, its title, its length and further named attributes.
 */
public final class MediaMetadata {
    private final String m_name;
    private final int m_article;
    private final String m_primaryTitle;
    private final double m_videoLength;
    private final Map<String, String> m_mediaAttributes;

    public MediaMetadata(String name, int article, String primaryTitle, double videoLength,
                         Map<String, String> mediaAttributes) {
        m_name = name;
        m_article = article;
        m_primaryTitle = primaryTitle;
        m_videoLength = videoLength;
        m_mediaAttributes = mediaAttributes == null ? Collections.<String, String>emptyMap() : mediaAttributes;
    }

    public String getName() {
        return m_name;
    }

    public int getArticle() {
        return m_article;
    }

    public String getPrimaryTitle() {
        return m_primaryTitle;
    }

    /**
     * The length of the medium in seconds.
     */
    public double getVideoLength() {
        return m_videoLength;
    }

    /**
     * The value of the named attribute, or null when the medium has none.
     */
    public String getMediaAttribute(String key) {
        return m_mediaAttributes.get(key);
    }
}
