package com.solvolio.commonlogos.documents;

/**
 * What the document manager knows of one document: its id, title, kind, sharing group and the document itself.
 */
public interface IDocumentInfo
{
	String getDocumentId();

	String getTitle();

	DocumentKind getDocumentKind();

	String getGroupId();

	Document getDocument();
}
