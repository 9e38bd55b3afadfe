package com.solvolio.commonlogos.resourcedisplay;

import android.net.Uri;

import com.solvolio.commonlogos.communitynotes.CommunityNoteEmbeddedResourceDisplayUri;
import com.solvolio.commonlogos.notes.NoteEmbeddedResourceDisplayUri;
import com.solvolio.digitallibrary.ReadingPlanEmbeddedResourceDisplayUri;

/**
 * A link that the app puts into the text it displays (a note indicator, a community note, a reading plan
 * session, a place in a resource), "logos-display://&lt;kind&gt;?&lt;parameters&gt;".
 */
public abstract class EmbeddedResourceDisplayUri {
    protected static final String SCHEME = "logos-display";

    public abstract Uri toUri();

    /**
     * The link the text stands for, or null when it is not one of these links.
     */
    public static EmbeddedResourceDisplayUri create(String uriString) {
        if (uriString == null) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        if (!SCHEME.equals(uri.getScheme()) || uri.getHost() == null) {
            return null;
        }
        switch (uri.getHost()) {
            case NoteEmbeddedResourceDisplayUri.KIND:
                return NoteEmbeddedResourceDisplayUri.fromUri(uri);
            case CommunityNoteEmbeddedResourceDisplayUri.KIND:
                return CommunityNoteEmbeddedResourceDisplayUri.fromUri(uri);
            case ReadingPlanEmbeddedResourceDisplayUri.KIND:
                return ReadingPlanEmbeddedResourceDisplayUri.fromUri(uri);
            case ResourceLocationEmbeddedResourceDisplayUri.KIND:
                return ResourceLocationEmbeddedResourceDisplayUri.fromUri(uri);
            default:
                return null;
        }
    }

    protected static Uri.Builder createUriBuilder(String kind) {
        return new Uri.Builder().scheme(SCHEME).authority(kind).path("/");
    }

    protected static Integer parseInteger(String text) {
        try {
            return text == null ? null : Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
