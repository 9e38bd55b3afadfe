/*
 * Adds a User-Agent header and an Authorization header to every outgoing request. When the account
 * manager reports an authenticated user, the header is built from its auth token. Otherwise an
 * OAuth header is built from the consumer token and secret in the product configuration.
 * Authentication failures are rethrown as RetrofitWebServiceException, after a re-authentication
 * request is sent if a user was signed in.
 */
package com.solvolio.architecture

import android.accounts.AuthenticatorException
import com.lansavio.account.AccountMissingException
import com.lansavio.account.NeedsAuthenticationException
import com.lansavio.account.OAuthUtility
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.accounts.AccountManagerUtility
import com.solvolio.utility.net.HttpUtility
import okhttp3.Interceptor
import okhttp3.Response

/**
 * HTTP client interceptor to add app specific auth tokens, user-agent header etc.
 */
class HttpClientAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgent = HttpUtility.getUserAgent()

        // addHeader appends rather than replaces, so any header the request already has is kept
        // alongside these.
        val requestBuilder = chain.request().newBuilder().addHeader("User-Agent", userAgent)

        // authorisationHeaders is a computed property, so the token is looked up again for every
        // request.
        for (entry in authorisationHeaders) {
            requestBuilder.addHeader(entry.key, entry.value)
        }

        return chain.proceed(requestBuilder.build())
    }

    @get:Throws(RetrofitWebServiceException::class)
    private val authorisationHeaders: Map<String, String>
        get() {
            val accountManager = OurAccountManager.getInstance()

            val authorization: String
            try {
                authorization =
                    if (accountManager!!.isAuthenticated)
                        accountManager.getHttpAuthorizeHeaderValue(
                            accountManager.authToken
                        )
                    else {
                        val productConfig = CommonLogosServices.getProductConfiguration()
                        OAuthUtility.getAuthorizationHeader(
                            productConfig!!.consumerToken,
                            productConfig.consumerSecret
                        )
                    }

                return mapOf("Authorization" to authorization)

            } catch (e: AuthenticatorException) {
                // Unlike the two cases below, an authenticator failure sends no re-authentication
                // broadcast. Every case wraps the original exception as the cause.
                throw RetrofitWebServiceException("Failed to re-authenticate", e)
            } catch (e: AccountMissingException) {
                // The broadcast is sent only if a user was authenticated. Anonymous callers just
                // get the exception.
                if (accountManager.isAuthenticated)
                    AccountManagerUtility.sendReauthenticateBroadcast()

                throw RetrofitWebServiceException(
                    "Account missing, sending broadcast to start re-authentication (if previously authenticated)",
                    e
                )
            } catch (e: NeedsAuthenticationException) {
                if (accountManager.isAuthenticated)
                    AccountManagerUtility.sendReauthenticateBroadcast()

                throw RetrofitWebServiceException(
                    "Unauthorized, sending broadcast to start re-authentication (if previously authenticated)",
                    e
                )
            }

        }
}
