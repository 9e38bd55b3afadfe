package com.solvolio.commonlogos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

/**
 * Shares something as text through the system share sheet: the data is loaded in the background, then
 * the message with its link (and the subject) is sent with ACTION_SEND.
 */
public abstract class ShareCommonIntentBase
{
	private static final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> s_runner = new QueuedAsyncTaskRunner<>("ShareCommonIntent");

	protected final Context m_context;

	protected ShareCommonIntentBase(Context context)
	{
		m_context = context;
	}

	/**
	 * Loads what the message and links need; called on a background thread.
	 */
	protected abstract void loadDataAsync(WorkState workState);

	protected abstract String getMessage();

	protected abstract String getMessageUrl();

	protected abstract String getMessageFacebookUrl();

	protected abstract String getMessageTwitterUrl();

	protected abstract String generateSubject();

	protected abstract Bundle generateLansavioExtras();

	/**
	 * Loads the data, then shows the share sheet.
	 */
	public void share()
	{
		s_runner.submit(new AsyncWorkUnit<Boolean>()
		{
			@Override
			protected Boolean doInBackground()
			{
				loadDataAsync(getWorkState());
				return !getWorkState().isCancelled();
			}

			@Override
			protected void onPostExecute(Boolean loaded)
			{
				if (Boolean.TRUE.equals(loaded))
				{
					Intent chooser = Intent.createChooser(createIntent(), m_context.getString(R.string.share));
					if (!(m_context instanceof android.app.Activity))
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					m_context.startActivity(chooser);
				}
			}
		});
	}

	/**
	 * The ACTION_SEND intent: the message followed by its link, the subject, the Facebook and Twitter
	 * links and the extras for the app's own share targets.
	 */
	protected Intent createIntent()
	{
		String message = getMessage();
		String url = getMessageUrl();
		String text = url == null || url.isEmpty() ? message : message + "\n" + url;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, generateSubject());
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra("FacebookUrl", getMessageFacebookUrl());
		intent.putExtra("TwitterUrl", getMessageTwitterUrl());
		intent.putExtras(generateLansavioExtras());
		return intent;
	}
}
