// Stand-in for the media upload service (POST /mobile-api/v1/media with an image's bytes; GET /mobile-api/v1/media/<id>
// gives them back): the image is kept as it came (no smaller copy is made) and its size read from the image itself.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

public final class MobileMediaHandler extends StandInHandler
{
	private static final String COLLECTION = "mobile-media";

	public MobileMediaHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/mobile-api/v1/media";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (request.method.equals("POST") && request.path.isEmpty())
		{
			byte[] bytes = request.body();
			BufferedImage image = bytes.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null)
				throw new HttpError(400, "Not an image");
			String contentType = request.header("Content-Type");
			String id = m_store.newId();
			ObjectNode item = JSON.createObjectNode();
			item.put("id", id);
			item.put("optimizedUrl", "http://" + request.header("Host") + getPath() + "/" + id);
			item.put("width", image.getWidth());
			item.put("height", image.getHeight());
			ObjectNode stored = item.deepCopy();
			stored.put("contentType", contentType != null ? contentType : "application/octet-stream");
			stored.put("data", Base64.getEncoder().encodeToString(bytes));
			m_store.put(COLLECTION, id, stored);
			request.reply(item);
			return;
		}
		if (request.method.equals("GET") && request.path.length() > 1)
		{
			JsonNode stored = m_store.get(COLLECTION, request.path.substring(1));
			if (stored == null)
				throw request.notFound();
			request.replyBytes(200, stored.path("contentType").asText(), Base64.getDecoder().decode(stored.path("data").asText()));
			return;
		}
		throw request.notFound();
	}
}
