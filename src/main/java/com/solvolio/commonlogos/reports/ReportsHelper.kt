package com.solvolio.commonlogos.reports

import android.content.Context
import androidx.annotation.DrawableRes
import com.lansavio.libraryreportsapi.v1.models.ApplicationFamily
import com.lansavio.libraryreportsapi.v1.models.ReportIconKind
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility

object ReportsHelper {
    /**
     * The application context is read once, when the object is first used.
     */
    private val context: Context = ApplicationUtility.getApplicationContext()

    /**
     * Thie method gets the icon drawable that corresponds to the kind of suggestion that is being
     * presented to the user.
     *
     * @param kind The [ReportIconKind] that the icon with be returned for.
     * @return The resource id of the drawable that corresponds to the [ReportIconKind].
     */
    @DrawableRes
    fun getSuggestionKindIcon(kind: ReportIconKind?): Int =
        kind?.let {
            // A kind value "Abc" looks up drawable/ic_autocomplete_abc. getIdentifier returns 0
            // when no such drawable exists, so an unmatched kind gives 0. Only a null kind falls
            // back to empty_drawable.
            context.resources.getIdentifier(
                // The "drawable" resource is named `ic_autocomplete_<kind>`.
                "drawable/ic_autocomplete_${kind.value.lowercase()}",
                null,
                context.packageName,
            )
        } ?: R.drawable.empty_drawable

    /**
     * Returns the library reports application family for the application. This maps the Verbum
     * application to [ApplicationFamily.VERBUM] and any other application to
     * [ApplicationFamily.LOGOS].
     *
     * @return [ApplicationFamily] representing the current Logos application.
     */
    fun getApplicationFamily() =
        CommonLogosServices.getProductConfiguration().productName.let { productName ->
            if (productName == "Verbum") {
                // Only an exact, case-sensitive "Verbum" product name selects this family.
                ApplicationFamily.VERBUM
            } else {
                ApplicationFamily.LOGOS
            }
        }
}
