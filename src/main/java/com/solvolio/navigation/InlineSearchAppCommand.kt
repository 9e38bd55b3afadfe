/*
 * Carries an inline search within a resource: the query, a reference range title, a resource id, a
 * position and a reference. It stores these in a parameter dictionary and turns them into a
 * ResourcePanelNavigationRequest. canExecuteCore returns false and executeCore is empty, so the
 * data is used through toNavigationRequest.
 */
package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

class InlineSearchAppCommand(): AppCommand("Resource")
{
    /**
     * Passes the settings to load at construction, so the fields are filled from the dictionary.
     */
    constructor(settings: ParametersDictionary) : this()
    {
        load(settings)
    }

    override fun loadCore(parameters: ParametersDictionary)
    {
        inlineSearchQuery = parameters["InlineSearchQuery"]
        // The dictionary key differs from the field name, so loadCore and saveCore must keep using
        // the same key.
        inlineSearchReferenceRangeTitle = parameters["ReferenceRangeTitle"]
        resourceId = parameters["Id"]
        position = parameters["Position"]
        reference = parameters["Reference"]
    }

    override fun saveCore(parameters: ParametersDictionary)
    {
        parameters["InlineSearchQuery"] = inlineSearchQuery
        parameters["ReferenceRangeTitle"] = inlineSearchReferenceRangeTitle
        parameters["Id"] = resourceId
        parameters["Position"] = position
        parameters["Reference"] = reference
    }

    override fun canExecuteCore(): Boolean
    {
        return false
    }

    override fun executeCore()
    {
    }

    private var inlineSearchQuery: String? = null
    private var inlineSearchReferenceRangeTitle: String? = null
    private var resourceId: String? = null
    private var position: String? = null
    private var reference: String? = null

    /**
     * Opens the resource from resourceId. Position and reference are applied only when non-null,
     * which leaves the request's own defaults in place otherwise. Query and range title are copied
     * even when null.
     */
    fun toNavigationRequest(): ResourcePanelNavigationRequest {
        val navigationRequest = ResourcePanelNavigationRequest()
        navigationRequest.resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceId)
        position?.let { navigationRequest.savedPosition = it }
        reference?.let { navigationRequest.reference = dataTypeManager.tryLoadReference(it) }
        navigationRequest.inlineSearchQuery = inlineSearchQuery
        navigationRequest.inlineSearchReferenceRangeTitle = inlineSearchReferenceRangeTitle
        return navigationRequest
    }

    companion object {
        /**
         * Created once per class with the application context and shared by every instance.
         */
        private val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
    }
}
