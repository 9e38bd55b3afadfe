/*
 * Declares what drives the scan result screen: the progress bar, the passage list adapter and its
 * count, the scanned photo and its height, the list mode, and moving to another screen.
 */
package com.solvolio.referencescanner.viewinterface;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter;
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter;

/**
 * The scan result screen (photo and found passages) as its presenter sees it.
 */
public interface IReferenceScannerResultView
{
	Context getContext();

	void progressBarVisible(boolean visible);

	/**
	 * Accepts null, so an implementation has to cope with having no adapter.
	 */
	void setAdapter(@Nullable PassageListAdapter adapter);

	void setPassagesCount(int numReferences);

	void setImage(Bitmap bitmap);

	float getImageHeight();

	void goToScreen(int worksheetIndex, String settings);

	void setListMode(PassageListPresenter.PassageListMode mode);
}
