// Stand-in for the web app's pages the app shows in its web view: GET /store (the store: the library catalog's sample
// resources offered, each unpaid and with nothing to buy, as the store stand-in answers) and GET /terms (the terms page,
// stubs/data/pages/terms.html).
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class WebPagesHandler extends StandInHandler
{
	private final String m_page;

	public WebPagesHandler(DataStore store, String page)
	{
		super(store);
		m_page = page;
	}

	@Override
	public String getPath()
	{
		return "/" + m_page;
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET") || !request.path.isEmpty())
			throw request.notFound();
		String html;
		if (m_page.equals("terms"))
			html = new String(Files.readAllBytes(DataStore.sampleFile("pages/terms.html").toPath()), StandardCharsets.UTF_8);
		else
		{
			StringBuilder offers = new StringBuilder("<html><head><title>Store</title></head><body><h1>Store</h1><ul>");
			for (File file : LibraryCatalogHandler.sampleResources())
			{
				JsonNode resource = JSON.readTree(file);
				offers.append("<li>").append(resource.path("title").asText()).append(": unpaid, not for sale here</li>");
			}
			html = offers.append("</ul></body></html>").toString();
		}
		request.replyBytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
