/*
 * Callback contract that receives the id of a selected resource.
 */
package com.solvolio.commonlogos.library.resources.viewinterface

interface IResourceSelectedListener {
    fun resourceSelected(resourceId: String)
}
