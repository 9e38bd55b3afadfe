package com.solvolio.commonlogos

import androidx.fragment.app.Fragment
import com.lansavio.account.OurAccountManager

/**
 * The resource verification step of sign-in: resources can only be authorised for an account that
 * is signed in with a known e-mail address.
 */
class VerifyResourcesFragment : Fragment() {

    companion object {
        /**
         * True when the signed-in account can't have its resources authorised yet, so startup must
         * go through sign-in again.
         */
        @JvmStatic
        fun needsAuthorizationOrActivation(): Boolean {
            val accountManager = OurAccountManager.getInstance()
            return accountManager.isAuthenticated && accountManager.email.isNullOrEmpty()
        }
    }
}
