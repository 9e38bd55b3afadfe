package com.solvolio.digitallibrary;

import java.net.URI;
import java.util.List;

/**
 * A resource read from the server; its downloaded parts are cached in its bundle directory.
 */
public final class RemoteLogosResource extends LogosResource {
    public RemoteLogosResource(String resourceId,
                               String version,
                               CommonResourceType type,
                               List<String> flags,
                               URI resourceUri,
                               String resourceBundlePath,
                               ImageLoader imageLoader,
                               boolean defaultLangRightToLeft,
                               String resourceLanguage) {
        super(resourceId, version, type, flags, resourceUri, resourceBundlePath, imageLoader, defaultLangRightToLeft, resourceLanguage);
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public RemoteLogosResource cloneResource() {
        return new RemoteLogosResource(m_resourceId, m_version, m_type, m_traits, m_resourceUri, m_resourceBundlePath,
            m_imageLoader, m_defaultLangRightToLeft, m_resourceLanguage);
    }

    /**
     * A remote resource has no local milestone index.
     */
    @Override
    public ResourceMilestoneIndex getLocalMilestoneIndex() {
        return null;
    }
}
