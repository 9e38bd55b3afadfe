/*
 * Entry activity that runs any pending library upgrades behind a progress dialog, then routes to
 * the next screen. moveToNextActivity picks one of four routes: hand off to an existing task,
 * report missing storage, go to sign-in, or start the app proper. Each route except storage
 * failure calls requestNavigation, which turns the launching intent into a pending navigation on
 * the app model. The sign-in route waits for the Firebase dynamic link callback before starting
 * the next activity.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.firebase.FirebaseDynamicLinkManager;
import com.solvolio.commonlogos.licensing.LogosBasicUnlockedActivity;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.EnvironmentUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.workspace.model.WorkspaceManager;
import com.solvolio.workspace.model.WorkspaceResetKind;

import kotlin.Unit;

/**
 * Entry activity that upgrades the library if needed, routes to the next activity and handles navigation links.
 */
public abstract class StartupActivity extends Activity
{
	/**
	 * Pending verse-of-the-day lookup; cleared when that lookup completes, but only if it is still
	 * the current task.
	 */
	private OurAsyncTask<Void, Void, Uri> m_urlProcessingTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d("StartupActivity", "postOnCreate");
		final LibraryCatalog catalog = CommonLogosServices.getLibraryCatalog();

		// moveToNextActivity runs only after the upgrade task's onPostExecute, so no screen starts
		// while the upgrade is in progress.
		if (catalog.needsUpgrade())
		{
			// Show upgrade UI
			OurAsyncTask.execute(new OurAsyncTask<Void, Integer, Void>()
			{
				private ProgressDialog m_dialog;

				@Override
				protected void onPreExecute()
				{
					m_dialog = new ProgressDialog(StartupActivity.this);
					m_dialog.setTitle(R.string.upgrading_library_title);
					final String upgradeMessage = getString(R.string.upgrading_library_message);
					m_dialog.setMessage(upgradeMessage);
					m_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// The dialog maximum matches the 10000 passed to runUpgrades, so published
					// progress values map directly onto the bar.
					m_dialog.setMax(10000);
					m_dialog.show();
					// A null number format hides the numeric counter and leaves only the bar.
					m_dialog.setProgressNumberFormat(null);
				}

				@Override
				protected Void doInBackground(Void... params)
				{
					final RunnableOfT<Integer> progressTracker = new RunnableOfT<Integer>()
					{
						@Override
						public void run(Integer progress)
						{
							publishProgress(progress);
						}
					};

					catalog.runUpgrades(progressTracker, 10000);
					return null;
				}

				@Override
				protected void onProgressUpdate(Integer... values)
				{
					m_dialog.setProgress(values[0]);
				}

				@Override
				protected void onPostExecute(Void result)
				{
					m_dialog.dismiss();
					moveToNextActivity();
				}
			});
		}
		else
		{
			moveToNextActivity();
		}
	}

	private void moveToNextActivity()
	{
		boolean finishActivity = false;

		int activeRunningAppActivityCount = ((OurApp)getApplication()).getAliveActivityCount();
		// When other activities of the app are alive, the pending navigation is handed to
		// TaskActivationActivity instead of starting a new flow.
		if (activeRunningAppActivityCount > 0)
		{
			requestNavigation();

			Log.d("StartupActivity", "Starting TaskActivationActivity");
			Intent intent = new Intent(this, TaskActivationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finishActivity = true;
		}
		else if (!EnvironmentUtility.hasWritableExternalStorage())
		{
			Log.d("StartupActivity", "No SD card");
			Intent intent = new Intent(this, InitializationFailedActivity.class);
			intent.putExtra("error", R.string.initialization_no_sdcard);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finishActivity = true;
		}
		else if (!LogosServices.getInitializationManager(ApplicationUtility.getApplicationContext()).hasInitialized() ||
				!OurAccountManager.getInstance().isAuthenticated() ||
				VerifyResourcesFragment.needsAuthorizationOrActivation())
		{
			// Check Firebase Dynamic Links before prompting for sign-in; the callback finishes this activity.
			Log.d("StartupActivity", "Not logged in");

			// This branch leaves finishActivity false because the callback itself finishes the
			// activity once the dynamic link has been checked.
			FirebaseDynamicLinkManager.INSTANCE.initialize(this, getIntent(), isEmail ->
			{
				Log.d("StartupActivity", "Called back by FirebaseDynamicLinkManager");

				requestNavigation();

				Class<?> nextActivity = CommonLogosServices.getProductConfiguration().showNewSignInIntro() ?
					IntroSignInActivity.class :
					SignInActivity.class;
				Log.d("StartupActivity", "Starting " + nextActivity.getName());
				Intent intent = new Intent(this, nextActivity);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				return Unit.INSTANCE;
			});
		}
		else
		{
			requestNavigation();
			// Library updating and the StartupTask both start before the next screen is chosen.
			CommonLogosServices.getLibraryCatalog().startUpdatingLibrary();
			OurAsyncTask.execute(new StartupTask(false));

			Intent intent;
			if (RequestSignalsPermissionActivity.shouldShowAtStartup())
			{
				Log.d("StartupActivity", "Skipping sign in, starting RequestSignalsPermissionActivity");
				intent = RequestSignalsPermissionActivity.newIntent(this);
			}
			else if (LogosBasicUnlockedActivity.shouldShow())
			{
				Log.d("StartupActivity", "Skipping sign in, starting LogosBasicUnlockedActivity");
				intent = LogosBasicUnlockedActivity.newIntent(this, true);
			}
			else
			{
				Log.d("StartupActivity", "Skipping sign in, starting MainActivity");
				intent = MainActivity.newIntent(this);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finishActivity = true;
		}

		// Covers the routes that start their next activity synchronously.
		if (finishActivity)
		{
			finish();
		}
	}

	private void requestNavigation()
	{
		final AppModel appModel = CommonLogosServices.getAppModel();

		Intent intent = getIntent();
		// Shared content is passed on as the whole intent; any other intent is reduced to a URI.
		if (Intent.ACTION_SEND.equals(intent.getAction()))
		{
			Log.d("StartupActivity", "Requesting app navigation with intent: " + intent);
			appModel.requestNavigation(intent);
		}
		else
		{
			Uri originalUri = intent.getData();
			if (originalUri == null)
			{
				// Also check for a URI passed as an extra
				String notificationUri = intent.getStringExtra("logosUri");
				if (!StringUtility.isNullOrEmpty(notificationUri))
				{
					Log.d("StartupActivity", "Found navigation request via logosUri extra");
					originalUri = Uri.parse(notificationUri);
				}

				// The intent data and then the logosUri extra take precedence; the dynamic link is
				// used only when both are missing.
				Uri dynamicLink = FirebaseDynamicLinkManager.INSTANCE.getDeepLink();
				if (originalUri == null && dynamicLink != null)
				{
					Log.d("StartupActivity", "Found navigation request via Firebase dynamic link");
					originalUri = dynamicLink;
				}
			}

			Uri logosUri = null;
			if (originalUri != null)
				logosUri = CommonUrlUtility.convertToLogosUri(originalUri);
			// When conversion to a Logos URI fails, the original URI is tried as a
			// verse-of-the-day Bible link, then as a workspace reset link.
			if (logosUri != null)
			{
				Log.d("StartupActivity", "Requesting app navigation with uri: " + logosUri + "; (from " + originalUri + ")");
				appModel.requestNavigation(logosUri);
			}
			else if (originalUri != null)
			{
				final String votdAssetID = CommonUrlUtility.findVotdAssetIDFromBibleLinkUri(originalUri);
				if (votdAssetID != null)
				{
					final Uri sourceUri = originalUri;
					// Resolve the verse of the day asset in the background, then navigate
					m_urlProcessingTask = OurAsyncTask.execute(new OurAsyncTask<Void, Void, Uri>()
					{
						@Override
						protected Uri doInBackground(Void... params)
						{
							return CommonUrlUtility.createLogosUriFromVotdAssetID(votdAssetID);
						}

						@Override
						protected void onPostExecute(Uri result)
						{
							// Clears the field only if no newer lookup has replaced it.
							if (m_urlProcessingTask == this)
								m_urlProcessingTask = null;
							if (result != null)
							{
								Log.d("StartupActivity", "Requesting app navigation with uri: " + result + "; (from " + sourceUri + ")");
								appModel.requestNavigation(result);
								// The URI arrives after the other routes have already run, so it
								// is both requested and performed right away with this activity.
								appModel.performRequestedNavigation(StartupActivity.this);
							}
						}
					});
				}
				else
				{
					WorkspaceResetKind resetKind = CommonUrlUtility.resetWorkspaceFromLogosLinkUri(originalUri);
					if (resetKind != null)
					{
						// A reset link only resets the workspace; it adds no navigation request.
						WorkspaceManager.INSTANCE.resetWorkspace(resetKind);
					}
				}
			}
		}
	}
}
