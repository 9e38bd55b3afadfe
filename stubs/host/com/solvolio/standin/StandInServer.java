// Stand-in for the app's web services: one small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver).
// Each service is a StandInHandler registered in handlers() below.
package com.solvolio.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public final class StandInServer
{
	/** System property with the port; 0 picks any free port. */
	public static final String PORT_PROPERTY = "standin.port";
	public static final int DEFAULT_PORT = 8765;

	private static HttpServer s_server;
	private static DataStore s_store;

	private StandInServer()
	{
	}

	/** The one list of handlers: add a new service's handler here. */
	private static List<StandInHandler> handlers(DataStore store)
	{
		return Arrays.asList(
				new PingHandler(store),
				new PrayersHandler(store),
				new PassageListsApiHandler(store),
				new DocumentSharingApiHandler(store),
				new LibraryCatalogHandler(store),
				new AccountsHandler(store),
				new SyncHandler(store),
				new NotesApiHandler(store),
				new ReadingPlanTemplatesHandler(store),
				new ResourceCollectionsHandler(store),
				new LibrarySearchHandler(store),
				new LibraryFuzzySearchHandler(store),
				new WordLookupHandler(store),
				new OcrHandler(store),
				new LibraryReportsHandler(store),
				new BibleComparisonHandler(store),
				new MobileMediaHandler(store),
				new PrioritizedResourcesHandler(store),
				new VerseOfTheDayHandler(store),
				new VideoOfTheDayHandler(store),
				new HomepagePrayerListsHandler(store),
				new TyposHandler(store),
				new VisualCopyHandler(store),
				new UpdatesHandler(store),
				new LibraryResourcesHandler(store),
				new SermonsHandler(store),
				new MobileSearchHandler(store),
				new WebPagesHandler(store, "store"),
				new WebPagesHandler(store, "terms"),
				new CoverImagesHandler(store)
		);
	}

	/** Starts the server (once) on the given port, 0 = any free port, and returns its base URL. */
	public static synchronized String start(int port) throws IOException
	{
		if (s_server != null)
			return getBaseUrl();
		DataStore store = new DataStore();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		for (StandInHandler handler : handlers(store))
			server.createContext(handler.getPath(), handler);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "standin-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		s_store = store;
		s_server = server;
		return getBaseUrl();
	}

	/** Starts the server on the port of the standin.port property. */
	public static String start() throws IOException
	{
		return start(Integer.parseInt(setting(PORT_PROPERTY, Integer.toString(DEFAULT_PORT))));
	}

	/** A system property, or the default when it is unset or a Maven property left unresolved ("${...}"). */
	public static String setting(String name, String defaultValue)
	{
		String value = System.getProperty(name);
		return value == null || value.isEmpty() || value.startsWith("${") ? defaultValue : value;
	}

	public static synchronized void stop()
	{
		if (s_server == null)
			return;
		s_server.stop(0);
		s_server = null;
		s_store = null;
	}

	/** The base URL, without a trailing slash, e.g. http://127.0.0.1:8765. */
	public static synchronized String getBaseUrl()
	{
		if (s_server == null)
			throw new IllegalStateException("The stand-in server is not started.");
		return "http://127.0.0.1:" + s_server.getAddress().getPort();
	}

	/** The store of the running server. */
	public static synchronized DataStore getStore()
	{
		return s_store;
	}

	public static void main(String[] args) throws Exception
	{
		String baseUrl = start();
		System.out.println("Stand-in server at " + baseUrl + " (data: " + DataStore.getDataFolder().getAbsolutePath() + ")");
		Thread.currentThread().join();
	}
}
