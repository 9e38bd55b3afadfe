// Stand-in for the video service's "Lansavio Today" feed (GET /tv/v1/lansavio-today?count=): one plain item of the day
// with two cover sizes (GET /tv/v1/covers/<day>-<width>.png, plain images) and a video link (GET /tv/v1/videos/today-<day>.mp4),
// served as a page with the item's title (no video is made).
package com.solvolio.standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;

public final class VideoOfTheDayHandler extends StandInHandler
{
	private static final String TITLE = "Reading John 3 together";

	public VideoOfTheDayHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/tv/v1";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET"))
			throw request.notFound();
		if (request.path.startsWith("/covers/"))
		{
			int width = Integer.parseInt(request.path.replaceAll(".*-(\\d+)\\.png$", "$1"));
			request.replyBytes(200, "image/png", VerseOfTheDayHandler.png(request.path.hashCode(), width, width * 9 / 16));
			return;
		}
		if (request.path.startsWith("/videos/today-"))
		{
			request.replyBytes(200, "text/html; charset=utf-8", ("<html><body><h1>" + TITLE + "</h1><video src=\"" + request.path.substring(8)
				+ "\"></video></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
			return;
		}
		if (!request.path.equals("/lansavio-today"))
			throw request.notFound();
		String base = "http://" + request.header("Host") + getPath();
		LocalDate day = LocalDate.now();
		ObjectNode answer = JSON.createObjectNode();
		ArrayNode items = answer.putArray("items");
		if (Integer.parseInt(request.query.getOrDefault("count", "1")) > 0)
		{
			ObjectNode item = items.addObject();
			item.put("id", "today-" + day);
			item.put("title", TITLE);
			item.put("description", "A short look at Nicodemus' night visit (John 3:1-21).");
			ArrayNode covers = item.putArray("covers");
			for (int width : new int[] { 640, 1920 })
				covers.addObject().put("url", base + "/covers/" + day + "-" + width + ".png").put("width", width).put("height", width * 9 / 16);
			item.putArray("formats").addObject().put("url", base + "/videos/today-" + day + ".mp4")
				.put("type", "video/mp4").put("width", 1280).put("height", 720);
		}
		request.reply(answer);
	}
}
