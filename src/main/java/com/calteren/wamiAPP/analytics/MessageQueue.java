/*
 * Persists tracking records as an ArrayList that Gson reads from and writes to one private JSON
 * file. The constructor loads the saved records and saveToFile overwrites them with the current
 * contents. isFull compares the size with MAX_MESSAGES. Every read, write and close error is
 * logged and never thrown.
 */
package com.calteren.wamiAPP.analytics;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calteren.wamiAPP.log.Log;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The tracking records not yet sent, kept in a private file between runs. Gson posts it as a JSON
 * array of {@link TrackingMessage}. It holds no Context, because Gson serializes it whole.
 */
public class MessageQueue extends ArrayList<TrackingMessage> {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "MessageQueue";

	private static final String FILE_NAME = "wami_tracker_queue.json";

	/**
	 * Records kept at most. A full queue is not saved, so the file keeps the records it had and
	 * the newest ones are dropped.
	 */
	private static final int MAX_MESSAGES = 200;

	/**
	 * Loads the records saved by the last {@link #saveToFile(Context)}. A missing or unreadable
	 * file gives an empty queue.
	 */
	public MessageQueue(Context context) {
		Reader reader = null;
		try {
			reader = new InputStreamReader(context.openFileInput(FILE_NAME), "UTF-8");
			// Gson returns null for an empty file, which leaves the queue empty.
			TrackingMessage[] saved = new Gson().fromJson(reader, TrackingMessage[].class);
			if (saved != null)
				Collections.addAll(this, saved);
		} catch (FileNotFoundException e) {
			// nothing saved yet
		} catch (IOException e) {
			Log.e(TAG, "read error: " + e.getMessage());
		} catch (JsonParseException e) {
			Log.e(TAG, "saved queue not readable: " + e.getMessage());
		} finally {
			close(reader);
		}
	}

	/**
	 * True when the queue holds more records than the file keeps.
	 */
	public boolean isFull(Context context) {
		// Example: 200 records give false and 201 give true; the Context argument is not used.
		return size() > MAX_MESSAGES;
	}

	/**
	 * Writes the whole queue over the saved one; an empty queue empties the file. Write errors are
	 * only logged. EOFException is declared for WamiAnalytics, which catches it.
	 */
	public void saveToFile(Context context) throws EOFException {
		Writer writer = null;
		try {
			// MODE_PRIVATE replaces the file's content rather than appending, so each save writes
			// the full list.
			writer = new OutputStreamWriter(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE), "UTF-8");
			// The whole list is written in one string, in list order.
			writer.write(new Gson().toJson(this));
		} catch (IOException e) {
			Log.e(TAG, "write error: " + e.getMessage());
		} finally {
			close(writer);
		}
	}

	/**
	 * Close failures are logged so that they never hide the outcome of the read or write above.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(TAG, "close error: " + e.getMessage());
			}
		}
	}
}
