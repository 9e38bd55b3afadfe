/*
 * Loads the documents of chosen kinds in a coroutine and hands them, with their account groups, to
 * the listener. loadDocuments resolves the kinds, refreshes passage lists and sermons, reads the
 * document manager's documents, looks up groups only when online, then posts both results on the
 * main thread; failures outside runCatching go to defaultErrorHandler.
 */
package com.solvolio.commonlogos.documents

import com.google.common.collect.Maps
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.DocumentListFragment
import com.solvolio.commonlogos.passagelists.model.PassageListDao
import com.solvolio.digitallibrary.web.AccountService
import com.solvolio.documents.contracts.accounts.Group
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.NetworkConnectivityUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DocumentLoader(private val listener: IDocumentLoaderListener) : CoroutineScopeBase() {

    fun loadDocuments(kindsToLoad: List<DocumentListFragment.KindMode>?) {
        launch(defaultErrorHandler) {
            // A null kindsToLoad falls back to the product configuration's kinds; a kind name the
            // manager cannot resolve becomes a null entry.
            val documentKinds = kindsToLoad?.map { CommonLogosServices.getDocumentManager()?.getDocumentKind(it.documentKindName) }
                ?: CommonLogosServices.getProductConfiguration().documentListDocumentKinds

            // Passage lists are kept by their service, so those the document manager has not entered yet are entered first.
            if (documentKinds?.any { it?.name == "PassageList" } == true && NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext()))
                // runCatching drops any failure and the result, so the call runs only for its side
                // effect.
                runCatching { PassageListDao().getPassageLists() }
            // Sermons are written elsewhere: the sync service sends the user's sermons in (DocumentManager takes them).
            if (documentKinds?.any { it?.name == "Sermon" } == true)
                // This runs synchronously, so synced sermons are in place before allDocumentInfos
                // is read.
                CommonLogosServices.getSyncManager().syncNowSynchronous(listOf("Sermons"))
            val allDocuments = CommonLogosServices.getDocumentManager()!!.allDocumentInfos
            // If documentKinds is null, nothing matches and the list is empty.
            val documents = allDocuments.filter { documentKinds?.contains(it.documentKind) == true }

            val groups: MutableMap<String, Group> = Maps.newHashMap()

            val context = ApplicationUtility.getApplicationContext()
            if (NetworkConnectivityUtility.isConnected(context)) {
                val accountService = AccountService()

                val groupIdsToGet = documents.filter { !StringUtility.isNullOrEmpty(it.groupId) && !groups.containsKey(it.groupId) }

                for (document in groupIdsToGet) {
                    // A null group is skipped, so a document's groupId may have no entry in
                    // groups.
                    val fetchedGroup = accountService.getGroup(document.groupId)
                    if (fetchedGroup != null) {
                        groups[document.groupId] = fetchedGroup
                    }
                }

                // When offline, groups stays empty.
                accountService.close()
            }

            // Deliver the results to the listener on the main thread
            launch(Dispatchers.Main) {
                listener.loadDocuments(documents, groups)
            }
        }
    }

}
