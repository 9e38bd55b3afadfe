package com.solvolio.commonlogos

/**
 * The account pages: terms and conditions and the privacy policy, under the web app URL.
 */
class AccountManagerSettings {
    val termsAndConditionsUrl: String
        get() = LogosBaseUri.getBaseUri().webAppUrl + "/terms"

    val privacyPolicyUrl: String
        get() = LogosBaseUri.getBaseUri().webAppUrl + "/privacy"
}
