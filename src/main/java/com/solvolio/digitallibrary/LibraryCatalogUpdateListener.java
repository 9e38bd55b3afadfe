package com.solvolio.digitallibrary;

import java.util.List;

/**
 * Told of library catalog updates and of changed records; called on a background thread.
 */
public interface LibraryCatalogUpdateListener
{
	void onLibraryCatalogUpdated(LibraryCatalogUpdateState kind, LibraryCatalogUpdateProgress progress);

	void onResourceInfoUpdated(List<String> resourceIds);
}
