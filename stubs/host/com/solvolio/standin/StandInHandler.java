// Base of the stand-in server's handlers: one service (a path prefix) each, with JSON helpers.
package com.solvolio.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StandInHandler implements HttpHandler
{
	protected static final ObjectMapper JSON = new ObjectMapper();

	protected final DataStore m_store;

	protected StandInHandler(DataStore store)
	{
		m_store = store;
	}

	/** The path prefix this handler serves, e.g. "/passage-lists". */
	public abstract String getPath();

	/** Handles one request; the path is relative to getPath() (e.g. "/lists/1" or ""). Throwing HttpError answers that status. */
	protected abstract void handle(Request request) throws Exception;

	@Override
	public final void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			handle(new Request(exchange, getPath()));
		}
		catch (HttpError e)
		{
			sendJson(exchange, e.status, JSON.createObjectNode().put("error", e.getMessage()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			sendJson(exchange, 500, JSON.createObjectNode().put("error", String.valueOf(e)));
		}
		finally
		{
			exchange.close();
		}
	}

	protected static void sendJson(HttpExchange exchange, int status, Object value) throws IOException
	{
		byte[] bytes = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : JSON.writeValueAsBytes(value);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, status, bytes);
	}

	protected static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException
	{
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length != 0)
		{
			try (OutputStream stream = exchange.getResponseBody())
			{
				stream.write(bytes);
			}
		}
	}

	/** An error answered with its HTTP status and {"error": message}. */
	public static final class HttpError extends RuntimeException
	{
		public final int status;

		public HttpError(int status, String message)
		{
			super(message);
			this.status = status;
		}
	}

	/** One request: method, relative path, query, body and the reply. */
	public static final class Request
	{
		public final HttpExchange exchange;
		public final String method;
		/** The path after the handler's prefix, "" or starting with "/". */
		public final String path;
		public final Map<String, String> query = new LinkedHashMap<>();
		private byte[] m_body;

		Request(HttpExchange exchange, String prefix)
		{
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			String fullPath = exchange.getRequestURI().getPath();
			String rest = fullPath.length() > prefix.length() ? fullPath.substring(prefix.length()) : "";
			this.path = rest.equals("/") ? "" : rest;
			String rawQuery = exchange.getRequestURI().getRawQuery();
			if (rawQuery != null)
			{
				for (String part : rawQuery.split("&"))
				{
					int equals = part.indexOf('=');
					String key = equals < 0 ? part : part.substring(0, equals);
					String value = equals < 0 ? "" : part.substring(equals + 1);
					query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
				}
			}
		}

		public byte[] body() throws IOException
		{
			if (m_body == null)
			{
				try (InputStream stream = exchange.getRequestBody())
				{
					m_body = stream.readAllBytes();
				}
			}
			return m_body;
		}

		public String bodyText() throws IOException
		{
			return new String(body(), StandardCharsets.UTF_8);
		}

		/** The body as JSON (an empty object when there is none). */
		public JsonNode json() throws IOException
		{
			byte[] bytes = body();
			return bytes.length == 0 ? JSON.createObjectNode() : JSON.readTree(bytes);
		}

		public String header(String name)
		{
			return exchange.getRequestHeaders().getFirst(name);
		}

		public void reply(int status, Object json) throws IOException
		{
			sendJson(exchange, status, json);
		}

		public void reply(Object json) throws IOException
		{
			sendJson(exchange, 200, json);
		}

		public void replyBytes(int status, String contentType, byte[] bytes) throws IOException
		{
			exchange.getResponseHeaders().set("Content-Type", contentType);
			send(exchange, status, bytes);
		}

		public HttpError notFound()
		{
			return new HttpError(404, "Not found: " + method + " " + exchange.getRequestURI());
		}
	}
}
