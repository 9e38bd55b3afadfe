package com.solvolio.commonlogos.resourcedisplay;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.solvolio.commonlogos.R;

/**
 * Asks the user for the correction of a typo found in a resource and sends the report to the
 * library's resource services.
 */
public final class ReportTypoManager {
    /**
     * Shows the report dialog for the original text at the position (saved as a string) of the
     * resource's version, the corrected text filled in with the original for editing.
     */
    public void reportTypo(Activity activity, String originalText, String position, String resourceId, String resourceVersion) {
        if (activity == null || activity.isFinishing())
            return;

        EditText correctedTextView = new EditText(activity);
        correctedTextView.setHint(R.string.report_typo_corrected_text);
        correctedTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        correctedTextView.setText(originalText);

        EditText descriptionView = new EditText(activity);
        descriptionView.setHint(R.string.report_typo_description);
        descriptionView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.report_typo_padding);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(correctedTextView);
        layout.addView(descriptionView);

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.report_typo)
                .setView(layout)
                .setPositiveButton(R.string.report_typo_send, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.setOnShowListener(new ReportTypoShowListener(alertDialog, correctedTextView, descriptionView, activity, resourceId, resourceVersion, position, originalText));
        alertDialog.show();
    }
}
