/*
 * Builds and sends a multipart/form-data POST. The constructor opens the connection and its output
 * stream at once, so the request begins when the object is made. addFormField and addFilePart then
 * write parts in call order, and finishUpload must be called last, once, to close the body and
 * read the reply. Text headers go through the writer while file bytes go straight to the
 * underlying stream, which is why the writer is flushed around the raw bytes.
 */
package com.seltavik.ld.lang.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MultipartUploader {

	private final String boundary;
	private HttpURLConnection connection;
	private OutputStream outputStream;
	private PrintWriter writer;
	private String charset;

	
	public MultipartUploader(String requestURL, String charset)
			throws IOException {
		this.charset = charset;

		// creates a unique boundary based on time stamp
		boundary = "===" + System.currentTimeMillis() + "===";

		connection = (HttpURLConnection) new URL(requestURL).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		connection.setRequestProperty("User-Agent", "CodeJava Agent");
		connection.setRequestProperty("Test", "Bonjour");

		outputStream = connection.getOutputStream();
		// Auto-flush applies only to println and format, not append, so each part also flushes
		// explicitly.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
				true);
	}

	/**
	 * Adds a form field to the request
	 * 
	 * @param name field name
	 * @param value field value
	 */
	public void addFormField(String name, String value) {
		// Each part is a boundary line prefixed with two dashes, its headers, a blank line and the
		// value, all ending in CRLF.
		writer.append("--" + boundary).append("\r\n");
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
				.append("\r\n");
		writer.append("Content-Type: text/plain; charset=" + charset).append(
				"\r\n");
		writer.append("\r\n");
		writer.append(value).append("\r\n");
		writer.flush();
	}

	/**
	 * Adds a upload file section to the request
	 * 
	 * @param fieldName name attribute in <input type="file" name="..." />
	 * @param uploadFile a File to be uploaded
	 * @throws IOException
	 */
	public void addFilePart(String fieldName, File uploadFile)
			throws IOException {
		String fileName = uploadFile.getName();
		writer.append("--" + boundary).append("\r\n");
		writer.append(
				"Content-Disposition: form-data; name=\"" + fieldName
						+ "\"; filename=\"" + fileName + "\"")
				.append("\r\n");
		writer.append(
				"Content-Type: " + URLConnection.guessContentTypeFromName(fileName))
				.append("\r\n");
		writer.append("Content-Transfer-Encoding: binary").append("\r\n");
		writer.append("\r\n");
		// Flushing the headers here keeps them ahead of the file bytes, which are written directly
		// to outputStream.
		writer.flush();

		FileInputStream inputStream = new FileInputStream(uploadFile);
		try {
			byte[] buffer = new byte[4096];
			int bytesRead = -1;
			// The file is copied in chunks of up to 4096 bytes until read returns -1. The input
			// stream is closed even if copying fails.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
		} finally {
			inputStream.close();
		}

		writer.append("\r\n");
		writer.flush();		
	}
	

	public List<String> finishUpload() throws IOException {
		List<String> response = new ArrayList<String>();
		// Each part already ends in a line break, so the closing boundary follows at once.
		writer.append("--" + boundary + "--").append("\r\n");
		// Closing the writer also closes the output stream, so no part can be added after this
		// point.
		writer.close();

		try {
			// checks server's status code first
			int status = connection.getResponseCode();
			// Only 200 counts as success, and the body lines are returned without their line
			// breaks. Any other status throws, and the connection is disconnected either way.
			if (status == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				try {
					String line = null;
					while ((line = reader.readLine()) != null) {
						response.add(line);
					}
				} finally {
					reader.close();
				}
			} else {
				throw new IOException("Server returned non-OK status: " + status);
			}
		} finally {
			connection.disconnect();
		}
		return response;
	}
}
