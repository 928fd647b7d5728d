/*
 * Runs one HTTP GET in the background and streams the body into an output stream that a subclass
 * supplies, then lets the subclass turn that stream into the result. The task takes its shared
 * client from the pool that NetworkManager registered it in. It retries on socket errors, unwraps
 * gzip bodies and records the server's Date header as the server time. mState moves from Loading
 * through Processing to Done, or to a failure state. On the UI thread the task leaves its pool,
 * reports failures to a MainActivity context and hands the result, null on failure, to the
 * callback.
 */
package de.evlator.schlankfit.net;

import android.content.Context;
import android.os.AsyncTask;

import de.evlator.schlankfit.MainActivity;
import de.evlator.schlankfit.http.HttpClientTaskState;
import de.evlator.schlankfit.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.HttpConnectionParams;

abstract class AbstractDownloadTask<T> extends AsyncTask<String, Void, T>
{
	protected final NetworkCallback<T> callback;
	protected Context context;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	protected HttpClientTaskState mState = HttpClientTaskState.Pending;
	/**
	 * Holds the HTTP status code when it is not 200.
	 */
	protected int aResponseState;
	protected int lastModified;

	protected AbstractDownloadTask(NetworkCallback<T> callback) {
		this.callback = callback;
	}

	@Override
	protected final T doInBackground(String... params)
	{
		// Found because executeTask puts the task into its pool before it starts it.
		final NetworkManager.NetworkPool pool = NetworkManager.getPool(this);
		OutputStream dos = null;
		boolean reroll = true;
		final byte[] buffer = new byte[4096];
		int connectTries = 0;
		int timeoutTries = 0;
		mState = HttpClientTaskState.Loading;
		final HttpGet request = new HttpGet(params[0]);
		request.addHeader("Accept-Encoding", "gzip");
		// The client is created lazily and shared by all tasks of one pool; the pool runs its
		// tasks on a single thread, so they never create or use it concurrently.
		DefaultHttpClient aClient = pool.client;
		if (aClient == null)
		{
			aClient = new DefaultHttpClient();
			pool.client = aClient;
			aClient.setReuseStrategy(new DefaultConnectionReuseStrategy());
			// The client's own handler retries up to 3 times, even for requests already sent; the
			// loop below adds its own retries on top. Both timeouts are 15 seconds.
			aClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));
			HttpConnectionParams.setConnectionTimeout(aClient.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(aClient.getParams(), 15000);
		}
		T result = null;
		try
		{
			while (reroll && !this.isCancelled())
			{
				reroll = false;
				HttpResponse aResponse;
				try
				{
					aResponse = aClient.execute(request);
				}
				catch (IOException e)
				{
					// connectTries counts failed executes: the first and second failures go round
					// again, and the third is rethrown, so there are at most three attempts per
					// response.
					if ((e instanceof SocketTimeoutException || e instanceof SocketException) && ++connectTries < 3)
					{
						reroll = true;
						continue;
					}
					throw e;
				}
				if (request.isAborted())
				{
					// result is still null here; the outer finally discards any stream already
					// opened.
					return result;
				}
				final HttpEntity aEntity = aResponse.getEntity();
				// A response came back, so the connection retry budget starts again.
				connectTries = 0;
				if (aResponse.getStatusLine().getStatusCode() != 200)
				{
					mState = HttpClientTaskState.FailureNonOkStatusCodeReceived;
					aResponseState = aResponse.getStatusLine().getStatusCode();
					// Reading the body to its end lets the pooled client reuse the connection.
					aEntity.consumeContent();
					return result;
				}
				InputStream dis = aEntity.getContent();

				// The output stream is opened on the first response, and again after a read error
				// discarded the partial body.
				if (dos == null)
				{
					// -1 means no length is known. If the subclass returns null, the write below
					// throws and the catch turns that into a failure state.
					dos = getOutputStream(-1);
				}
				Header aHeader = aResponse.getFirstHeader("Date");
				if (aHeader != null)
				{
					final String sDate = aHeader.getValue();
					if (sDate != null)
					{
						try {
							// Any parse failure is swallowed, so a bad Date header never fails the
							// download.
							final long date = DateUtils.parseDate(sDate).getTime();
							synchronized (NetworkManager.class) {
								NetworkManager.setServerTime(date);
							}
						}
						catch (Throwable t) {
						}
					}
				}
				aHeader = aResponse.getFirstHeader("Content-Encoding");
				if (aHeader != null && "gzip".equals(aHeader.getValue()))
				{
					dis = new GZIPInputStream(dis);
				}
				try
				{
					// read returns -1 at end of stream, which ends the loop.
					for (int nRead = dis.read(buffer); nRead > 0; nRead = dis.read(buffer))
					{
						dos.write(buffer, 0, nRead);
					}
				}
				catch (IOException e)
				{
					if (request.isAborted())
					{
						return result;
					}
					// Socket errors while reading restart the request into a fresh stream.
					// timeoutTries 1 to 3 reroll, and the fourth is rethrown, as is any other
					// IOException.
					if (e instanceof SocketTimeoutException || e instanceof SocketException)
					{
						if (++timeoutTries > 3) throw e;
						reroll = true;
						discardOutputStream(dos);
						dos = null;
					}
					else throw e;
				}
				finally
				{
					// On a reroll the partial body is abandoned and not drained; otherwise the
					// rest is consumed so the connection can be reused.
					if (!reroll) aEntity.consumeContent();
					dis.close();
				}
			}
			mState = HttpClientTaskState.Processing;
			// processResult takes over dos, so it is cleared here to keep the finally block from
			// discarding it.
			result = processResult(dos, params);
			dos = null;
			// processResult may set its own state, which is then kept.
			if (mState == HttpClientTaskState.Processing) mState = HttpClientTaskState.Done;
		}
		catch (Throwable t1)
		{
			// A failure state set earlier, such as a non-200 status, is kept as it is.
			if (!mState.isFailure())
			{
				if (mState == HttpClientTaskState.Loading)
				{
					// SocketTimeoutException is an InterruptedIOException, so timeouts that
					// exhaust the retries are not logged.
					if (!(t1 instanceof InterruptedIOException))
					{
						Log.e(this, ".run() [url=" + params[0] + "] - caught exception", t1);
					}
					if (NetworkStatusTracker.isNetworkDown(context))
					{
						mState = HttpClientTaskState.FailureNetworkDown;
					}
					else
					{
						mState = HttpClientTaskState.FailureUnknown;
					}
				}
				else if (mState == HttpClientTaskState.Processing)
				{
					mState = HttpClientTaskState.FailureProcessing;
				}
				else
				{
					mState = HttpClientTaskState.FailureUnknown;
				}
			}
			result = null;
		}
		finally
		{
			if (dos != null)
			{
				discardOutputStream(dos);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(T result)
	{
		final NetworkManager.NetworkPool pool = NetworkManager.getPool(this);
		if (pool != null) {
			synchronized (pool) {
				// Freeing the URL key lets executeTask accept the same URL again.
				pool.tasks.removeAt(pool.tasks.indexOfValue(this));
			}
		}

		if (mState != HttpClientTaskState.Done)
		{
			// Only a MainActivity context gets feedback: the network-down handler, or otherwise a
			// generic error dialog.
			if (context instanceof MainActivity) {
				if (mState == HttpClientTaskState.FailureNetworkDown) ((MainActivity) context).onNetworkDown();
				else ((MainActivity) context).alert("Übertragungsfehler", "Es ist ein unbekannter Fehler aufgetreten. Bitte versuchen Sie es später erneut.");
			}
		}

		// The second argument is always true; a failure shows up only as a null result.
		if (callback != null) callback.onResult(result, true);
	}

	protected abstract T processResult(OutputStream dos, String... urls) throws IOException;
	protected abstract OutputStream getOutputStream(int length);
	protected abstract void discardOutputStream(OutputStream dos);
}
