/*
 * Base class for panes nested in a ReadingFragment. It gives subclasses access to the parent's
 * reading action bar for title, subtitle and edit-text listener, plus hooks for options-menu setup
 * and orientation changes. While its view exists it listens on the local broadcast manager for
 * forwarded activity results. Results whose caller id matches the parent's worksheet section id go
 * to onActivityResult. Registration happens in onCreateView and removal in onDestroyView.
 */
package com.solvolio.commonlogos.reading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener;
import com.solvolio.commonlogos.reading.actionbar.ReadingActionBar;
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment;
import com.solvolio.datatypes.IBibleReference;

public abstract class ReadingPanelFragment extends Fragment implements IReadingPanelFragment {
    /**
     * Fetched in onCreate, so it is null before then.
     */
    protected SettingsModel m_settingsModel;
    private BroadcastReceiver m_receiver;
    /**
     * Orientation recorded when the view is created and compared with each new configuration to
     * detect a rotation.
     */
    private int m_orientation;

    private static String TAG = "ReadingPanelFragment";

    /**
     * Empty hook, called again every time view state is restored.
     */
    protected void onCreatePaneOptionsMenu() {
    }

    /**
     * No reference by default; subclasses return one to offer a navigation target.
     */
    public IBibleReference getReferenceForNavigation() {
        return null;
    }

    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getChildFragmentManager();
        // Needs the fragment to be attached, because getActivity() is dereferenced here.
        m_settingsModel = LogosServices.getSettingsModel(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Baseline for onConfigurationChanged, read again each time the view is recreated.
        m_orientation = getResources().getConfiguration().orientation;

        // An intent filter that lists a data scheme only matches intents carrying a data URI with
        // that scheme. A broadcast with the right action but no data is not delivered.
        IntentFilter filter = new IntentFilter("MainActivity.ACTION_ACTIVITY_RESULT");
        filter.addDataScheme("logosres");

        m_receiver = createBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(m_receiver, filter);

        return null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        onCreatePaneOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After unregistering, m_receiver is nulled so that onReceive ignores any broadcast
        // already being dispatched.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(m_receiver);
        m_receiver = null;
    }

    // Event handling

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);

        // Other configuration changes leave m_orientation unchanged and do not call the hook. For
        // example, a change from 1 to 2 updates it to 2 and fires onOrientationChanged once.
        if (newConfig.orientation != m_orientation) {
            Log.d(TAG, "Screen rotation from " + m_orientation + " to " + newConfig.orientation);
            m_orientation = newConfig.orientation;
            onOrientationChanged();
        };
    }

    protected void onOrientationChanged() {

    }

    /**
     * The cast assumes the parent is a ReadingFragment; any other parent type throws
     * ClassCastException. The action-bar helpers below all go through this.
     */
    public ReadingFragment getParent() {
        return (ReadingFragment)getParentFragment();
    }

    protected ReadingActionBar getPaneActionBar() {
        return getParent().getReadingActionBar();
    }

    /**
     * The short title is passed as null.
     */
    protected void setTitle(@NonNull String title) {
        setTitle(title, null);
    }

    protected void setTitle(@NonNull String fullTitle, String shortTitle) {
        getParent().getReadingActionBar().setTitle(fullTitle, shortTitle);
    }

    protected void setSubtitle(@Nullable String text) {
        getParent().getReadingActionBar().setSubtitle(text);
    }

    public String getSubtitle() {
        return getParent().getReadingActionBar().getSubtitle();
    }
    
    protected void setPaneActionBarEditTextListener(IReadingActionBarEditTextListener listener) {
        getParent().getReadingActionBar().setActionBarEditTextListener(listener);
    }

    // Private methods

    private BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (m_receiver == null)
                    return;

                if ("MainActivity.ACTION_ACTIVITY_RESULT".equals(intent.getAction())) {
                    // Only results addressed to this pane's worksheet section are handled. Missing
                    // request or result codes default to 0.
                    if (getParent().getWorksheetSectionId().equals(intent.getStringExtra("CallerId")))
                        onActivityResult(intent.getIntExtra("RequestCode", 0), intent.getIntExtra("ResultCode", 0), intent);
                }
            }
        };
    }

    /**
     * Returns itself to satisfy IReadingPanelFragment.
     */
    public Fragment getFragment() {
        return this;
    }
}
