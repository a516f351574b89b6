/*
 * Sends one string as a gzip-compressed HTTP POST on a background thread and reports through a
 * callback whether the server answered 200. A Request carries the URL and body, doInBackground
 * sends it through makeRequest, and onPostExecute passes the boolean to the OnRequestSend listener
 * on the main thread.
 */
package com.eltenix.core.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

class CoreAsyncTask extends AsyncTask<CoreAsyncTask.Request, Object, Boolean>
{
	static class Request
	{
		private String url;

		private String data;

		Request(String url, String data)
		{
			this.data = data;
			this.url = url;
		}

		public String getUrl()
		{
			return url;
		}

		public String getData()
		{
			return data;
		}

		/**
		 * Returns the body gzipped, or its raw bytes in the platform default charset if
		 * compression throws.
		 */
		byte[] getZippedPostData()
		{
			byte[] result = data.getBytes();

			try
			{
				// Zip the data
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				GZIPOutputStream gzip = new GZIPOutputStream(bos);

				gzip.write(data.getBytes());

				gzip.flush();

				// Closing the gzip stream writes its trailer, so the bytes must be read from bos
				// only after this.
				gzip.close();

				result = bos.toByteArray();

				bos.close();
			}
			catch (Exception ex)
			{
				// do nothing
			}

			return result;
		}
	}

	interface OnRequestSend
	{
		void OnSend(boolean success);
	}

	private OnRequestSend onRequestSend;

	CoreAsyncTask(OnRequestSend onRequestSend)
	{
		super();
		this.onRequestSend = onRequestSend;
	}

	@Override
	protected Boolean doInBackground(Request... params)
	{
		// Only the first Request is sent; any others passed to execute are ignored.
		final Request request = params[0];

		return makeRequest(request);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);

		Logger.d("OnPostExecute: " + result);

		if (onRequestSend != null)
		{
			onRequestSend.OnSend(result);
		}
	}

	private boolean makeRequest(Request request)
	{
		boolean result = false;

		HttpURLConnection con = null;

		OutputStream os = null;

		try
		{
			final URL url = new URL(request.getUrl());

			con = (HttpURLConnection) url.openConnection();

			// Redirects are not followed, so a 3xx answer counts as failure, as do any other
			// non-200 code and a timeout after 10 seconds.
			con.setInstanceFollowRedirects(false);

			con.setConnectTimeout(10000);

			con.setReadTimeout(10000);

			con.setDoOutput(true);

			os = con.getOutputStream();

			os.write(request.getZippedPostData());

			os.flush();

			os.close();

			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				result = true;
			}

			Logger.d("Url: " + request.getUrl() + "\nPost: " + request.getData() + "\nCode: " + con.getResponseCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}

			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return result;
	}
}
