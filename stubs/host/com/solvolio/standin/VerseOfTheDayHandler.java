// Stand-in for the verse-of-the-day service (GET /votd/v1/verses/<yyyy-MM-dd>?culture=&width=&height=): a verse of the
// sample Bible (stubs/data/resources/leb.json) picked by the day, English only, with a plain image (GET /votd/v1/images/..).
package com.solvolio.standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;

public final class VerseOfTheDayHandler extends StandInHandler
{
	public VerseOfTheDayHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/votd/v1";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("GET"))
			throw request.notFound();
		if (request.path.startsWith("/images/"))
		{
			request.replyBytes(200, "image/png", png(request.path.hashCode(), 400, 225));
			return;
		}
		if (!request.path.startsWith("/verses/"))
			throw request.notFound();
		LocalDate day = LocalDate.parse(request.path.substring("/verses/".length()));
		String culture = request.query.getOrDefault("culture", "en");
		if (!Locale.forLanguageTag(culture).getLanguage().equals("en"))
			throw new HttpError(404, "No verse of the day in " + culture);

		List<String> verses = new ArrayList<>();
		for (SampleTexts.Paragraph paragraph : SampleTexts.paragraphs(SampleTexts.resource("LLS:LEB")))
		{
			if (paragraph.milestone != null && !verses.contains(paragraph.milestone))
				verses.add(paragraph.milestone);
		}
		String verse = verses.get((day.getDayOfYear() - 1) % verses.size());
		ObjectNode answer = JSON.createObjectNode();
		answer.putObject("reference").put("text", SampleTexts.renderReference(verse)).put("value", verse);
		answer.putArray("files").addObject().put("uri", "http://" + request.header("Host") + getPath() + "/images/" + day + ".png");
		request.reply(answer);
	}

	/** A plain PNG of one colour (worked out from seed). */
	static byte[] png(int seed, int width, int height) throws IOException
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.4f, 0.8f);
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
