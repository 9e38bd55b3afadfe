package com.solvolio.digitallibrary;

import com.solvolio.datatypes.IDataTypeReference;

/**
 * What to key link: a reference (or text to read one from) or a headword, and the resources that
 * may hold it. A reference is looked for in the given resource when useResource is set, then in
 * the preferred Bible when allowPreferredBible is set. A headword is looked for in the given
 * resource only.
 */
public final class KeyLinkRequest {
    private final IDataTypeReference m_reference;
    private final String m_text;
    private final String m_headword;
    private final String m_language;
    private final Resource m_resource;
    private final boolean m_useResource;
    private final boolean m_allowPreferredBible;
    private final Resource m_overrideResource;

    /**
     * The given resource is also the one to open when the link fails on an optional request.
     */
    public KeyLinkRequest(IDataTypeReference reference, Resource resource, boolean useResource,
                          boolean allowPreferredBible) {
        this(reference, resource, useResource, allowPreferredBible, resource);
    }

    /**
     * @param overrideResource the resource to open when the link fails on an optional request
     */
    public KeyLinkRequest(IDataTypeReference reference, Resource resource, boolean useResource,
                          boolean allowPreferredBible, Resource overrideResource) {
        this(reference, null, null, null, resource, useResource, allowPreferredBible, overrideResource);
    }

    /**
     * @param text typed text, read as a reference by the data types that can parse
     */
    public KeyLinkRequest(String text, Resource resource, boolean useResource,
                          boolean allowPreferredBible) {
        this(null, text, null, null, resource, useResource, allowPreferredBible, resource);
    }

    /**
     * @param language the headword's language, e.g. "en"; null for any
     */
    public KeyLinkRequest(Resource resource, String headword, String language) {
        this(null, null, headword, language, resource, true, false, resource);
    }

    private KeyLinkRequest(IDataTypeReference reference, String text, String headword,
                           String language, Resource resource, boolean useResource,
                           boolean allowPreferredBible, Resource overrideResource) {
        m_reference = reference;
        m_text = text;
        m_headword = headword;
        m_language = language;
        m_resource = resource;
        m_useResource = useResource;
        m_allowPreferredBible = allowPreferredBible;
        m_overrideResource = overrideResource;
    }

    IDataTypeReference getReference() {
        return m_reference;
    }

    public String getText() {
        return m_text;
    }

    String getHeadword() {
        return m_headword;
    }

    String getLanguage() {
        return m_language;
    }

    Resource getResource() {
        return m_resource;
    }

    boolean getUseResource() {
        return m_useResource;
    }

    boolean getAllowPreferredBible() {
        return m_allowPreferredBible;
    }

    public Resource getOverrideResource() {
        return m_overrideResource;
    }
}
