/*
 * Low-level URL access for the login API classes. getConnection opens a connection, getJSONFromUrl
 * sends a form-encoded body and reads the whole reply as text, and getUrlData reads a URL without
 * sending a body. Every method catches its own exceptions, prints them and returns null, so
 * callers see a failure only as a null result. Replies are read line by line and rejoined with
 * "\n" after each line, so non-empty text always ends with a newline.
 */
package com.pelnetec.login.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class ApiHelper {

	/**
	 * Both branches get the connection from url.openConnection(); the https branch only casts it.
	 * An IOException gives null.
	 */
	public static URLConnection getConnection(URL url)
	{
		URLConnection conn = null;

		try
		{
			if (url.getProtocol().toLowerCase().equals("https"))
			{
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				conn = https;
			}
			else
			{
				conn = url.openConnection();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return conn;
	}

	/**
	 * urlParams is written as the request body whatever method is passed, and the caller must
	 * supply it already form-encoded.
	 */
	public static String getJSONFromUrl(String url, String urlParams, String method) {
		HttpURLConnection urlConnection = null;

		try {
			URL url2 = new URL(url);
			urlConnection = (HttpURLConnection) ApiHelper.getConnection(url2);
			urlConnection.setRequestMethod(method);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			OutputStream os = urlConnection.getOutputStream();
			// getBytes() with no argument, and the InputStreamReader below, use the platform
			// default charset.
			os.write(urlParams.getBytes());
			os.flush();
			os.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
			return builder.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			assert urlConnection != null;
			urlConnection.disconnect();
		}

		return null;
	}

	/**
	 * Same as the three-argument form except that accessKey is also sent as the Access-Key header.
	 */
	public static String getJSONFromUrl(String url, String urlParams, String method, String accessKey) {
		HttpURLConnection urlConnection = null;

		try {
			URL url2 = new URL(url);
			urlConnection = (HttpURLConnection) ApiHelper.getConnection(url2);
			urlConnection.setRequestMethod(method);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Access-Key", accessKey);

			OutputStream os = urlConnection.getOutputStream();
			os.write(urlParams.getBytes());
			os.flush();
			os.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
			return builder.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			assert urlConnection != null;
			urlConnection.disconnect();
		}

		return null;
	}

	public static String getUrlData(String url)
	{
		URLConnection conn;
		String data = null;

		try
		{
			URL resource = new URL(url);
			conn = ApiHelper.getConnection(resource);
			// Only the connect timeout is set: 10*1000 = 10000 ms. Reading uses the connection's
			// default read timeout.
			conn.setConnectTimeout( 10*1000 );

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				builder.append(line).append("\n");
			}
			reader.close();

			data = builder.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return data;
	}

}
