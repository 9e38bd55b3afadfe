package com.solvolio.digitallibrary;

/**
 * Why a resource is being downloaded; kept with a downloading record.
 */
public enum DownloadReason
{
	USER,
	USER_WIFI_ONLY,
	AUTO
}
