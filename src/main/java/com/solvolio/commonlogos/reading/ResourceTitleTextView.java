package com.solvolio.commonlogos.reading;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A resource title that shows the full title when it fits on one line, else the short title.
 */
public class ResourceTitleTextView extends AppCompatTextView {
    private String m_fullTitle;
    private String m_shortTitle;
    private int m_lastWidth = -1;

    public ResourceTitleTextView(Context context) {
        super(context);
    }

    public ResourceTitleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(@Nullable String fullTitle, @Nullable String shortTitle) {
        m_fullTitle = fullTitle;
        m_shortTitle = shortTitle;
    }

    /**
     * Chooses the title for the current width; without force only when the width has changed.
     */
    public void refreshText(boolean force) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (!force && width == m_lastWidth) {
            return;
        }
        m_lastWidth = width;

        String title = m_fullTitle != null ? m_fullTitle : m_shortTitle;
        if (width > 0 && m_fullTitle != null && !TextUtils.isEmpty(m_shortTitle)
                && getPaint().measureText(m_fullTitle) > width) {
            title = m_shortTitle;
        }
        if (!TextUtils.equals(getText(), title)) {
            super.setText(title);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(() -> refreshText(false));
        }
    }
}
