/*
 * Gives access to a document's info, title and clippings. Edits go through a ClippingStateHolder
 * or a clipping id, and saving and stamping the modified time are separate calls.
 */
package com.solvolio.commonlogos.clippings;

import com.solvolio.commonlogos.documents.DocumentInfo;

import java.util.List;

/**
 * A clippings document: a titled list of clippings.
 */
public interface IClippingsDocument
{
	DocumentInfo getDocumentInfo();

	String getTitle();

	void setTitle(String title);

	List<ClippingBase> getClippings();

	ClippingBase getClipping(long clippingId);

	void updateClipping(ClippingStateHolder stateHolder);

	void addClipping(ClippingStateHolder stateHolder);

	void deleteClipping(long clippingId);

	void save();

	void updateLastModified();
}
