// Stand-in for the account service (accounts/v1): sign-in of the users in stubs/data/accounts/users.json (a wrong
// password is refused), OAuth 1.0 PLAINTEXT tokens it issues and keeps, and the users and groups of stubs/data/accounts.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountsHandler extends StandInHandler
{
	/** The access tokens issued, by token: {userId, tokenSecret}. */
	static final String TOKENS = "account-tokens";

	private static final Pattern OAUTH_PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final SecureRandom RANDOM = new SecureRandom();

	public AccountsHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/accounts/v1";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		String[] parts = request.path.isEmpty() ? new String[0] : request.path.substring(1).split("/");
		if (request.method.equals("POST") && parts.length == 1 && parts[0].equals("signin"))
		{
			signIn(request);
			return;
		}
		if (!request.method.equals("GET"))
			throw request.notFound();

		JsonNode user = authenticatedUser(m_store, request.header("Authorization"));
		if (user == null)
			throw new HttpError(401, "Sign in first.");
		int userId = user.path("userId").asInt();
		if (parts.length == 2 && parts[0].equals("users"))
		{
			JsonNode other = findUser("userId", parts[1]);
			if (other == null)
				throw request.notFound();
			ObjectNode reply = JSON.createObjectNode();
			reply.put("userId", other.path("userId").asInt());
			reply.put("alias", other.path("displayName").asText());
			reply.putObject("avatarUrls").set("avatarUrlLarge", other.path("avatarUrl"));
			request.reply(reply);
			return;
		}

		if (parts.length == 2 && parts[0].equals("groups"))
		{
			for (JsonNode group : samples("groups.json"))
			{
				JsonNode membership = membership(group, userId);
				if (group.path("groupId").asText().equals(parts[1]) && membership != null)
				{
					request.reply(groupAsSeenBy(group, membership));
					return;
				}
			}
			throw request.notFound();
		}
		if (parts.length == 1 && parts[0].equals("groups"))
		{
			List<String> relationships = request.query.containsKey("relationships")
					? Arrays.asList(request.query.get("relationships").split(",")) : null;
			String text = request.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
			int offset = Integer.parseInt(request.query.getOrDefault("offset", "0"));
			int limit = Integer.parseInt(request.query.getOrDefault("limit", "100"));
			ArrayNode groups = JSON.createArrayNode();
			int index = 0;
			for (JsonNode group : samples("groups.json"))
			{
				JsonNode membership = membership(group, userId);
				if (membership == null || (relationships != null && !relationships.contains(membership.path("relationship").asText()))
						|| !group.path("name").asText().toLowerCase(Locale.ROOT).contains(text))
					continue;
				if (index++ >= offset && groups.size() < limit)
					groups.add(groupAsSeenBy(group, membership));
			}
			ObjectNode reply = JSON.createObjectNode();
			reply.set("groups", groups);
			request.reply(reply);
			return;
		}
		throw request.notFound();
	}

	/**
	 * The signed-in user (from stubs/data/accounts/users.json) whose access token signs the OAuth header, or null.
	 * Other handlers use this to know whom a request is for.
	 */
	public static JsonNode authenticatedUser(DataStore store, String authorization)
	{
		Map<String, String> oauth = parseOAuth(authorization);
		String token = oauth.get("oauth_token");
		JsonNode issued = token == null ? null : store.get(TOKENS, token);
		if (issued == null || !isSigned(oauth, issued.path("tokenSecret").asText()))
			return null;
		return findUser("userId", issued.path("userId").asText());
	}

	private void signIn(Request request) throws Exception
	{
		String authorization = request.header("Authorization");
		if (!isConsumerAuthorized(authorization) && authenticatedUser(m_store, authorization) == null)
			throw new HttpError(401, "The app is not authorized.");
		JsonNode credentials = request.json();
		JsonNode user = findUser("email", credentials.path("email").asText().trim());
		// A user without a password in the samples can't sign in.
		if (user == null || !user.hasNonNull("password") || !user.path("password").asText().equals(credentials.path("password").asText()))
			throw new HttpError(401, "The e-mail address or password is not right.");

		String token = randomText();
		String tokenSecret = randomText();
		ObjectNode issued = JSON.createObjectNode();
		issued.put("userId", user.path("userId").asInt());
		issued.put("tokenSecret", tokenSecret);
		m_store.put(TOKENS, token, issued);

		ObjectNode reply = JSON.createObjectNode();
		reply.put("userId", user.path("userId").asInt());
		reply.put("email", user.path("email").asText());
		reply.put("displayName", user.path("displayName").asText());
		reply.put("token", token);
		reply.put("tokenSecret", tokenSecret);
		request.reply(reply);
	}

	private static ObjectNode groupAsSeenBy(JsonNode group, JsonNode membership)
	{
		int memberCount = 0;
		for (JsonNode member : group.path("members"))
		{
			if (isJoined(member))
				memberCount++;
		}
		ObjectNode reply = JSON.createObjectNode();
		reply.put("groupId", group.path("groupId").asInt());
		reply.put("name", group.path("name").asText());
		reply.put("kind", group.path("kind").asText());
		reply.put("token", group.path("token").asText());
		reply.set("avatarUrl", group.path("avatarUrl"));
		reply.put("memberCount", memberCount);
		reply.put("isPinned", membership.path("pinned").asBoolean());
		reply.putObject("availableActions").put("shareReadingPlan", isJoined(membership));
		return reply;
	}

	private static boolean isJoined(JsonNode member)
	{
		String relationship = member.path("relationship").asText();
		return relationship.equals("member") || relationship.equals("admin");
	}

	private static JsonNode membership(JsonNode group, int userId)
	{
		for (JsonNode member : group.path("members"))
		{
			if (member.path("userId").asInt() == userId)
				return member;
		}
		return null;
	}

	private static JsonNode findUser(String field, String value)
	{
		for (JsonNode user : samples("users.json"))
		{
			if (user.path(field).asText().equalsIgnoreCase(value))
				return user;
		}
		return null;
	}

	private static Iterable<JsonNode> samples(String fileName)
	{
		JsonNode samples = DataStore.readSample("accounts/" + fileName);
		return samples == null ? JSON.createArrayNode() : samples;
	}

	/** True when the header comes from a known app (consumer) alone, without a user's token. */
	private static boolean isConsumerAuthorized(String authorization)
	{
		Map<String, String> oauth = parseOAuth(authorization);
		if (oauth.containsKey("oauth_token"))
			return false;
		return isSigned(oauth, "");
	}

	// PLAINTEXT: the signature is the consumer secret and the token secret, each percent-encoded, joined by "&".
	private static boolean isSigned(Map<String, String> oauth, String tokenSecret)
	{
		// Only oauth_signature and oauth_consumer_key are read here; oauth_signature_method is
		// never checked. A header that names another method still passes if its signature field
		// holds the PLAINTEXT form "consumerSecret&tokenSecret". An OAuth 1.0 server, by contrast,
		// verifies the signature by the method the header names.
		String signature = oauth.get("oauth_signature");
		String consumerKey = oauth.get("oauth_consumer_key");
		if (signature == null || consumerKey == null || signature.indexOf('&') < 0)
			return false;
		String consumerSecret = decode(signature.substring(0, signature.indexOf('&')));
		String signedTokenSecret = decode(signature.substring(signature.indexOf('&') + 1));
		if (!signedTokenSecret.equals(tokenSecret))
			return false;
		for (JsonNode consumer : samples("consumers.json"))
		{
			if (consumer.path("token").asText().equals(consumerKey) && consumer.path("secret").asText().equals(consumerSecret))
				return true;
		}
		return false;
	}

	private static Map<String, String> parseOAuth(String authorization)
	{
		Map<String, String> parameters = new HashMap<>();
		// The scheme is matched case-sensitively, so a header that begins "oauth " gives an empty
		// map and fails every check. HTTP, by contrast, treats the name of an authentication
		// scheme as case-insensitive.
		if (authorization == null || !authorization.startsWith("OAuth "))
			return parameters;
		Matcher matcher = OAUTH_PARAMETER.matcher(authorization);
		while (matcher.find())
			parameters.put(matcher.group(1), decode(matcher.group(2)));
		return parameters;
	}

	private static String decode(String text)
	{
		return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static String randomText()
	{
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder text = new StringBuilder();
		for (byte b : bytes)
			text.append(String.format("%02x", b));
		return text.toString();
	}
}
