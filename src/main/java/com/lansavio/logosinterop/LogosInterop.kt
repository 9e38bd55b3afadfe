/*
 * Passes JSON messages between Kotlin and the JavaScript in a WebView, each tagged with an id, a
 * kind and a name. JavaScript calls postMessage, which sends events to every handler listed under
 * the name, sends requests to the one handler for the name, and sends responses or errors to the
 * callback stored for that id. A request handler's reply goes back with the request's id. Outgoing
 * messages are turned into JSON and passed to window.logos functions.
 */
package com.lansavio.logosinterop

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.solvolio.utility.JsonUtility
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Class for interop with the JavaScript side of a web view.
 */
class LogosInterop(private val webView: WebView) {

    /**
     * Keyed by message name, so adding a handler under the same name again replaces the earlier
     * one.
     */
    private val requestHandlers = mutableMapOf<String, (String?, (Result<String?>) -> Unit) -> Unit>()
    private val eventHandlers = mutableMapOf<String, MutableList<(String?) -> Unit>>()
    /**
     * Synchronized because sendRequest adds entries while postMessage, which the WebView calls on
     * its own thread, removes them; each callback is removed when it runs, so it runs at most
     * once.
     */
    private val pendingResponseHandlersById =
        Collections.synchronizedMap(mutableMapOf<String, (Result<String?>) -> Unit>())

    init {
        webView.addJavascriptInterface(this, "LogosInterop")
    }

    fun addRequestHandler(
        name: String,
        handler: (String?, (Result<String?>) -> Unit) -> Unit
    ) {
        requestHandlers[name] = handler
    }

    fun addEventHandler(name: String, handler: (String?) -> Unit) {
        if (!eventHandlers.containsKey(name)) {
            eventHandlers[name] = mutableListOf()
        }
        eventHandlers[name]?.add(handler)
    }

    fun sendRequest(name: String, data: String?, responseHandler: (Result<String?>) -> Unit) {
        val message = LogosInteropMessage(
            id = UUID.randomUUID().toString(),
            kind = LogosInteropKind.REQUEST,
            name = name,
            data = data
        )
        // Stored before sending, so a reply that arrives quickly still finds its callback.
        pendingResponseHandlersById[message.id] = responseHandler
        sendMessage(message)
    }

    @JavascriptInterface
    fun postMessage(body: String) {
        // If parsing gives null, the message is ignored.
        val message = JsonUtility.fromJson(body, LogosInteropMessage::class.java) ?: return
        when (message.kind) {
            LogosInteropKind.EVENT -> {
                eventHandlers[message.name]?.forEach { handler -> handler.invoke(message.data) }
            }
            LogosInteropKind.REQUEST -> {
                // With no handler for the name, nothing is sent back.
                requestHandlers[message.name]?.invoke(message.data) { result -> handleResponse(message.id, message.name, result) }
            }
            LogosInteropKind.RESPONSE -> {
                pendingResponseHandlersById.remove(message.id)?.invoke(Result.success(message.data))
            }
            LogosInteropKind.ERROR -> {
                // Only the kind tells of the failure; the message data is dropped.
                pendingResponseHandlersById.remove(message.id)?.invoke(Result.failure(Throwable("Unknown")))
            }
        }
    }

    private fun handleResponse(id: String, name: String, result: Result<String?>) {
        val error = result.exceptionOrNull()
        val message = if (error == null) {
            LogosInteropMessage(id, LogosInteropKind.RESPONSE, name, result.getOrNull())
        } else {
            // The error itself is not passed on, only the ERROR kind.
            LogosInteropMessage(id, LogosInteropKind.ERROR, name, null)
        }
        sendMessage(message)
    }

    private fun sendMessage(message: LogosInteropMessage) {
        // WebView calls such as evaluateJavascript must run on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            when (message.kind) {
                LogosInteropKind.EVENT ->
                    webView.evaluateJavascript(
                        "window.logos.handleEvent(${JsonUtility.toJson(message)})",
                        null
                    )
                LogosInteropKind.REQUEST ->
                    webView.evaluateJavascript(
                        "window.logos.handleRequest(${JsonUtility.toJson(message)})",
                        null
                    )
                LogosInteropKind.RESPONSE ->
                    webView.evaluateJavascript(
                        "window.logos.handleResponse(${JsonUtility.toJson(message)})",
                        null
                    )
                LogosInteropKind.ERROR ->
                    webView.evaluateJavascript(
                        "window.logos.handleError(${JsonUtility.toJson(message)})",
                        null
                    )
            }
        }
    }

    companion object
}
