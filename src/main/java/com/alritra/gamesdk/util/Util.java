/*
 * Sends form-encoded HTTP requests. request makes the blocking call and returns the body as UTF-8
 * text, and ApiHelper wraps it in an Observable. sendMsg copies a Bundle into a map and runs
 * request on an RxJava IO worker, then reports the body or the exception type to a
 * RequestListener. getGoogleplaySkus is sendMsg with no state object.
 */
package com.alritra.gamesdk.util;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import rx.Scheduler;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class Util {

	public interface RequestListener {
		void onComplete(String url, String response);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);

		void onMalformedURLException(MalformedURLException e);
	}

	/**
	 * 在后台线程发送请求，结果交给 listener
	 */
	public static void sendMsg(final String url, Bundle params, final boolean post,
			final RequestListener listener, Object state) {
		// The Bundle is copied on the caller's thread, before the worker runs, so the worker never
		// reads the Bundle itself.
		final Map<String, String> form = new HashMap<>();
		for (String key : params.keySet()) {
			form.put(key, params.getString(key));
		}
		// Each request gets a new worker, and the finally block unsubscribes it once the listener
		// has been called, whatever the outcome.
		final Scheduler.Worker worker = Schedulers.io().createWorker();
		worker.schedule(new Action0() {
			@Override
			public void call() {
				try {
					listener.onComplete(url, request(url, form, post));
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				} finally {
					worker.unsubscribe();
				}
			}
		});
	}

	public static void getGoogleplaySkus(String url, Bundle params, boolean post,
			RequestListener listener) {
		sendMsg(url, params, post, listener, null);
	}

	/**
	 * 以表单发送 params（post 为 false 时放在 url 后），返回响应内容；404 抛出 FileNotFoundException
	 */
	public static String request(String url, Map<String, String> params, boolean post)
			throws IOException {
		// Example: a=1 and b="x y" give a=1&b=x+y, in the map's iteration order.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		// For GET the form goes after a question mark, so empty params give the url followed by a
		// bare ?; for POST the url is used unchanged and the form goes in the body.
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + form)
				.openConnection();
		try {
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Closing the stream finishes the body before getInputStream asks for the
				// response.
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.toString().getBytes("UTF-8"));
				}
			}
			// getInputStream throws IOException for error statuses; otherwise the body is read in
			// 4096-byte chunks until read returns -1.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					body.write(buf, 0, n);
				}
				return body.toString("UTF-8");
			}
		} finally {
			// Runs even when reading fails, so the connection is released on every path.
			conn.disconnect();
		}
	}
}
