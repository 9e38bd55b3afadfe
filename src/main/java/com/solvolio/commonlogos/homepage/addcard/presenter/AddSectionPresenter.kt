package com.solvolio.commonlogos.homepage.addcard.presenter

import android.content.Context
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.homepage.addcard.model.IAddSectionRow
import kotlinx.coroutines.launch

/**
 * Applies the chosen section rows and saves the homepage state.
 */
class AddSectionPresenter(val context: Context) : CoroutineScopeBase() {
    fun add(toAdd: List<IAddSectionRow>) {
        launch(defaultErrorHandler) {
            addSectionRows(toAdd)
        }
    }
}
