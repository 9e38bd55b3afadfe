/*
 * Adds a clear button to an autocomplete field. The button is the end compound drawable, set
 * whenever the field has text and the button is allowed. A text watcher re-checks this after every
 * edit, so clearing the text also removes the button. onTouchEvent treats a touch as a tap on the
 * button only while that drawable is in place and the touch lands within its width plus the
 * drawable padding on the end side.
 */
package com.solvolio.utility.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

/**
 * An AutoCompleteTextView with a clear button at its end, shown while it has text, that empties
 * the text when tapped.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private Drawable m_clearDrawable;
    /**
     * The caller's permission for the button; it is shown only while this is true and the field
     * has text.
     */
    private boolean m_clearButtonVisible = true;

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        initialize();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Allows or disallows the clear button; when allowed it shows only while there is text.
     */
    public void setClearButtonVisible(boolean visible) {
        m_clearButtonVisible = visible;
        updateClearButton();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event of a touch in the button area is consumed, so the field's own touch handling
        // never sees it. The text is cleared only on ACTION_UP, and focus is requested so typing
        // can resume.
        if (isEnabled() && isClearButtonShown() && isInClearButton(event.getX())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                requestFocus();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void initialize() {
        m_clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        if (m_clearDrawable != null) {
            // Sized to the text, so the button does not make the field taller.
            int size = Math.max(1, Math.round(getTextSize() * 1.5f));
            m_clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Text can already be set by the superclass constructor before the watcher exists, so the
        // button is synced once here.
        updateClearButton();
    }

    private boolean isClearButtonShown() {
        // Index 2 of the relative compound drawables is the end slot; comparing by identity tells
        // whether updateClearButton has placed the button there.
        return m_clearDrawable != null && getCompoundDrawablesRelative()[2] == m_clearDrawable;
    }

    private boolean isInClearButton(float x) {
        int buttonWidth = m_clearDrawable.getBounds().width() + getCompoundDrawablePadding();
        // In a right-to-left layout the end drawable sits at the left edge, so the hit area is
        // measured from the left padding.
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return x <= getPaddingLeft() + buttonWidth;
        }
        return x >= getWidth() - getPaddingRight() - buttonWidth;
    }

    private void updateClearButton() {
        if (m_clearDrawable == null) {
            return;
        }
        boolean show = m_clearButtonVisible && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = show ? m_clearDrawable : null;
        // Drawables are re-set only when the button toggles, and the start, top and bottom
        // drawables are kept as they were.
        if (drawables[2] != end) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], end, drawables[3]);
        }
    }
}
