package com.solvolio.workspace.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A set of worksheets (tabs) with the selected one, saved as JSON in the preferences.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Workspace {
    private final String m_id;
    private final String m_title;
    private int m_selectedIndex;
    private final List<Worksheet> m_worksheets;
    private String m_lastAccessed;

    @JsonCreator
    public Workspace(
            @JsonProperty("id") String id,
            @JsonProperty("title") String title,
            @JsonProperty("selectedIndex") int selectedIndex,
            @JsonProperty("worksheets") List<Worksheet> worksheets,
            @JsonProperty("lastAccessed") String lastAccessed) {
        m_id = id;
        m_title = title != null ? title : "";
        m_selectedIndex = selectedIndex;
        m_worksheets = worksheets != null ? new ArrayList<>(worksheets) : new ArrayList<Worksheet>();
        m_lastAccessed = lastAccessed;
    }

    @JsonProperty("id")
    public String getId() {
        return m_id;
    }

    @JsonProperty("title")
    public String getTitle() {
        return m_title;
    }

    @JsonProperty("selectedIndex")
    public int getSelectedIndex() {
        return m_selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        m_selectedIndex = selectedIndex;
    }

    @JsonProperty("worksheets")
    public List<Worksheet> getWorksheets() {
        return m_worksheets;
    }

    /**
     * ISO 8601 UTC time of the last access, or null if never recorded.
     */
    @JsonProperty("lastAccessed")
    public String getLastAccessed() {
        return m_lastAccessed;
    }

    /**
     * Records now as the last access.
     */
    public void setLastAccessed() {
        m_lastAccessed = DateUtility.INSTANCE.toIso8601(new Date(), false);
    }

    /**
     * Brings a workspace saved without an access time up to date; true if it changed and should be
     * saved again.
     */
    public boolean upgradeIfNecessary() {
        if (m_lastAccessed != null) {
            return false;
        }
        setLastAccessed();
        return true;
    }
}
