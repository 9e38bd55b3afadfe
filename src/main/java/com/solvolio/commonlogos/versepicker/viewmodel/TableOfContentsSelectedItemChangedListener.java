package com.solvolio.commonlogos.versepicker.viewmodel;

/**
 * Told when the table of contents moves to another entry: the title of the new entry and of the one left.
 */
public interface TableOfContentsSelectedItemChangedListener
{
	void tableOfContentsSelectedItemUpdated(String newSelectedItemTitle, String lastSelectedItemTitle);
}
