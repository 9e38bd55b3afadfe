/*
 * Pairs a saved name with a way to rebuild items; tryLoad compares getName with the saved name and
 * calls load on the first match.
 */
package com.solvolio.commonlogos.reading;

import com.solvolio.utility.ParametersDictionary;

/**
 * Reloads the history items saved under one name.
 */
public abstract class ReadingPanelHistoryItemLoader {
    private final String m_name;

    protected ReadingPanelHistoryItemLoader(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public abstract ReadingPanelHistoryItem load(ParametersDictionary params);
}
