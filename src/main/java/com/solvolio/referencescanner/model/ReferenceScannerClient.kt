/*
 * Sends raw image bytes to the server's OCR reference-finding endpoint and returns the response
 * body as text. The call must run on a background thread. It builds an authorized POST, writes the
 * image as the request body, and then reads the response. The method returns an empty string when
 * the user has no authorization header, when the server returns a non-200 status, or when a
 * WebServiceException occurs. Any opened connection is closed in the finally block.
 */
package com.solvolio.referencescanner.model

import android.net.Uri
import android.util.Log
import com.lansavio.account.AccountMissingException
import com.lansavio.account.NeedsAuthenticationException
import com.solvolio.commonlogos.LogosBaseUri
import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ThreadUtility
import com.solvolio.utility.net.WebServiceConnection
import com.solvolio.utility.net.WebServiceException
import com.solvolio.utility.net.WebServiceRequest
import java.io.DataOutputStream
import java.util.Locale

class ReferenceScannerClient {
    // Gets the verses from the image
    fun getVersesFromImage(byteArray: ByteArray): String {
        // The request below blocks while it waits on the network, so callers must invoke this off
        // the main thread.
        ThreadUtility.verifyThreadIsInBackground()

        val optionNoAuth = false
        // Stays empty unless a 200 response arrives, so callers get "" on every failure path.
        var responseText = ""
        var connection: WebServiceConnection? = null

        try {
            val authManager = LogosServices.getAccountManager(ApplicationUtility.getApplicationContext())
            // Signed out (or a dropped token) counts as no header.
            val authorization = try { authManager?.getHttpAuthorizeHeaderValue(authManager.authToken) }
                catch (e: AccountMissingException) { null } catch (e: NeedsAuthenticationException) { null }
            // Without a header no request is made at all, and the method falls through to return
            // "".
            if (authorization != null) {
                val uriBuilder = Uri.Builder()
                // The path is appended directly to the secure library server base, and the device
                // locale's language is added as a query parameter (for example "?language=en" for
                // an English locale).
                uriBuilder.encodedPath(LogosBaseUri.getBaseUri().libraryServerSecure + "ocr/findReferences")
                val language = Locale.getDefault()
                uriBuilder.appendQueryParameter("language", language.language)
                val uri = uriBuilder.build().toString()
                connection = WebServiceConnection.open(uri)
                connection.addHeader("Authorization", authorization)
                connection.setRequestMethod(WebServiceConnection.RequestMethodPost)
                val outStream = connection.outputStream
                val dataStream = DataOutputStream(outStream)
                // The body is only the image bytes, with no multipart wrapping or length prefix.
                dataStream.write(byteArray) // write the image bytes to the stream
                dataStream.flush()
                // The body must be fully written and closed before the request is built and its
                // response read.
                dataStream.close()
                val request = WebServiceRequest(connection)
                request.addAuthHeader(optionNoAuth)

                try {
                    val response = request.response

                    if (response.statusCode == 200) {
                        responseText = response.responseText
                    } else {
                        //There was a problem with the request
                        Log.e("ReferenceScannerClient", "Request error: " + response.statusCode)
                    }
                } catch (e: WebServiceException) {
                    //There was a problem with the request
                    Log.e("ReferenceScannerClient", e.message, e)
                }

            }
        } catch (e: WebServiceException) {
            Log.e("ReferenceScannerClient", e.message, e)
        } finally {
            // This is null when no authorization was found, because open was never reached.
            connection?.close()
        }

        return responseText
    }

    companion object
}
