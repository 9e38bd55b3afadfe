// Base of the stand-in server's handlers for the .NET core's APIs: POST /dotnet/<api>/<method> with the JSON
// request; answers {"value": ...}, or {"error": ..., "code": ...} as the core reports its errors.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;

public abstract class DotNetApiHandler extends StandInHandler
{
	private final String m_api;

	protected DotNetApiHandler(DataStore store, String api)
	{
		super(store);
		m_api = api;
	}

	@Override
	public final String getPath()
	{
		return "/dotnet/" + m_api;
	}

	/** Runs one method on its request and returns the reply's value; throws ApiError for a service error. */
	protected abstract JsonNode call(String method, JsonNode request, Request httpRequest) throws Exception;

	@Override
	protected final void handle(Request request) throws Exception
	{
		if (!request.method.equals("POST") || request.path.length() < 2 || request.path.indexOf('/', 1) >= 0)
			throw request.notFound();
		String method = request.path.substring(1);
		try
		{
			JsonNode value = call(method, request.json(), request);
			request.reply(JSON.createObjectNode().set("value", value == null ? JSON.createObjectNode() : value));
		}
		catch (ApiError e)
		{
			request.reply(400, JSON.createObjectNode().put("error", e.getMessage()).put("code", e.code));
		}
	}

	/** A service error of the core: its message and code. */
	public static final class ApiError extends Exception
	{
		public final String code;

		public ApiError(String code, String message)
		{
			super(message);
			this.code = code;
		}

		public static ApiError unknownMethod(String api, String method)
		{
			return new ApiError("UnknownMethod", api + " has no method " + method + ".");
		}
	}
}
