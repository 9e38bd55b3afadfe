package com.solvolio.commonlogos.app

import com.solvolio.utility.ParametersDictionary

/**
 * Receives the settings of the item chosen in the library.
 */
interface ILibrarySelectionHandler {
    fun handleSelection(selection: ParametersDictionary)
}
