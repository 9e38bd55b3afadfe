package com.lansavio.account;

import android.net.Uri;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Builds OAuth 1.0 Authorization header values, signed with the PLAINTEXT method.
 */
public final class OAuthUtility {
    private static final SecureRandom s_random = new SecureRandom();

    private OAuthUtility() {
    }

    /**
     * The header for a request made by the app alone, with its consumer token and secret.
     */
    public static String getAuthorizationHeader(String consumerToken, String consumerSecret) {
        return getAuthorizationHeader(consumerToken, consumerSecret, null, null);
    }

    /**
     * The header for a request made for a user: the app's consumer token and secret with the
     * user's access token and secret (both null for the app alone).
     */
    public static String getAuthorizationHeader(String consumerToken, String consumerSecret, String token, String tokenSecret) {
        StringBuilder header = new StringBuilder("OAuth ");
        appendParameter(header, "oauth_consumer_key", consumerToken);
        if (token != null) {
            appendParameter(header, "oauth_token", token);
        }
        appendParameter(header, "oauth_signature_method", "PLAINTEXT");
        appendParameter(header, "oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
        appendParameter(header, "oauth_nonce", Long.toHexString(s_random.nextLong()).toLowerCase(Locale.ROOT));
        appendParameter(header, "oauth_version", "1.0");
        // PLAINTEXT signs with the two secrets joined by "&"; the user's is empty for the app alone.
        appendParameter(header, "oauth_signature", encode(consumerSecret) + "&" + encode(tokenSecret));
        return header.toString();
    }

    private static void appendParameter(StringBuilder header, String name, String value) {
        if (header.length() > "OAuth ".length()) {
            header.append(", ");
        }
        header.append(name).append("=\"").append(encode(value)).append('"');
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
