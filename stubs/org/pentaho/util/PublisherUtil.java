/*
 * Stand-in for the publishing client of the maker's utility library, which no registry serves: it
 * posts the files, as multipart/form-data, to the publishing server and returns the server's reply
 * code as text ("3" is success). A server that cannot be reached gives FAILED.
 */
package org.pentaho.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.pentaho.core.admin.datasources.DataSourceInfo;

public class PublisherUtil {

	public static final String FAILED = "1"; //$NON-NLS-1$

	/**
	 * Also sends the data source's details, for the server to create it.
	 */
	public static String publish(String url, String path, File[] files, DataSourceInfo dsi, String publishPassword,
			String serverUserId, String serverPassword) {
		Map<String, String> fields = fields(path, publishPassword, serverUserId, serverPassword);
		fields.put("jndiName", dsi.getName()); //$NON-NLS-1$
		fields.put("jdbcDriver", dsi.getDriver()); //$NON-NLS-1$
		fields.put("jdbcUrl", dsi.getUrl()); //$NON-NLS-1$
		fields.put("jdbcUserId", dsi.getUserId()); //$NON-NLS-1$
		fields.put("jdbcPassword", dsi.getPassword()); //$NON-NLS-1$
		return post(url, fields, files);
	}

	public static String publish(String url, String path, File[] files, String publishPassword, String serverUserId,
			String serverPassword) {
		return post(url, fields(path, publishPassword, serverUserId, serverPassword), files);
	}

	private static Map<String, String> fields(String path, String publishPassword, String serverUserId, String serverPassword) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("publishPath", path); //$NON-NLS-1$
		fields.put("publishKey", publishPassword); //$NON-NLS-1$
		fields.put("userid", serverUserId); //$NON-NLS-1$
		fields.put("password", serverPassword); //$NON-NLS-1$
		return fields;
	}

	private static String post(String url, Map<String, String> fields, File[] files) {
		String boundary = "----publish" + System.nanoTime(); //$NON-NLS-1$
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				String value = field.getValue() == null ? "" : field.getValue(); //$NON-NLS-1$
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n" + value + "\r\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						.getBytes(StandardCharsets.UTF_8));
			}
			for (File file : files) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() //$NON-NLS-1$ //$NON-NLS-2$
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
				body.write(Files.readAllBytes(file.toPath()));
				body.write("\r\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			}
			body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST"); //$NON-NLS-1$
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary); //$NON-NLS-1$ //$NON-NLS-2$
			try (OutputStream out = connection.getOutputStream()) {
				body.writeTo(out);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return FAILED;
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		} catch (IOException e) {
			return FAILED;
		}
	}
}
