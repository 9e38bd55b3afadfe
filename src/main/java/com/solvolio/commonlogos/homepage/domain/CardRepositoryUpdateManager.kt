package com.solvolio.commonlogos.homepage.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.solvolio.commonlogos.documents.DocumentSyncChangeLog
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import com.solvolio.utility.android.ApplicationUtility

/**
 * Manages updates to the [CardRepository] when data changes in downstream systems that are
 * independent of the card repository.
 * Example: When there are updates to the reading plan or prayer list documents, a broadcast
 * message is received here by a [BroadcastReceiver]. On receiving this information,
 * the card repository is asked to refresh the cards.
 */
class CardRepositoryUpdateManager(val cardRepository: CardRepository) {

    /**
     * Only document changes trigger a refresh; any other action delivered here falls through the
     * when without effect.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "DocumentManager.ACTION_DOCUMENTS_CHANGED" -> {
                    val documentSyncChangeLog =
                        intent.getParcelableExtra<DocumentSyncChangeLog>("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG")
                    // A missing or unparcelable change-log extra is ignored rather than forcing a
                    // refresh.
                    if (documentSyncChangeLog != null) {
                        // Refresh only when the log reports actual changes, so syncs that change
                        // nothing leave the cards untouched.
                        if (documentSyncChangeLog.documentKind == ReadingPlanDocument.getDocumentKind() && documentSyncChangeLog.hasChanges()) {
                            cardRepository.refreshCardsOfType(HomepageCardKind.READING_PLAN)
                        } else if (documentSyncChangeLog.documentKind?.name == "PrayerList" && documentSyncChangeLog.hasChanges()) {
                            cardRepository.refreshCardsOfType(HomepageCardKind.PRAYER_LIST)
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered once per instance with the application context's local manager, so only
     * broadcasts sent within this process arrive.
     */
    init {
        // Register the broadcastreceiver as listener to document changes and resource use history changes
        // to facilitate the refreshing of cards managed by the repository
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .registerReceiver(broadcastReceiver, IntentFilter("DocumentManager.ACTION_DOCUMENTS_CHANGED"))
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .registerReceiver(broadcastReceiver, IntentFilter("ResourceUsesManager.ACTION_LAST_USE_CHANGED"))
    }

    companion object
}
