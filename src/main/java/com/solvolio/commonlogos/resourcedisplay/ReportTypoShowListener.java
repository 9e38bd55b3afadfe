/*
 * Wires the positive button of a typo-report dialog once the dialog is shown. It holds the dialog,
 * its two input fields and the resource details that ReportTypoRunnable later reads back through
 * its outer reference. A valid click starts the report on a new thread, confirms with a toast and
 * closes the dialog.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solvolio.commonlogos.R;

final class ReportTypoShowListener implements DialogInterface.OnShowListener {
    final AlertDialog alertDialog;
    final EditText correctedTextView;
    final EditText descriptionView;
    final Context context;
    final String resourceId;
    final String resourceVersion;
    final String position;
    final String originalText;

    ReportTypoShowListener(final AlertDialog alertDialog, final EditText correctedTextView, final EditText descriptionView, final Context context, final String resourceId, final String resourceVersion, final String position, final String originalText) {
        this.alertDialog = alertDialog;
        this.correctedTextView = correctedTextView;
        this.descriptionView = descriptionView;
        this.context = context;
        this.resourceId = resourceId;
        this.resourceVersion = resourceVersion;
        this.position = position;
        this.originalText = originalText;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // -1 is DialogInterface.BUTTON_POSITIVE. Setting its click listener here replaces the
        // dialog's default handler, so the dialog stays open when validation fails.
        Button button = this.alertDialog.getButton(-1);
        button.setOnClickListener(v -> {
            String correctedText = this.correctedTextView.getText().toString().trim();
            // Whitespace-only input counts as empty. The field shows an error and the dialog stays
            // open for correction.
            if (correctedText.isEmpty()) {
                this.correctedTextView.setError(this.context.getString(R.string.report_typo_corrected_text_required));
                return;
            }
            // The report runs on its own thread; the toast and dismissal follow immediately
            // without waiting for the request to finish.
            new Thread(new ReportTypoRunnable(this, correctedText, this.descriptionView.getText().toString().trim())).start();
            Toast.makeText(this.context, R.string.report_typo_sent, Toast.LENGTH_SHORT).show();
            this.alertDialog.dismiss();
        });
    }
}
