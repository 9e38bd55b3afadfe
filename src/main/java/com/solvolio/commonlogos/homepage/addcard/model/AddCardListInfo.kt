/*
 * Pairs a heading with the rows shown beneath it in one add-card list.
 */
package com.solvolio.commonlogos.homepage.addcard.model

data class AddCardListInfo(
        val listTitle: String,
        val addCardRows: List<IAddCardRow>
)
