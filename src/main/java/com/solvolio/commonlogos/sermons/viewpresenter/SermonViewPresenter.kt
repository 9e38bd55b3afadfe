/*
 * Fetches a sermon's presenter content and hands it to the view. It builds the request from the
 * document id, a theme chosen by lowLight and the current user's id, then calls the API client
 * inside a coroutine. Both view updates that follow the request run on the main dispatcher.
 */
package com.solvolio.commonlogos.sermons.viewpresenter

import com.lansavio.account.OurAccountManager
import com.lansavio.sermonsapi.client.SermonsApiClient
import com.lansavio.sermonsapi.models.GetPresenterContentRequestDto
import com.lansavio.sermonsapi.models.SermonPresenterThemeKind
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.sermons.viewinterface.ISermonPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The progress bar is shown on the caller's thread before the coroutine starts. It is hidden
 * after the response has been handled, or when the content request fails.
 */
class SermonViewPresenter(val view: ISermonPresenter): CoroutineScopeBase() {
    fun loadSermonContents(documentId: String, lowLight: Boolean) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val client = SermonsApiClient()
            val defaultTheme = if (lowLight) SermonPresenterThemeKind.DARK else SermonPresenterThemeKind.LIGHT
            val ourAccountManager = OurAccountManager.getInstance()
            val userId = ourAccountManager.getUserId().toString()

            val sermonRequest =
                GetPresenterContentRequestDto(
                    documentId,
                    defaultTheme,
                    userId
                )

            // On failure the progress bar is hidden on the main dispatcher and the exception is
            // rethrown, so it still reaches defaultErrorHandler and sermonContent is never called.
            val sermonResponse: String? = try {
                client.getPresenterContent(sermonRequest).content
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { view.progressBarVisible(false) }
                throw e
            }
            // Null content becomes empty HTML, so a successful request always ends with a
            // sermonContent call.
            val html = sermonResponse ?: ""
            launch(Dispatchers.Main) {
                view.progressBarVisible(false)
                view.sermonContent(html)
            }
        }
    }
}
