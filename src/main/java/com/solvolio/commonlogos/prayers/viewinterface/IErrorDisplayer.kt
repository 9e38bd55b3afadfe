/*
 * A view that can show a generic error, with no details passed.
 */
package com.solvolio.commonlogos.prayers.viewinterface

interface IErrorDisplayer {
    fun showError()
}
