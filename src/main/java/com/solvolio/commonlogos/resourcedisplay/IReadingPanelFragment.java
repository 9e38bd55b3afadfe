package com.solvolio.commonlogos.resourcedisplay;

import com.solvolio.commonlogos.reading.ReadingPanelKind;

/**
 * A panel shown inside a reading fragment.
 */
public interface IReadingPanelFragment {
    ReadingPanelKind getReadingPanelKind();
}
