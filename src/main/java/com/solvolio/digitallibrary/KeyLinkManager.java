package com.solvolio.digitallibrary;

import android.content.Context;
import android.util.Log;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeFormatInfo;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds where a reference or headword is in a resource, through the resource's milestone index.
 * References without a resource of their own go to the preferred Bible: the one chosen in the
 * preferences, else the product's default Bible.
 */
public final class KeyLinkManager {
    private static final String TAG = "KeyLinkManager";
    private static final String PREFERRED_BIBLE_PREFERENCE = "PreferredBibleResourceId";

    private final Context m_context;

    public KeyLinkManager(Context context) {
        m_context = context;
    }

    public String getPreferredBibleResourceId() {
        String resourceId = LogosServices.getPreferencesManager(m_context)
            .getPreference(PREFERRED_BIBLE_PREFERENCE, String.class);
        if (StringUtility.isNullOrEmpty(resourceId)) {
            resourceId = LogosServices.getProductConfiguration(m_context).getDefaultBibleResourceId();
        }
        return resourceId;
    }

    /**
     * Runs on a background thread: it may open the preferred Bible and read milestone indexes.
     */
    public KeyLinkResult keyLink(KeyLinkRequest request) {
        if (request.getHeadword() != null) {
            return keyLinkHeadword(request);
        }

        IDataTypeReference reference = request.getReference();
        if (reference == null && request.getText() != null) {
            reference = parseReference(request.getText());
        }
        if (reference == null) {
            return new KeyLinkResult(KeyLinkError.NOT_PARSED, null);
        }

        List<Resource> resources = new ArrayList<>();
        Resource openedBible = null;
        Resource resource = request.getResource();
        if (request.getUseResource() && resource != null) {
            resources.add(resource);
        }
        if (request.getAllowPreferredBible()) {
            String bibleId = getPreferredBibleResourceId();
            if (resource != null && resource.getResourceId().equals(bibleId)) {
                if (!resources.contains(resource)) {
                    resources.add(resource);
                }
            } else if (!StringUtility.isNullOrEmpty(bibleId)) {
                openedBible = LogosServices.getOpenResourceHelper().openResource(bibleId);
                if (openedBible != null) {
                    resources.add(openedBible);
                } else {
                    Log.w(TAG, "Could not open the preferred Bible " + bibleId);
                }
            }
        }
        if (resources.isEmpty()) {
            return new KeyLinkResult(KeyLinkError.NO_RESOURCE, null);
        }

        Resource linkedResource = null;
        ResourceTextRange textRange = null;
        for (Resource candidate : resources) {
            ResourceMilestoneIndex milestoneIndex = candidate.getLocalMilestoneIndex();
            // a date (a day of the year, a day of a lectionary) may take the index's nearest reading, as today's reading does;
            // a verse may take the nearest note of a resource that isn't a Bible (notes or a commentary, as a linked tab follows a Bible)
            textRange = milestoneIndex == null ? null : milestoneIndex.getMilestoneTextRange(reference, !(reference instanceof IBibleReference) || !candidate.isBible());
            if (textRange != null) {
                linkedResource = candidate;
                break;
            }
        }
        // The Bible opened here stays open only when the text range found is in it.
        if (openedBible != null && linkedResource != openedBible) {
            openedBible.close();
        }
        return textRange != null ? new KeyLinkResult(KeyLinkError.SUCCESS, textRange)
            : new KeyLinkResult(KeyLinkError.NO_MILESTONE, null);
    }

    private static KeyLinkResult keyLinkHeadword(KeyLinkRequest request) {
        Resource resource = request.getResource();
        if (resource == null) {
            return new KeyLinkResult(KeyLinkError.NO_RESOURCE, null);
        }

        ResourceMilestoneIndex milestoneIndex = resource.getLocalMilestoneIndex();
        ResourceTextRange textRange = milestoneIndex == null ? null
            : milestoneIndex.getTextRangeFromHeadword(request.getHeadword(), request.getLanguage());
        return textRange != null ? new KeyLinkResult(KeyLinkError.SUCCESS, textRange)
            : new KeyLinkResult(KeyLinkError.NO_MILESTONE, null);
    }

    /**
     * Typed text is read as a Bible reference in the current locale.
     */
    private static IDataTypeReference parseReference(String text) {
        IDataTypeFormatInfo formatInfo = CommonDataTypes.getInstance().getBibleDataType().getCurrentLocaleFormatInfo();
        return formatInfo != null ? formatInfo.parseReference(text) : null;
    }
}
