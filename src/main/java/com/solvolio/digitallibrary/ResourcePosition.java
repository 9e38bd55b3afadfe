/*
 * An abstract place inside a resource that can be saved as text. The constructor only rejects a
 * null resource and does not store it, so subclasses supply getResource. saveToString writes the
 * resource ID and version, then lets the subclass add its own keys, all while holding a lock keyed
 * by the resource ID.
 */
package com.solvolio.digitallibrary;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.ParametersDictionary;

@KeepForProguard
public abstract class ResourcePosition implements Comparable<ResourcePosition> {
    protected static final String KEY_RESOURCE = "Resource";
    protected static final String KEY_VERSION = "Version";

    protected ResourcePosition(@NonNull Resource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("resource");
        }
    }

    @NonNull
    public abstract Resource getResource();

    @Nullable
    public abstract Float getRelativePosition();

    public abstract String getArticleName();

    public abstract int getArticleNumber();

    public abstract int getIndexedOffset() throws ResourcePositionLoadException;

    @NonNull
    public String saveToString() {
        String resourceId = getResource().getResourceId();
        // try-with-resources releases the lock even if a subclass's addPersistableProperties
        // throws.
        try (CloseableLock writeLock = SinaiLock.INSTANCE.lock(resourceId)) {
            ParametersDictionary parameters = new ParametersDictionary();
            parameters.put(KEY_RESOURCE, resourceId);
            parameters.put(KEY_VERSION, getResource().getVersion());
            addPersistableProperties(parameters);
            return parameters.toString();
        }
    }

    /**
     * Called while the resource's lock is held, after Resource and Version have already been put
     * into params.
     */
    protected abstract void addPersistableProperties(@NonNull ParametersDictionary params);
}
