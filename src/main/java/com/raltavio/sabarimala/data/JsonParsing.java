/*
 * Wraps an AsyncTask whose background step does no work and returns null, then tells a registered
 * listener on the UI thread that it has finished.
 */
package com.raltavio.sabarimala.data;

import android.content.Context;
import android.os.AsyncTask;

public class JsonParsing extends AsyncTask<String, Void, Void> {

	private OnJsonParsingCompleted mCompleted;
	Context mContext;

	public interface OnJsonParsingCompleted {
		public void onJsonParsingCompleted();
	}

	public void setOnJsonParsingCompleted(OnJsonParsingCompleted mCompleted) {
		this.mCompleted = mCompleted;
	}

	public JsonParsing(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(String... jsonString) {

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// setOnJsonParsingCompleted has to be called before the task finishes, since mCompleted is
		// called here without a null test.
		mCompleted.onJsonParsingCompleted();
	}

}
