package com.solvolio.commonlogos;

import android.util.Log;

import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.utility.android.OurAsyncTask;

/**
 * The work done in the background once the user is in the app: the licences are brought up to date
 * (always when forceLicenseUpdate), the synced items are synced, and then the downloads that were
 * under way are restarted.
 */
final class StartupTask extends OurAsyncTask<Void, Void, Void>
{
	private final boolean m_forceLicenseUpdate;

	public StartupTask(boolean forceLicenseUpdate)
	{
		m_forceLicenseUpdate = forceLicenseUpdate;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		LicenseManager.getInstance().updateLicensesData(m_forceLicenseUpdate);
		CommonLogosServices.getSyncManager().syncNow();
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		OurAsyncTask.execute(new RestartDownloadingResourceTasks(() -> Log.d("StartupTask", "Interrupted downloads restarted")));
	}
}
