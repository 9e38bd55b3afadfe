// Stand-in for the visual copy API (/visual-copy/v1): media items from stubs/data/visualcopy/media-items.json (get, with
// set/purpose/reference/layout filters and paging; an item's "references" are the passages it is tagged to, a book or
// chapter such as "bible.43.1", and a reference matches when it lies in one), render (a plain PNG: the item's colour with a box where each filled
// field goes; each request kept in collection "visual-copy-renders"), share (kept in "visual-copy-shares", answered
// with a link to the rendered image) and the items' image files.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

public final class VisualCopyHandler extends StandInHandler
{
	static final String RENDERS = "visual-copy-renders";
	static final String SHARES = "visual-copy-shares";
	private static final Pattern ITEM_ACTION = Pattern.compile("/v1/mediaitems/([^/]+)/(render|share)");
	private static final Pattern FILE = Pattern.compile("/v1/files/([^/]+)/(\\d+)x(\\d+)\\.png");

	public VisualCopyHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/visual-copy";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		String base = "http://" + request.header("Host") + getPath() + "/v1/";
		if (request.method.equals("POST") && request.path.equals("/v1/mediaitems/get"))
		{
			request.reply(items(request.json(), request, base));
			return;
		}
		Matcher action = ITEM_ACTION.matcher(request.path);
		if (request.method.equals("POST") && action.matches())
		{
			JsonNode item = item(action.group(1));
			if (item == null)
				throw request.notFound();
			JsonNode body = request.json();
			ObjectNode kept = JSON.createObjectNode();
			kept.put("mediaId", action.group(1));
			kept.set("items", body.path("items").deepCopy());
			if (action.group(2).equals("share"))
			{
				String id = m_store.newId();
				kept.set("details", body.path("details").deepCopy());
				m_store.put(SHARES, id, kept);
				request.reply(JSON.createObjectNode().put("url", base + "shared/" + id));
				return;
			}
			int width = Integer.parseInt(request.query.getOrDefault("desiredWidth", body.path("desiredWidth").asText("0")));
			int height = Integer.parseInt(request.query.getOrDefault("desiredHeight", body.path("desiredHeight").asText("0")));
			kept.put("desiredWidth", width).put("desiredHeight", height);
			m_store.put(RENDERS, m_store.newId(), kept);
			request.replyBytes(200, "image/png", image(item, width, height, body.path("items")));
			return;
		}
		Matcher file = FILE.matcher(request.path);
		if (request.method.equals("GET") && file.matches() && item(file.group(1)) != null)
		{
			request.replyBytes(200, "image/png", image(item(file.group(1)), Integer.parseInt(file.group(2)), Integer.parseInt(file.group(3)), null));
			return;
		}
		if (request.method.equals("GET") && request.path.startsWith("/v1/shared/"))
		{
			JsonNode shared = m_store.get(SHARES, request.path.substring("/v1/shared/".length()));
			if (shared == null)
				throw request.notFound();
			JsonNode item = item(shared.path("mediaId").asText());
			request.replyBytes(200, "image/png", image(item, item.path("original").path("width").asInt(), item.path("original").path("height").asInt(), shared.path("items")));
			return;
		}
		throw request.notFound();
	}

	private static List<JsonNode> samples()
	{
		List<JsonNode> items = new ArrayList<>();
		DataStore.readSample("visualcopy/media-items.json").path("items").forEach(items::add);
		return items;
	}

	private static JsonNode item(String id)
	{
		for (JsonNode item : samples())
		{
			if (item.path("id").asText().equals(id))
				return item;
		}
		return null;
	}

	/** The items the request asks for: a media set, or by purpose and reference (in a tagged passage; generic ones if asked), in layouts. */
	private static ObjectNode items(JsonNode body, Request request, String base)
	{
		String setId = body.path("mediaSetId").asText("");
		String reference = body.path("reference").asText("");
		String query = body.path("query").asText("").toLowerCase(Locale.ROOT);
		List<String> layouts = body.path("layout").asText("").isEmpty() ? null
				: Arrays.asList(body.path("layout").asText().toUpperCase(Locale.ROOT).split("\\s*,\\s*"));
		List<JsonNode> matches = new ArrayList<>();
		for (JsonNode item : samples())
		{
			boolean generic = !item.has("references");
			boolean wanted = setId.isEmpty()
					? (!body.path("purposes").isArray() || body.path("purposes").toString().contains("\"" + item.path("purpose").asText() + "\""))
						&& (reference.isEmpty() && query.isEmpty() || body.path("includeGeneric").asBoolean(false) && generic
							|| !reference.isEmpty() && StreamSupport.stream(item.path("references").spliterator(), false).anyMatch(tag -> (reference + ".").startsWith(tag.asText() + "."))
							|| !query.isEmpty() && item.path("title").asText().toLowerCase(Locale.ROOT).contains(query))
					: setId.equals(item.path("setId").asText());
			if (wanted && (layouts == null || layouts.contains(item.path("layout").asText())))
				matches.add(item);
		}
		int offset = Integer.parseInt(request.query.getOrDefault("offset", body.path("offset").asText("0")));
		int limit = Integer.parseInt(request.query.getOrDefault("limit", body.path("limit").asText("50")));
		ObjectNode result = JSON.createObjectNode();
		result.put("total", matches.size());
		ArrayNode items = result.putArray("items");
		for (JsonNode item : matches.subList(Math.min(offset, matches.size()), Math.min(offset + Math.max(limit, 0), matches.size())))
		{
			ObjectNode dto = item.deepCopy();
			dto.remove(Arrays.asList("references", "color", "formatSizes"));
			String id = item.path("id").asText();
			((ObjectNode) dto.path("original")).put("uri", base + "files/" + id + "/" + item.path("original").path("width").asInt() + "x" + item.path("original").path("height").asInt() + ".png");
			ArrayNode formats = dto.putArray("formats");
			for (JsonNode size : item.path("formatSizes"))
			{
				ObjectNode format = formats.addObject().put("width", size.get(0).asInt()).put("height", size.get(1).asInt());
				format.putObject("file").put("width", size.get(0).asInt()).put("height", size.get(1).asInt()).put("mediaType", "image/png")
						.put("uri", base + "files/" + id + "/" + size.get(0).asInt() + "x" + size.get(1).asInt() + ".png");
			}
			items.add(dto);
		}
		return result;
	}

	/** A plain PNG: the item's colour, with a dark box over the bounds of each field given a value. */
	private static byte[] image(JsonNode item, int width, int height, JsonNode values) throws Exception
	{
		int originalWidth = item.path("original").path("width").asInt(1);
		int originalHeight = item.path("original").path("height").asInt(1);
		width = width > 0 ? width : originalWidth;
		height = height > 0 ? height : originalHeight;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.decode(item.path("color").asText("#FFFFFF")));
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(new Color(0x1E1E1E));
		for (JsonNode value : values == null ? JSON.createArrayNode() : values)
		{
			for (JsonNode field : item.path("fields"))
			{
				JsonNode bounds = field.path("render").path("bounds");
				// The app names each field by its shown label (its "display"), the API by its name: either matches.
				String name = value.path("name").asText();
				if ((field.path("name").asText().equalsIgnoreCase(name) || field.path("display").asText().equalsIgnoreCase(name)) && !value.path("value").asText("").isEmpty())
					graphics.fillRect(bounds.path("left").asInt() * width / originalWidth, bounds.path("top").asInt() * height / originalHeight,
							bounds.path("width").asInt() * width / originalWidth, bounds.path("height").asInt() / 4 * height / originalHeight);
			}
		}
		graphics.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
