package com.solvolio.documents.contracts.readingplan;

/**
 * What callers outside the document layer need of a reading plan.
 */
public interface IReadingPlanDocument
{
	String getReadingPlanId();

	String getReadingPlanTitle();

	String getResourceId();
}
