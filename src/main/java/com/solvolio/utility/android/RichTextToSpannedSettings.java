package com.solvolio.utility.android;

/**
 * Options for {@link RichText#fromRichTextFragment}; a new instance gives the default rendering.
 */
public final class RichTextToSpannedSettings {
}
