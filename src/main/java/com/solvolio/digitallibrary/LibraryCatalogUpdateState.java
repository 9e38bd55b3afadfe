package com.solvolio.digitallibrary;

/**
 * The stages of a library catalog update, as told to LibraryCatalogUpdateListener.
 */
public enum LibraryCatalogUpdateState
{
	UPDATE_STARTING,
	UPDATE_PROGRESSING,
	UPDATE_SUCCEEDED,
	UPDATE_CANCELLED,
	UPDATE_FAILED
}
