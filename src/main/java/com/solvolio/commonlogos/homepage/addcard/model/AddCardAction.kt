package com.solvolio.commonlogos.homepage.addcard.model

/**
 * A row that runs [action] when chosen.
 */
class AddCardAction(private val title: String, action: () -> Unit) : IAddCardRow {
    private val onAction = action

    override fun getTitle() = title

    override fun action() {
        onAction.invoke()
    }
}
