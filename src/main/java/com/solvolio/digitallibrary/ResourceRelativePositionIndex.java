package com.solvolio.digitallibrary;

import com.solvolio.utility.WorkState;

/**
 * Maps relative positions in a resource (0 at its start, 1 at its end) to positions and section
 * titles.
 */
public interface ResourceRelativePositionIndex {
    ResourcePosition getPosition(float relativePosition, WorkState state);

    String getRelativePositionTitle(float relativePosition);
}
