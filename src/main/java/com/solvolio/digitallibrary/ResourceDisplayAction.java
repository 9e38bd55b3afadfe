package com.solvolio.digitallibrary;

/**
 * The link of a display region: its kind, the resource it points into and its data (a reference,
 * position, offset, article id, media name or command, by kind).
 */
public final class ResourceDisplayAction {
    private final ResourceDisplayLinkType m_displayLink;
    private final String m_resourceId;
    private final String m_data;

    public ResourceDisplayAction(ResourceDisplayLinkType displayLink, String resourceId, String data) {
        m_displayLink = displayLink;
        m_resourceId = resourceId;
        m_data = data;
    }

    public ResourceDisplayLinkType getDisplayLink() {
        return m_displayLink;
    }

    public String getResourceId() {
        return m_resourceId;
    }

    public String getData() {
        return m_data;
    }
}
