package com.solvolio.digitallibrary;

/**
 * Where a remote resource's images come from: the resource version it belongs to, whose cache
 * directory the ResourceManager names.
 */
public final class ImageLoader {
    private final ResourceManager m_resourceManager;
    private final String m_resourceId;
    private final String m_version;

    public ImageLoader(ResourceManager resourceManager, String resourceId, String version) {
        m_resourceManager = resourceManager;
        m_resourceId = resourceId;
        m_version = version;
    }
}
