package com.solvolio.utility.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class for a view model that builds and owns the view of part of a screen. Its owner calls
 * the lifecycle methods in fragment order: onContextAttach, onCreate, onCreateView, and later
 * onDestroyView and close.
 */
public abstract class StandardViewModel {
    private Context m_context;
    private LayoutInflater m_layoutInflater;
    private View m_view;
    private boolean m_closed;

    public final void onContextAttach(Context context) {
        verifyNotClosed();
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        m_context = context;
        onContextAttachCore(context);
    }

    public final void onCreate(Bundle savedInstanceState) {
        verifyNotClosed();
        if (m_context == null) {
            throw new IllegalStateException("onContextAttach must be called before onCreate");
        }
    }

    /**
     * Builds the view; the subclass calls {@link #setView} from onCreateViewCore.
     * @return the view
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        verifyNotClosed();
        m_layoutInflater = inflater;
        onCreateViewCore(inflater, container, savedInstanceState);
        return m_view;
    }

    /**
     * Lets the subclass release its views, then removes the view from its parent.
     */
    public final void onDestroyView() {
        verifyNotClosed();
        if (m_view != null) {
            onDestroyViewCore();
            if (m_view.getParent() instanceof ViewGroup) {
                ((ViewGroup) m_view.getParent()).removeView(m_view);
            }
            m_view = null;
        }
    }

    /**
     * Destroys the view if there is one and closes the view model; most members throw afterwards.
     */
    public void close() {
        verifyNotClosed();
        onDestroyView();
        m_closed = true;
    }

    public final boolean isClosed() {
        return m_closed;
    }

    public final Context getContext() {
        return m_context;
    }

    public final LayoutInflater getLayoutInflater() {
        return m_layoutInflater;
    }

    public final View getView() {
        return m_view;
    }

    protected abstract void onContextAttachCore(Context context);

    protected abstract void onCreateViewCore(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onDestroyViewCore();

    /**
     * Inflates the layout and adds it to the container as this view model's view.
     */
    protected final void setView(int layoutId, ViewGroup container) {
        verifyNotClosed();
        m_view = m_layoutInflater.inflate(layoutId, container, false);
        container.addView(m_view);
    }

    protected final void verifyNotClosed() {
        if (m_closed) {
            throw new IllegalStateException("The view model is closed");
        }
    }
}
