package com.lansavio.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.JsonNode;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.JsonWebServiceResponse;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in account: its user id, e-mail and OAuth access token, kept in the app's private
 * preferences. Signing in asks the account service at "accounts/v1/signin" under the server
 * base URL.
 */
public final class OurAccountManager {
    /** Broadcast (to this app's package) when an account has been signed in. */
    public static final String ACTION_ACCOUNT_SET = "OurAccountManager.AccountSet";

    private static final String PREFERENCES_NAME = "OurAccountManager";
    private static final String KEY_USER_ID = "UserId";
    private static final String KEY_EMAIL = "Email";
    private static final String KEY_TOKEN = "Token";
    private static final String KEY_TOKEN_SECRET = "TokenSecret";

    private static OurAccountManager s_instance;

    private OurAccountManager() {
    }

    public static synchronized OurAccountManager getInstance() {
        if (s_instance == null) {
            s_instance = new OurAccountManager();
        }
        return s_instance;
    }

    public boolean isAuthenticated() {
        return getUserId() != 0 && getAuthToken() != null;
    }

    /** The signed-in user's id, 0 when no one is signed in. */
    public int getUserId() {
        return getPreferences().getInt(KEY_USER_ID, 0);
    }

    /** The signed-in user's e-mail address, or null. */
    public String getEmail() {
        return getPreferences().getString(KEY_EMAIL, null);
    }

    /** The account's access token, or null when no one is signed in. */
    public String getAuthToken() {
        return getPreferences().getString(KEY_TOKEN, null);
    }

    /**
     * The Authorization header value for a request made for the signed-in user with the given
     * token (from getAuthToken).
     */
    public String getHttpAuthorizeHeaderValue(String authToken) throws AccountMissingException, NeedsAuthenticationException {
        SharedPreferences preferences = getPreferences();
        String token = preferences.getString(KEY_TOKEN, null);
        if (preferences.getInt(KEY_USER_ID, 0) == 0 || token == null) {
            throw new AccountMissingException("No account is signed in.");
        }
        // A token that is not the account's current one was dropped by a later sign-in.
        if (authToken == null || !authToken.equals(token)) {
            throw new NeedsAuthenticationException("The access token is no longer the account's.");
        }
        ProductConfiguration productConfiguration = CommonLogosServices.getProductConfiguration();
        return OAuthUtility.getAuthorizationHeader(productConfiguration.getConsumerToken(),
                productConfiguration.getConsumerSecret(), token, preferences.getString(KEY_TOKEN_SECRET, ""));
    }

    /**
     * Signs in with the e-mail address and password. Returns false when the account service
     * refuses them (the account signed in before, if any, stays); on success keeps the new
     * account and broadcasts ACTION_ACCOUNT_SET. Blocks on the network.
     */
    public boolean signIn(String email, String password) throws WebServiceException {
        Map<String, String> credentials = new LinkedHashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);

        String uri = LogosServices.getSettingsModel(getContext()).getServerBaseUrl() + "/accounts/v1/signin";
        try (WebServiceConnection connection = WebServiceConnection.open(uri)) {
            JsonWebServiceRequest<JsonNode> request = JsonWebServiceRequest.create(connection, JsonNode.class)
                    .setRequestMethod(WebServiceConnection.RequestMethodPost)
                    .setJsonContent(credentials);
            request.addAuthHeader(true);
            JsonWebServiceResponse<JsonNode> response = request.getJsonResponse();
            int statusCode = response.getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                return false;
            }
            JsonNode account = statusCode == HttpURLConnection.HTTP_OK ? response.getJsonContent() : null;
            if (account == null || account.path("userId").asInt() == 0 || !account.path("token").isTextual()) {
                throw new WebServiceException("The account service answered " + statusCode + " to the sign-in.");
            }

            getPreferences().edit()
                    .putInt(KEY_USER_ID, account.path("userId").asInt())
                    .putString(KEY_EMAIL, account.path("email").asText(email))
                    .putString(KEY_TOKEN, account.path("token").asText())
                    .putString(KEY_TOKEN_SECRET, account.path("tokenSecret").asText(""))
                    .apply();
        }

        Context context = getContext();
        context.sendBroadcast(new Intent(ACTION_ACCOUNT_SET).setPackage(context.getPackageName()));
        return true;
    }

    private static Context getContext() {
        return ApplicationUtility.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
