/*
 * Stands for a resource whose files sit in a bundle directory on the device. It reports itself as
 * local, copies itself through its own constructor from the inherited fields, and finds its
 * milestone index by looking for a fixed file name in that directory. Each call to
 * getLocalMilestoneIndex checks the disk again and builds a new index object when the file is
 * there.
 */
package com.solvolio.digitallibrary;

import java.io.File;
import java.net.URI;
import java.util.List;

/**
 * A resource installed on the device, read from its bundle directory.
 */
public final class LocalLogosResource extends LogosResource {
    private static final String MILESTONE_INDEX_FILE_NAME = "milestones.db";

    public LocalLogosResource(String resourceId,
                              String version,
                              CommonResourceType type,
                              List<String> traits,
                              URI resourceUri,
                              String resourceBundlePath,
                              boolean defaultLangRightToLeft,
                              String resourceLanguage) {
        // The seventh base-class argument is always null for this type, and cloneResource goes
        // through this same constructor, so copies keep it null too.
        super(resourceId, version, type, traits, resourceUri, resourceBundlePath, null, defaultLangRightToLeft, resourceLanguage);
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public LocalLogosResource cloneResource() {
        return new LocalLogosResource(m_resourceId, m_version, m_type, m_traits, m_resourceUri, m_resourceBundlePath,
            m_defaultLangRightToLeft, m_resourceLanguage);
    }

    /**
     * Null when the bundle has no milestone index.
     */
    @Override
    public ResourceMilestoneIndex getLocalMilestoneIndex() {
        // A relative bundle path resolves against the process working directory when it is made
        // absolute below.
        File databaseFile = new File(m_resourceBundlePath, MILESTONE_INDEX_FILE_NAME);
        if (!databaseFile.exists()) {
            return null;
        }

        return new LogosResourceMilestoneIndex(this, databaseFile.getAbsolutePath());
    }
}
