/*
 * Downloads a URL and saves, in the app preferences under the URL as key, a token that a later
 * update uses to decide whether to fetch the file again. For cms_info.json the token is today's
 * day and month. For the category zip, attachment JSON and guides JSON it is the last-modified
 * header. isUpdated reads the token back: for cms_info.json it compares it with today's date, and
 * for the others it sends a HEAD request and compares the header. While the static cancelled flag
 * is set, download opens no connection and returns null.
 */
package com.calteren.wamiAPP.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

import settings.General;

public class FileUpdater {

	private static final String TAG = "FileUpdater";

	/**
	 * This field is shared by every call and kept between calls. download assigns it before
	 * reading headers and the response code, so its value always belongs to the most recent call.
	 */
	private static HttpURLConnection response = null;

	private static SharedPreferences settings;

	/**
	 * This flag is separate from FileUpdateService.cancelled and only setCancelled here changes
	 * it.
	 */
	private static boolean cancelled = false;

	public static InputStream download(Context context, String url) {

		settings = context.getSharedPreferences(
				((General) context.getApplicationContext()).getAppSettings(),
				Context.MODE_PRIVATE);

		InputStream is = null;

		SharedPreferences.Editor editor = settings.edit();

		if (!cancelled) {

			OkHttpClient httpclient = new OkHttpClient();

			httpclient.setConnectTimeout(3000, TimeUnit.MILLISECONDS);
			httpclient.setReadTimeout(7000, TimeUnit.MILLISECONDS);

			try {

				Log.d(TAG, "Execute dell'URL: " + url);

				response = httpclient.open(new URL(url));

				General general = (General) context.getApplicationContext();
				
				// The three listed URLs record their last-modified header. Of the remaining URLs,
				// only those containing cms_info.json record a token, and the others record
				// nothing.
				if (!url.equals(general.getJsonCategoryURLZIP())
						&& !url.equals(general.getJsonAttachmentURL())
						&& !url.equals(General.WAMI_GUIDES_JSON_URL)) {

					if (url.contains("cms_info.json")) {

						// The token is the day of the month, a dash, then the zero-based Calendar
						// month, so 5 March becomes "5-2". isUpdated builds the same string to
						// compare against it.
						Calendar cal = Calendar.getInstance();

						// salvo il giorno e il mese correnti per un futuro
						// controllo
						editor.putString(
								url,
								cal.get(Calendar.DAY_OF_MONTH) + "-"
										+ cal.get(Calendar.MONTH));

						editor.commit();

					}

				} else {

					// The header is recorded before the response code is checked, so it is saved
					// even when the reply is not 200. If reading it throws
					// ArrayIndexOutOfBoundsException, the exception is logged and the download
					// still goes on.
					try {

						// aggiungo nel file delle preferenze il valore
						// dell'header HTTP relativo al last-modified, in modo
						// da poterlo controllare durante l'aggiornamento
						// dell'applicazione
						editor.putString(url, response
								.getHeaderField("last-modified"));

						editor.commit();

					} catch (ArrayIndexOutOfBoundsException e) {

						Log.d(TAG, "non last-modified in header");
						e.printStackTrace();
					}

				}

			} catch (IOException e) {

				// Called on the service's worker thread: the toast is shown from the main thread.
				final Context appContext = context.getApplicationContext();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(appContext, appContext.getString(R.string.net_err), Toast.LENGTH_LONG).show();
					}
				});
				e.printStackTrace();
				// is is still null here, so the caller sees a failed attempt.
				return is;

			}

			try {

				// Only status 200 yields a stream, which is handed open to the caller to read. Any
				// other code is logged and null is returned, which downloadWithRetry counts as a
				// failed attempt.
				if (response.getResponseCode() == 200) {

					is = response.getInputStream();

				} else {

					try {

						android.util.Log.d(TAG, "Errore di download di " + url
								+ " con codice "
								+ response.getResponseCode());

					} catch (IOException e) {

						e.printStackTrace();

					}

				}

			} catch (IOException e) {

				Log.d(TAG, "IOException");

				e.printStackTrace();

			}

		} else {

			// While cancelled, only up_ok false is put into the editor, and null is returned.
			editor.putBoolean("up_ok", false);

		}

		return is;

	}

	public static boolean isCancelled() {
		return cancelled;
	}

	public static void setCancelled(boolean cancelled) {
		FileUpdater.cancelled = cancelled;
	}

	/**
	 * Returns true when the stored token shows the file is current, so the caller skips
	 * downloading it. urlTmp is the token stored for urlLast, not a URL.
	 */
	public static boolean isUpdated(String urlLast, String urlTmp,
			Context context) {

		HttpParams par = new BasicHttpParams();
		par.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpClient httpclient = new DefaultHttpClient();

		// controllo se l'aggiornamento riguarda o meno il CMS info
		if (urlLast.contains("cms_info.json")) {

			settings = context.getSharedPreferences(
					((General) context.getApplicationContext())
							.getAppSettings(), Context.MODE_PRIVATE);

			// controllo se e' cambiato giorno dall'ultimo aggiornamento
			// del file JSON CMS, in modo da aggiornare quest'ultimo ogni volta
			// che si puo'

			Calendar cal = Calendar.getInstance();
			String prefDate = settings.getString(urlLast, "");

			// For example, a token "5-2" stored on 5 March gives true for the rest of that day. On
			// 6 March it no longer matches, so the file is fetched again. A missing token reads as
			// "" and never matches.
			if ((String.valueOf(cal.get(Calendar.DAY_OF_MONTH) + "-" + cal
					.get(Calendar.MONTH))).equals(prefDate)) {

				return true;

			} else {

				return false;

			}

		} else {

			try {

				// HEAD fetches only the headers, and the first last-modified value must equal the
				// stored token exactly. A missing header throws ArrayIndexOutOfBoundsException,
				// which is caught below, and network errors also fall through to false.
				org.apache.http.HttpResponse response = httpclient
						.execute(new HttpHead(urlLast));

				// controllo se l'header del last-modified dell'url specificato
				// coincide con quello posto come parametro
				if (response.getHeaders("last-modified")[0]
						.getValue().equals(urlTmp)) {

					return true;
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(NullPointerException nullPointerException){}
			 catch(ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException){}
			

		}

		return false;
	}
}
