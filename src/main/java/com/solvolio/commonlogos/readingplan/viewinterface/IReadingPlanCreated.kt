/*
 * Callback reporting a newly created reading plan's id, title and resource.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

interface IReadingPlanCreated {
    fun readingPlanCreated(readingPlanId: String, readingPlanTitle: String, resourceId: String)
}
