package com.solvolio.digitallibrary;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.utility.WorkState;

import java.io.File;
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
     * The milestone index cached in the bundle directory when the resource is read from the server
     * (loaded here if it has not been yet), or null.
     */
    @Override
    public ResourceMilestoneIndex getLocalMilestoneIndex() {
        File databaseFile = new File(m_resourceBundlePath, "milestones.db");
        if (!databaseFile.exists()) {
            try (CloseableLock l = SinaiLock.INSTANCE.lock(m_resourceId)) {
                loadResource(WorkState.NONE);
            }
        }
        return databaseFile.exists() ? new LogosResourceMilestoneIndex(this, databaseFile.getAbsolutePath()) : null;
    }
}
