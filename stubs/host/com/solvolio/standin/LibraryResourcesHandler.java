// Stand-in for the library resources service (GET /library-resources/<resourceId>/<version>): the resource file = the sample resource (stubs/data/resources/*.json) with that id.
// A download (a plain GET) is sent at the pace of the standin.download.pace setting (bytes a second, default 2048; 0 = at once), so
// it lasts long enough to be cancelled; a read of a resource on the server (a Range request, the engine's) is sent at once; a client that hangs up (Cancel) ends it. Each resource fetched in full is recorded (collection "library-resource-downloads"): the catalog then offers its "newerVersion", if it has one.
package com.solvolio.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class LibraryResourcesHandler extends StandInHandler
{
	public static final String PACE_PROPERTY = "standin.download.pace";

	public LibraryResourcesHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/library-resources";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		String[] parts = request.path.split("/");
		if (!request.method.equals("GET") || parts.length != 3)
			throw request.notFound();
		for (File file : LibraryCatalogHandler.sampleResources())
		{
			if (parts[1].equals(JSON.readTree(file).path("resourceId").asText()))
			{
				request.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				if (sendPaced(request.exchange, Files.readAllBytes(file.toPath()), request.exchange.getRequestHeaders().containsKey("Range")))
					m_store.put(LibraryCatalogHandler.DOWNLOADS, parts[1], JSON.createObjectNode().put("version", parts[2]));
				return;
			}
		}
		throw new HttpError(404, "No resource " + parts[1]);
	}

	/** Sends [bytes] a tenth of a second's worth at a time (at once for a read); false when the client hung up first. */
	private static boolean sendPaced(HttpExchange exchange, byte[] bytes, boolean read) throws IOException, InterruptedException
	{
		int piece = read ? 0 : Integer.parseInt(StandInServer.setting(PACE_PROPERTY, "2048")) / 10;
		if (piece <= 0)
		{
			send(exchange, 200, bytes);
			return true;
		}
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream stream = exchange.getResponseBody())
		{
			for (int start = 0; start < bytes.length; start += piece)
			{
				stream.write(bytes, start, Math.min(piece, bytes.length - start));
				stream.flush();
				Thread.sleep(100);
			}
		}
		catch (IOException e)
		{
			return false;
		}
		return true;
	}
}
