/*
 * Sends a user contribution to a crowdsourcing endpoint from a background thread, in one of two
 * modes chosen by the constructor. A new contribution builds an XML payload from its attributes,
 * form-encodes it with the other fields, and posts it when the network is available. If no success
 * reply arrives, it is stored in UserDataStore with a timestamp. A resend posts the stored
 * parameters again and deletes the stored record once the server reports success. In both modes
 * any image or audio file is uploaded by multipart before the post.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.seltavik.ld.lang.common.AppConfig;
import com.seltavik.ld.lang.model.Contribution;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ContributionUploadTask extends
		AsyncTask<Void, Void, String> {

	private HttpFetcher client;
	protected Activity activity;
	private String serverResponse;
	private String xmlPayload;
	private String requestParams;
	private String title;
	private ArrayList<String> attributes;
	private String imagePath;
	private String audioPath;
	private String productLine;
	private String datasetCode;
	private String email;
	private String appName;

	/**
	 * Set by the constructor that is used: true for a stored contribution, false for a new one.
	 */
	private boolean isResend = false;
	private Contribution contributionData;

	public ContributionUploadTask() {
		super();
	}

	/**
	 * In resend mode, title, attributes and datasetCode stay unset, because the stored post
	 * details are sent unchanged.
	 */
	public ContributionUploadTask(Activity activity,
			Contribution contribution, String user_email) {
		super();
		isResend = true;
		this.activity = activity;
		this.imagePath = contribution.getImagePath();
		this.audioPath = contribution.getAudioPath();
		contributionData = contribution;
		productLine = contribution.getProductLine();
		email = user_email;
		appName = contribution.getAppName();
	}

	public ContributionUploadTask(Activity activity,
			String title, ArrayList<String> attributes,
			String imagePath, String audio, String productLine,
			String datasetCode, String user_email, String appName) {
		super();
		isResend = false;
		this.title = title;
		this.activity = activity;
		this.attributes = attributes;
		this.imagePath = imagePath;
		this.audioPath = audio;
		this.productLine = productLine;
		this.datasetCode = datasetCode;
		this.email = user_email;
		this.appName = appName;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(
			final Void... params) {
		return uploadContribution(params);
	}

	protected String uploadContribution(
			final Void... params) {
		client = new HttpFetcher();

		if (!isResend) {

			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?"
							+ ">\t"
							+ "<crowdsourcing>");
			// Each attribute becomes a numbered key starting at 1. For example, ["a","b"] gives
			// attribute1 wrapped around a and attribute2 wrapped around b, each value inside
			// CDATA.
			for (int i = 0; i < attributes.size(); i++) {
				sb.append("<data><key>attribute"
						+ (i + 1)
						+ "</key>"
						+ "<value><![CDATA["
						+ attributes.get(i)
						+ "]]></value>"
						+ "</data>");
			}
			sb.append("</crowdsourcing>");
			xmlPayload = sb.toString();

			// The given values are form-encoded, so an &, + or = in them stays inside its field.
			requestParams = "format=xml&platform=android&token=YOUR_API_TOKEN"
					+ "&action=crowdsourcingdata&email="
					+ encode(email)
					+ "&app_id=YOUR_APP_ID"
					+ "&prod_line=" + encode(productLine)
					+ "&dataset_code="
					+ encode(datasetCode)
					+ "&app_name="
					+ encode(appName)
					+ "&xmlstring=" + encode(xmlPayload);

			try {
				// When offline, serverResponse stays null, so the contribution is stored below.
				if (AppConfig.isNetworkAvailable(activity)) {
					handleResponse(client, requestParams);
				}
				// Kept to be sent again when offline or when the server did not report success.
				if (serverResponse == null || !serverResponse.contains("Success")) {
					String dateFormat = "EEE, d MMM yyyy, HH:mm";
					SimpleDateFormat sdf = new SimpleDateFormat(
							dateFormat);
					String date = sdf.format(Calendar
							.getInstance().getTime());
					// The already encoded requestParams are stored, so a resend posts exactly the
					// same body. The date, to the minute, is what a later successful resend passes
					// to deleteContributionByDate.
					Contribution contributionData = new Contribution(
							title, imagePath, audioPath,
							requestParams, date, productLine, appName);
					UserDataStore.getInstance(activity)
							.insertContribution(contributionData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				// A resend posts without checking the network; any exception is only printed.
				handleResponse(client,
						contributionData.getPostDetails());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Only a new contribution closes its activity; a resend leaves the screen as it is.
	 */
	protected void onUploadComplete(
			final String unused) {

		if (!isResend)
			activity.finish();

		System.out.println("Contribution Post Execution");
	}

	@Override
	protected void onPostExecute(
            final String unused) {
		onUploadComplete(unused);
	}

	/**
	 * File uploads run first and do not affect the post result. Success means the reply contains
	 * "Success" anywhere.
	 */
	private void handleResponse(HttpFetcher client,
			String payload) {

		if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
			uploadFile(imagePath, "image", productLine);
		}

		if (audioPath != null && !audioPath.equalsIgnoreCase("")) {
			uploadFile(audioPath, "audio", productLine);
		}

		// POST data into server and get response.
		serverResponse = client.post("https://api.crowdsource.example/cs/csource/", payload);

		// Only a resend deletes its stored record; a new contribution is stored by
		// uploadContribution instead.
		if (serverResponse != null
				&& serverResponse.length() != 0
				&& serverResponse.contains("Success")
				&& isResend)

			UserDataStore.getInstance(activity)
					.deleteContributionByDate(
							contributionData.getDate());
	}

	/**
	 * String.valueOf turns null into the text "null" before encoding. For example, "a&b=c" becomes
	 * "a%26b%3Dc" and a space becomes "+".
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The local file is deleted only when the last reply line contains "Success"; otherwise it
	 * stays on disk. An IOException is printed and the file is kept.
	 */
	public void uploadFile(String path, String fileType,
			String proLine) {
		String charset = "UTF-8";

		File uploadFile = new File(path);

		String uploadServiceLocation = "https://uploader.example/dataUploader";

		try {
			MultipartUploader multipart = new MultipartUploader(
					uploadServiceLocation,
					charset);

			multipart.addFormField("fltype", fileType);
			multipart.addFormField("prodline", proLine);
			multipart.addFilePart("file", uploadFile);

			List<String> response = multipart
					.finishUpload();
			System.out.println("SERVER REPLIED:");

			if (response != null && !response.isEmpty()
					&& response.get(
							response.size() - 1)
							.contains("Success")
					&& uploadFile.exists())
				uploadFile.delete();

			for (String line : response) {
				System.out.println(line);
			}
		} catch (IOException ex) {
			System.err.println(ex);
		}
	}

}
