package com.solvolio.commonlogos.homepage.addcard.model;

/**
 * A row of an add-card dialog: its title, and what choosing it does.
 */
public interface IAddCardRow {
	String getTitle();

	void action();
}
