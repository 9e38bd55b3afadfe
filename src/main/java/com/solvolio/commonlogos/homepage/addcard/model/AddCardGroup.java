package com.solvolio.commonlogos.homepage.addcard.model;

/**
 * The rows an add-card dialog offers: a top list and an optional bottom list.
 */
public abstract class AddCardGroup {
	public abstract AddCardListInfo getTopListInfo();

	public abstract AddCardListInfo getBottomListInfo();
}
