/*
 * Sends one typo report to the resource web service. It combines the resource details held by the
 * dialog listener with the corrected text and description captured at click time.
 */
package com.solvolio.commonlogos.resourcedisplay;

import com.solvolio.commonlogos.OurUserManager;
import com.solvolio.digitallibrary.web.ResourceServicesSoapClient;

class ReportTypoRunnable implements Runnable {
    final ReportTypoShowListener outer;
    final String correctedText;
    final String description;

    ReportTypoRunnable(final ReportTypoShowListener outer, final String correctedText, final String description) {
        this.outer = outer;
        this.correctedText = correctedText;
        this.description = description;
    }

    @Override
    public void run() {
        String email = OurUserManager.getInstance().getUserEmail();
        // When no user email is available, an empty string is sent instead.
        if (email == null) email = "";
        ResourceServicesSoapClient client = new ResourceServicesSoapClient();
        client.tryReportTypo(this.outer.resourceId, this.outer.resourceVersion, this.outer.position, this.outer.originalText, this.correctedText, this.description, email);
        // A client is created for each report and closed once the call returns.
        client.close();
    }
}
