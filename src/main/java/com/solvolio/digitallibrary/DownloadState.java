package com.solvolio.digitallibrary;

import java.util.EnumSet;

/**
 * Where a catalog resource is: stored in the Records table by name.
 */
public enum DownloadState
{
	REMOTE,
	LOCAL,
	DOWNLOADING,
	NEW_VERSION_AVAILABLE;

	/**
	 * True when a copy of the resource is on the device (possibly an older version).
	 */
	public boolean isLocal()
	{
		return this == LOCAL || this == NEW_VERSION_AVAILABLE;
	}

	public static EnumSet<DownloadState> getLocalSet()
	{
		return EnumSet.of(LOCAL, NEW_VERSION_AVAILABLE);
	}

	public static EnumSet<DownloadState> getDownloadingSet()
	{
		return EnumSet.of(DOWNLOADING);
	}
}
