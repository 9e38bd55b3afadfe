package com.solvolio.digitallibrary;

import android.util.Log;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * Opens resources by id from what the library catalog knows of them: the installed copy when the
 * resource is downloaded, otherwise, where allowed, the copy the library resources service serves.
 */
public final class JavaOpenResourceHelper {
    private static final String TAG = "OpenResourceHelper";
    private static final ResourceFieldSet RESOURCE_FIELDS = new ResourceFieldSet(ResourceField.RESOURCE_ID,
        ResourceField.VERSION, ResourceField.TYPE, ResourceField.TRAITS, ResourceField.LANGUAGES,
        ResourceField.DOWNLOAD_STATE);

    /**
     * The same as openResource(resourceId, true).
     */
    public Resource openResource(String resourceId) {
        return openResource(resourceId, true);
    }

    /**
     * @param allowRemote whether a resource that is not downloaded is opened from the library
     *                    resources service
     * @return null when the catalog doesn't know the resource or it can't be opened
     */
    public Resource openResource(String resourceId, boolean allowRemote) {
        if (StringUtility.isNullOrEmpty(resourceId)) {
            return null;
        }

        IResourceInfo info = CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS);
        if (info == null) {
            Log.w(TAG, "Resource not in the library catalog: " + resourceId);
            return null;
        }

        String id = info.getResourceId();
        CommonResourceType type = CommonResourceType.getByTypeName(info.getType());
        String language = info.getLanguages().isEmpty() ? null : info.getLanguages().get(0);
        boolean rightToLeft = LogosResource.isDefaultLanguageRightToLeft(language);
        ResourceManager resourceManager = ResourceManager.getInstance();
        if (info.getDownloadState().isLocal()) {
            Resource resource = resourceManager.createLocalResource(id, type, info.getTraits(), rightToLeft, language);
            if (resource != null) {
                return resource;
            }
        }
        if (!allowRemote) {
            return null;
        }
        return resourceManager.createRemoteResource(id, info.getVersion(), type, info.getTraits(),
            getRemoteResourceUri(id, info.getVersion()), rightToLeft, language);
    }

    /**
     * The preferred Bible, else the product's default Bible; null when neither opens.
     */
    public Resource openBestAvailableDefaultResource(boolean allowRemote) {
        String preferredBibleId =
            LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredBibleResourceId();
        Resource resource = openResource(preferredBibleId, allowRemote);
        if (resource == null) {
            String defaultBibleId = CommonLogosServices.getProductConfiguration().getDefaultBibleResourceId();
            if (!defaultBibleId.equals(preferredBibleId)) {
                resource = openResource(defaultBibleId, allowRemote);
            }
        }
        return resource;
    }

    private static URI getRemoteResourceUri(String resourceId, String version) {
        try {
            return URI.create(LogosBaseUri.getBaseUri().libraryResourcesService + "/"
                + URLEncoder.encode(resourceId, "UTF-8") + "/" + URLEncoder.encode(version, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
