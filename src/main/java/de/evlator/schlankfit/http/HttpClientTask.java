/*
 * Models one HTTP request job that subclasses fill in through the onProcess, onFinish and
 * onFailure hooks, which do nothing by default. The state starts at None, abort moves it to
 * Cancelled, and resetState returns it to None.
 */
package de.evlator.schlankfit.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class HttpClientTask 
{
	HttpRequestBase mRequest;
	String mTitle;
	String mMessage;
	String mUrl;
	HttpClientTaskState mState;
	
	public HttpClientTask() {
		mState = HttpClientTaskState.None;
	}
	
	protected final String getUrl() {
		return mUrl;
	}
	
	public boolean isAggressiveWanted() {
		return true;
	}

	public final HttpClientTaskState getState() {
		return mState;
	}
	
	/**
	 * Only a failure state is stored; any other value is ignored, so this cannot mark a task Done
	 * or Cancelled.
	 */
	protected void setErrorState(HttpClientTaskState state) {
		if (state.isFailure()) {
			mState = state;
		}
	}
	
	public void onProcess(InputStream is) throws IOException {}
	public void onFinish() {}
	public void onFailure(String failure, String message) {}
	
	/**
	 * Returns false once the state is Cancelled or a failure. Otherwise it sets Cancelled and
	 * aborts the request if one is set.
	 */
	public boolean abort() {
		if (!mState.isFinished()) {
			mState = HttpClientTaskState.Cancelled;
			if (mRequest != null) {
				mRequest.abort();
			}
			return true;
		}
		return false;
	}

	public void resetState() {
		mState = HttpClientTaskState.None;
	}
}
