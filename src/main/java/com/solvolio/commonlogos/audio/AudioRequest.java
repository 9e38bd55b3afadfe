/*
 * Parcelable base for playback requests; the only shared field is whether play is forced.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcelable;

public abstract class AudioRequest implements Parcelable {
    public abstract boolean getForcePlay();
}
