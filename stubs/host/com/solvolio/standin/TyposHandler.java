// Stand-in for the library API's typo reports (POST /library/typos, ResourceServicesSoapClient.tryReportTypo): each
// report is kept in collection "typos" (with the reporting user's id when signed in) and answered 201 with its id.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class TyposHandler extends StandInHandler
{
	static final String TYPOS = "typos";

	public TyposHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/library/typos";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("POST") || !request.path.isEmpty())
			throw request.notFound();
		String authorization = request.header("Authorization");
		if (authorization == null)
			throw new HttpError(401, "Sign-in required");
		JsonNode body = request.json();
		if (!body.isObject() || body.path("resourceId").asText("").isEmpty())
			throw new HttpError(400, "resourceId is required");

		ObjectNode report = ((ObjectNode) body).deepCopy();
		JsonNode user = AccountsHandler.authenticatedUser(m_store, authorization);
		if (user != null)
			report.set("userId", user.path("userId"));
		String id = m_store.newId();
		m_store.put(TYPOS, id, report);

		ObjectNode answer = JSON.createObjectNode();
		answer.put("id", id);
		request.reply(201, answer);
	}
}
