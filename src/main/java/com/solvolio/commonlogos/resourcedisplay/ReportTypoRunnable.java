package com.solvolio.commonlogos.resourcedisplay;

import com.solvolio.commonlogos.OurUserManager;
import com.solvolio.digitallibrary.web.ResourceServicesSoapClient;

/**
 * Sends a typo report for the dialog's resource id, version, position and original text, with the
 * user's correction and description. A missing user email is sent as an empty string.
 */
class ReportTypoRunnable implements Runnable {
    final ReportTypoDialog$1$1 outer;
    final String correctedText;
    final String description;

    ReportTypoRunnable(final ReportTypoDialog$1$1 outer, final String correctedText, final String description) {
        this.outer = outer;
        this.correctedText = correctedText;
        this.description = description;
    }

    @Override
    public void run() {
        String email = OurUserManager.getInstance().getUserEmail();
        if (email == null) email = "";
        ResourceServicesSoapClient client = new ResourceServicesSoapClient();
        client.tryReportTypo(this.outer.this$0.resourceId, this.outer.this$0.resourceVersion, this.outer.this$0.position, this.outer.this$0.originalText, this.correctedText, this.description, email);
        // Closed after the single report call.
        client.close();
    }
}
