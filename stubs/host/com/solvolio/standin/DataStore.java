// The stand-in server's memory: named collections of JSON documents, each saved as a file under the data folder.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class DataStore
{
	/** System property with the folder where the server saves what it is sent. */
	public static final String DATA_FOLDER_PROPERTY = "standin.data";
	/** System property with the sample data folder (stubs/data). */
	public static final String SAMPLE_FOLDER_PROPERTY = "standin.sample";

	private static final ObjectMapper JSON = new ObjectMapper();

	private final Map<String, Map<String, JsonNode>> m_collections = new LinkedHashMap<>();
	private final AtomicLong m_nextId = new AtomicLong(System.currentTimeMillis());

	public static File getDataFolder()
	{
		return new File(StandInServer.setting(DATA_FOLDER_PROPERTY, "target/standin-data"));
	}

	public static File getSampleFolder()
	{
		return new File(StandInServer.setting(SAMPLE_FOLDER_PROPERTY, "stubs/data"));
	}

	/** A sample data file under stubs/data, e.g. sampleFile("accounts/users.json"). */
	public static File sampleFile(String relativePath)
	{
		return new File(getSampleFolder(), relativePath);
	}

	/** A sample JSON file under stubs/data, or null when it doesn't exist. */
	public static JsonNode readSample(String relativePath)
	{
		File file = sampleFile(relativePath);
		if (!file.isFile())
			return null;
		try
		{
			return JSON.readTree(file);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** A new unique id. */
	public String newId()
	{
		return Long.toString(m_nextId.incrementAndGet(), 36);
	}

	/** A document of a collection, or null. */
	public synchronized JsonNode get(String collection, String id)
	{
		return collection(collection).get(id);
	}

	/** All documents of a collection, in the order they were first saved. */
	public synchronized List<JsonNode> list(String collection)
	{
		return new ArrayList<>(collection(collection).values());
	}

	public synchronized Map<String, JsonNode> entries(String collection)
	{
		return new LinkedHashMap<>(collection(collection));
	}

	/** Keeps a document in memory and saves it under the data folder. */
	public synchronized void put(String collection, String id, JsonNode document)
	{
		collection(collection).put(id, document);
		File file = documentFile(collection, id);
		try
		{
			Files.createDirectories(file.getParentFile().toPath());
			JSON.writeValue(file, document);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Removes a document; false when there was none. */
	public synchronized boolean remove(String collection, String id)
	{
		boolean removed = collection(collection).remove(id) != null;
		documentFile(collection, id).delete();
		return removed;
	}

	private Map<String, JsonNode> collection(String name)
	{
		return m_collections.computeIfAbsent(name, this::load);
	}

	private Map<String, JsonNode> load(String name)
	{
		Map<String, JsonNode> documents = new LinkedHashMap<>();
		File[] files = folder(name).listFiles((dir, fileName) -> fileName.endsWith(".json"));
		if (files == null)
			return documents;
		java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		for (File file : files)
		{
			String fileName = file.getName();
			try
			{
				documents.put(URLDecoder.decode(fileName.substring(0, fileName.length() - 5), StandardCharsets.UTF_8), JSON.readTree(file));
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return documents;
	}

	private static File folder(String collection)
	{
		return new File(getDataFolder(), URLEncoder.encode(collection, StandardCharsets.UTF_8));
	}

	private static File documentFile(String collection, String id)
	{
		return new File(folder(collection), URLEncoder.encode(id, StandardCharsets.UTF_8) + ".json");
	}
}
