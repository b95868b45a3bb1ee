/*
 * Takes only webhook URIs whose scheme-specific part parses as a URL. doExecute returns at once,
 * and a new thread sends the request with HttpURLConnection's default GET. On that background
 * thread, never the main one, the callback gets progress first, then either success with the body
 * or failure.
 */
package com.jalrilio.mdk.action;

import android.app.Activity;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * webhook:&lt;url&gt; calls the URL in the background and reports the stages of the call.
 */
public class WebhookActionHandler extends ActionHandlerAbstract
{
	public interface Callback
	{
		void onProgress(URL url);

		void onSuccess(URL url, String content);

		void onFail(URL url, String error);
	}

	private final Callback callback;

	public WebhookActionHandler(final Activity activity, final Callback callback)
	{
		super(activity);
		this.callback = callback;
	}

	@Override
	protected boolean doExecute(final Uri uri)
	{
		if (!"webhook".equals(uri.getScheme())) {
			return false;
		}
		final URL url;
		try {
			url = new URL(uri.getSchemeSpecificPart());
		}
		catch (final MalformedURLException e) {
			// A malformed URL is declined, so later handlers may still take the URI.
			return false;
		}
		new Thread(() -> call(url)).start();
		return true;
	}

	private void call(final URL url)
	{
		callback.onProgress(url);
		try {
			final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Only reads time out, after 30 seconds; connecting keeps the default.
			connection.setReadTimeout(30000);
			try {
				final int code = connection.getResponseCode();
				// Any status outside 200–299 fails with "HTTP " and the code.
				if (code / 100 != 2) {
					callback.onFail(url, "HTTP " + code);
					return;
				}
				final ByteArrayOutputStream content = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					final byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0; ) {
						content.write(buffer, 0, n);
					}
				}
				// The body is decoded as UTF-8 whatever charset the response declares.
				callback.onSuccess(url, content.toString("UTF-8"));
			}
			finally {
				connection.disconnect();
			}
		}
		catch (final IOException e) {
			// Any IOException, timeouts included, reaches onFail as its toString.
			callback.onFail(url, e.toString());
		}
	}
}
