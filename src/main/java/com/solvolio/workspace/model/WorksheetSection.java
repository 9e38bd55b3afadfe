package com.solvolio.workspace.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One panel of a worksheet; settings is the serialized ParametersDictionary of what it shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class WorksheetSection {
    private final String m_id;
    private String m_settings;
    private String m_linkSet;
    private boolean m_isPending;

    @JsonCreator
    public WorksheetSection(
            @JsonProperty("id") String id,
            @JsonProperty("settings") String settings) {
        m_id = id;
        m_settings = settings != null ? settings : "";
    }

    @JsonProperty("id")
    public String getId() {
        return m_id;
    }

    @JsonProperty("settings")
    public String getSettings() {
        return m_settings;
    }

    @JsonProperty("settings")
    public void setSettings(String settings) {
        m_settings = settings;
    }

    /**
     * Sections sharing a link set follow each other's navigation; null when not linked.
     */
    @JsonProperty("linkSet")
    public String getLinkSet() {
        return m_linkSet;
    }

    @JsonProperty("linkSet")
    public void setLinkSet(String linkSet) {
        m_linkSet = linkSet;
    }

    /**
     * A placeholder added in the workspace editor that has no content yet.
     */
    @JsonProperty("isPending")
    public boolean isPending() {
        return m_isPending;
    }

    @JsonProperty("isPending")
    public void setPending(boolean isPending) {
        m_isPending = isPending;
    }
}
