/*
 * Homepage section kinds, each deciding through canShow whether it may appear at all.
 */
package com.solvolio.commonlogos.homepage.domain

import com.lansavio.account.OurAccountManager

enum class HomepageSectionKind {
    DASHBOARD {
        // The dashboard is only shown to signed-in users
        override fun canShow(): Boolean = OurAccountManager.getInstance().isAuthenticated
    },
    EXPLORE {
        override fun canShow(): Boolean = true
    },
    FEATURED {
        override fun canShow(): Boolean = true
    };

    abstract fun canShow(): Boolean
}
