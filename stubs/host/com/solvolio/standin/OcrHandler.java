// Stand-in for the library API's OCR (POST /library/ocr/findReferences?language=): no text recognition runs here; a photo
// is read by finding which sample page (stubs/data/images/*.png, its printed text beside it in *.txt) it shows: the ink
// (dark pixels) inside the photo's printed part is compared with each page's, cell by cell. Text carried in the photo (a
// JPEG comment segment, or the body itself when it is plain text) is read too. Bible references in that text are
// returned with the verse text of the first sample Bible that has it.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class OcrHandler extends StandInHandler
{
	private static final Pattern REFERENCE = Pattern.compile("((?:[1-3]\\s?)?[A-Z][a-z]+(?: of [A-Z][a-z]+)?)\\.?\\s+(\\d+)(?:\\s*:\\s*(\\d+))?");

	public OcrHandler(DataStore store)
	{
		super(store);
	}

	@Override
	public String getPath()
	{
		return "/library/ocr";
	}

	@Override
	protected void handle(Request request) throws Exception
	{
		if (!request.method.equals("POST") || !request.path.equals("/findReferences"))
			throw request.notFound();
		if (request.header("Authorization") == null)
			throw new HttpError(401, "Sign-in required");
		String text = textOf(request.body()) + pageShown(request.body());
		Set<String> seen = new LinkedHashSet<>();
		ArrayNode references = JSON.createArrayNode();
		Matcher matcher = REFERENCE.matcher(text);
		while (matcher.find())
		{
			int[] reference = SampleTexts.parseTypedReference(matcher.group(0));
			if (reference == null || reference.length < 2)
				continue;
			StringBuilder raw = new StringBuilder("bible");
			for (int part : reference)
				raw.append('.').append(part);
			if (!seen.add(raw.toString()))
				continue;
			ObjectNode entry = references.addObject();
			ObjectNode referenceNode = entry.putObject("reference");
			referenceNode.put("raw", raw.toString());
			referenceNode.put("display", SampleTexts.renderReference(raw.toString()));
			ObjectNode contents = contents(reference);
			if (contents != null)
				entry.set("contents", contents);
		}
		ObjectNode result = JSON.createObjectNode();
		result.set("references", references);
		request.reply(result);
	}

	/** The text of the first sample Bible's paragraphs inside the reference, or null. */
	private static ObjectNode contents(int[] reference)
	{
		for (JsonNode resource : SampleTexts.resources())
		{
			if (!"Bible".equals(resource.path("type").asText()))
				continue;
			StringBuilder xml = new StringBuilder();
			for (SampleTexts.Paragraph paragraph : SampleTexts.paragraphs(resource))
			{
				if (SampleTexts.within(paragraph.milestone, reference) && !paragraph.text.equals(paragraph.articleTitle))
					xml.append(paragraph.xml);
			}
			if (xml.length() > 0)
			{
				ObjectNode contents = JSON.createObjectNode();
				contents.put("resourceId", resource.path("resourceId").asText());
				contents.put("richTextXml", xml.toString());
				return contents;
			}
		}
		return null;
	}

	/** The comment segments of a JPEG, or the whole body when it isn't one. */
	static String textOf(byte[] body)
	{
		if (body.length < 4 || (body[0] & 0xFF) != 0xFF || (body[1] & 0xFF) != 0xD8)
			return new String(body, StandardCharsets.UTF_8);
		StringBuilder text = new StringBuilder();
		int i = 2;
		while (i + 4 <= body.length && (body[i] & 0xFF) == 0xFF)
		{
			int marker = body[i + 1] & 0xFF;
			if (marker == 0xDA || marker == 0xD9)
				break;
			int length = ((body[i + 2] & 0xFF) << 8) | (body[i + 3] & 0xFF);
			if (marker == 0xFE && i + 2 + length <= body.length)
				text.append(new String(body, i + 4, length - 2, StandardCharsets.UTF_8)).append('\n');
			i += 2 + length;
		}
		return text.toString();
	}

	/** The printed text of the sample page the photo shows, or "" (no page, or not an image). */
	static String pageShown(byte[] body) throws IOException
	{
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(body));
		File[] pages = DataStore.sampleFile("images").listFiles((folder, name) -> name.endsWith(".png"));
		if (photo == null || pages == null)
			return "";
		boolean[] seen = ink(photo);
		for (File page : pages)
		{
			File text = new File(page.getPath().replaceAll("png$", "txt"));
			boolean[] printed = ink(ImageIO.read(page));
			int both = 0, either = 0;
			for (int i = 0; i < seen.length; i++)
			{
				both += seen[i] && printed[i] ? 1 : 0;
				either += seen[i] || printed[i] ? 1 : 0;
			}
			if (text.isFile() && either > 0 && both >= either * 0.7)
				return new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8);
		}
		return "";
	}

	/** Which of 48 x 16 cells over the image's printed part (the box around its dark pixels) hold ink. */
	private static boolean[] ink(BufferedImage image)
	{
		int left = image.getWidth(), top = image.getHeight(), right = -1, bottom = -1;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (dark(image.getRGB(x, y)))
				{
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x);
					bottom = Math.max(bottom, y);
				}
		boolean[] cells = new boolean[48 * 16];
		for (int y = top; y <= bottom; y++)
			for (int x = left; x <= right; x++)
				if (dark(image.getRGB(x, y)))
					cells[(y - top) * 16 / (bottom - top + 1) * 48 + (x - left) * 48 / (right - left + 1)] = true;
		return cells;
	}

	private static boolean dark(int rgb)
	{
		return ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) < 3 * 128;
	}
}
