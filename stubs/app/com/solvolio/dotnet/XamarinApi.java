// Stand-in for the .NET core bridge: passes each request as JSON to the stand-in server
// (POST <ServerBaseUrl>/dotnet/<api>/<method>) and returns its JSON reply: {"value": ...} or {"error": ..., "code": ...}.
package com.solvolio.dotnet;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvolio.commonlogos.LogosBaseUri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class XamarinApi
{
	/** The locale forced through DotNetInitializer.forceLocale, or null for the device's. */
	static volatile Locale s_forcedLocale;

	/**
	 * Runs one method of one API of the core on its JSON request and returns the JSON reply. A failure
	 * to reach the core is answered, as the core answers its own errors, with an error object.
	 */
	@NonNull
	public String handleRequest(@NonNull String api, @NonNull String method, @NonNull String json)
	{
		try
		{
			URL url = new URL(LogosBaseUri.getBaseUri().webAppUrl + "/dotnet/" + encode(api) + "/" + encode(method));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try
			{
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(30000);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				Locale locale = s_forcedLocale != null ? s_forcedLocale : Locale.getDefault();
				connection.setRequestProperty("Accept-Language", locale.toLanguageTag());
				try (OutputStream output = connection.getOutputStream())
				{
					output.write(json.getBytes(StandardCharsets.UTF_8));
				}
				int status = connection.getResponseCode();
				InputStream input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				String reply = input == null ? "" : readAll(input);
				if (reply.isEmpty())
					return errorReply("The core gave no answer (HTTP " + status + ").", "NoResponse");
				return reply;
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			return errorReply("The core could not be reached: " + e.getMessage(), "Unreachable");
		}
	}

	private static String encode(String value) throws IOException
	{
		return URLEncoder.encode(value, "UTF-8");
	}

	private static String readAll(InputStream input) throws IOException
	{
		try (InputStream stream = input)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = stream.read(buffer)) > 0)
				bytes.write(buffer, 0, count);
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private static String errorReply(String error, String code)
	{
		return new ObjectMapper().createObjectNode().put("error", error).put("code", code).toString();
	}
}
