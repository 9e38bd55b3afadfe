/*
 * Holds one worksheet's id, splitter position, sections and pending flag, and maps them to and
 * from JSON with Jackson. The creator reads id, splitterPosition and sections, while isPending is
 * filled in through its setter after construction. Unknown JSON properties are ignored.
 */
package com.solvolio.workspace.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a workspace: one section, or two split at splitterPosition.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Worksheet {
    private final String m_id;
    private float m_splitterPosition;
    private final List<WorksheetSection> m_sections;
    private boolean m_isPending;

    @JsonCreator
    public Worksheet(
            @JsonProperty("id") String id,
            @JsonProperty("splitterPosition") float splitterPosition,
            @JsonProperty("sections") List<WorksheetSection> sections) {
        m_id = id;
        m_splitterPosition = splitterPosition;
        // Copies the given list so that later changes to the caller's list don't reach this
        // worksheet. A missing sections property gives an empty list.
        m_sections = sections != null ? new ArrayList<>(sections) : new ArrayList<WorksheetSection>();
    }

    @JsonProperty("id")
    public String getId() {
        return m_id;
    }

    @JsonProperty("splitterPosition")
    public float getSplitterPosition() {
        return m_splitterPosition;
    }

    @JsonProperty("splitterPosition")
    public void setSplitterPosition(float splitterPosition) {
        m_splitterPosition = splitterPosition;
    }

    @JsonProperty("sections")
    public List<WorksheetSection> getSections() {
        // Returns the live list, so callers that add or remove sections change this worksheet
        // directly.
        return m_sections;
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

    /**
     * True when every section is pending, including when there are none.
     */
    @JsonIgnore
    public boolean isEverySectionPending() {
        // Stops at the first section that isn't pending. For example, sections [pending, not
        // pending] return false on the second one.
        for (WorksheetSection section : m_sections) {
            if (!section.isPending()) {
                return false;
            }
        }
        return true;
    }
}
