package com.solvolio.commonlogos.homepage.domain.state

import com.solvolio.utility.JsonUtility

/**
 * Mapper used to map [HomepageState] from/to JSON
 */
object HomepageStateMapper {
    /**
     * Converts a [HomepageState] to a JSON string.
     *
     * @param homepageState [HomepageState] to be converted.
     * @return The JSON representation of [HomepageState].
     */
    fun toJson(homepageState: HomepageState): String = JsonUtility.toJson(SavableHomepageState(
            sectionStateList = homepageState.sectionStateMap.values.toList(),
            cardStateList = homepageState.cardStateMap.values.toList(),
            deletedCardKeys = homepageState.deletedCardKeys,
            addedCardKeys = homepageState.addedCardKeys
    ))

    /**
     * Converts a JSON string to a [HomepageState].
     *
     * @param json JSON string to be converted.
     * @return The [HomepageState] representation of [json].
     */
    fun fromJson(json: String): HomepageState? {
        val savableHomepageState = JsonUtility.fromJson(json, SavableHomepageState::class.java)

        with (savableHomepageState) {
            // A null parse result yields null rather than an empty state.
            if (this != null) {
                // Maps are rebuilt from the stored lists, since each value carries its own id or
                // key; a duplicate section id or card key keeps the last entry.
                return HomepageState(
                        sectionStateMap = sectionStateList.map { it.id to it }.toMap(),
                        cardStateMap = cardStateList.map { it.key to it }.toMap(),
                        deletedCardKeys = deletedCardKeys,
                        addedCardKeys = addedCardKeys
                )
            }
        }

        return null
    }
}
