// Stand-in server: GET /ping answers {"ok": true}, so a starter can tell the server is up.
package com.solvolio.standin;

public final class PingHandler extends StandInHandler
{
	public PingHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/ping";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		request.reply(JSON.createObjectNode().put("ok", true));
	}
}
