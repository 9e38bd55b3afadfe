/*
 * Resolves a reference to a library resource through the key-link manager and, when a resource is
 * found, opens it in the workspace. The key-link lookup runs on the calling thread. Normalizing
 * the id, building the navigation settings and navigating are posted to the main thread through
 * GlobalScope, so this function returns without waiting for them.
 */
package com.solvolio.workspace.model

import com.solvolio.commonlogos.LogosServices
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun navigateToReferenceCoroutine(reference: IDataTypeReference) {
   val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
   val keyLinkResult = keyLinkManager.keyLink(
         KeyLinkRequest(
               reference,
               null,
               true,
               true))
   // Any null along this chain leaves resourceId null, and then nothing is launched and the call
   // does nothing.
   val resourceId = keyLinkResult.textRange?.resource?.resourceId

   if (resourceId != null) {
      // navigation has to happen on the main thread
      GlobalScope.launch(Dispatchers.Main) {
         val normalizedResourceId = WorkspaceManager.libraryCatalog.normalizeResourceId(resourceId)
         val settings = ParametersDictionary().apply {
            put("", "Resource")
            put("Id", normalizedResourceId)
            put("Reference", reference.saveToString())
         }
         WorkspaceManager.navigateToResource(normalizedResourceId, settings)
      }
   }
}
