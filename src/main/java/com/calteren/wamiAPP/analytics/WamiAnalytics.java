/*
 * Records page views and user actions and posts them as JSON to a tracking server. getInstance
 * checks the key, lazily creates the single tracker, creates a session id once and stores the key.
 * The send overloads drop null titles and repeated pages, normalise their arguments and start an
 * AsyncWamiTracker. In the background that task builds a TrackingMessage and appends it to a
 * MessageQueue, adding a device header message first when the queue is empty. It posts the whole
 * queue when a network is available, clears the queue after a successful post, and saves it to
 * file unless it is full. last_visited is shared state: it is read to filter sends and to fill
 * each message, and it is written only after a task succeeds.
 */
package com.calteren.wamiAPP.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class WamiAnalytics {

	/**
	 * Created once by getInstance and returned to every caller afterwards.
	 */
	private static WamiTracker wamiTracker = null;
	private static String session_id;
	
	
	
	/**
	 * A null or empty key throws. ID is overwritten on every call, so later header messages carry
	 * the latest key. Only the context from the first call is kept, because the tracker is built
	 * just once.
	 */
	public static WamiTracker getInstance(Context context, String key) {
		if (key == null || key.length() == 0)
			throw new NullPointerException("l' ID non pu\u00f2 essere vuoto o null");

		if (wamiTracker == null)
			wamiTracker = new WamiTrackerSingleton(context);
		if (session_id == null)
			generateSessionID();
		ID = key;
		return wamiTracker;
	}
	
	/**
	 * The session id is the MD5 of the current millisecond time, written in hex.
	 * Integer.toHexString drops leading zeros, so a byte 0x0a adds "a" rather than "0a", and the
	 * length can be under 32 characters. If MD5 is unavailable, the raw millisecond string
	 * remains.
	 */
	private static void generateSessionID() {
		session_id = Long.toString(System.currentTimeMillis());
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(session_id.getBytes());

			byte[] messageDigest = md.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				sb.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
			session_id = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Title of the last page sent successfully. The send methods compare against it, and
	 * createBody copies it into each message.
	 */
	private static String last_visited = "";
	
	public static interface WamiTracker {

		//posizioniamo qui i costanti riguardanti i tipi di azioni registrabili
		//tutti vengono passati come parametro alla funzione send
		static final String MAIL 		= "mail";
		static final String WEB 		= "web";
		static final String EVENT 		= "event";
		static final String DISCOUNT 	= "discount";
		static final String NAVIGATE 	= "navigate";
		static final String BOOK 		= "book";
		static final String CALL 		= "call";
		static final String SHARE 	 	= "share";
		static final String NEWS 	 	= "news";
		static final String ADVERTISE 	= "adv";
	
		
		//funzioni registrazione azione con id della pagina e optional_param
		//sia senza tipo di azione specificato sia con
		//sia con un solo parametro opzionale sia con un array
		void send(String title, int page_id, String optional_param);	
		void send(String title, int page_id, String[] optional_params);
		void send(String title ,int page_id); //Pagina normale
		void send(String title, String kind, int page_id); //Azione con parametri standard
		void send(String title, String kind, int page_id, String optional_param);
		void send(String title, String kind,int page_id, String[] optional_params);

	}
	
	
	/**
	 * Set by getInstance and sent as the app key in the queue's header message.
	 */
	private static String ID = "";
	
	private static class WamiTrackerSingleton implements WamiTracker {
		private static final String TAG = "WamiTrackerSingleton";
		static Context context = null;
		
		public WamiTrackerSingleton(Context context) {
			WamiTrackerSingleton.context = context;
		}
		
		@Override
		public synchronized void send(String title, int page_id, String optional_param){
			// A null parameter becomes {null}, which is not null, so the call still takes the path
			// with parameters rather than the plain-page path.
			String[] o = {optional_param};
			send(title, page_id, o);
		}

		@Override
		public synchronized void send(String title, int page_id, String[] optional_params) {
			// The check uses ==, so it skips only when title is null or is the same String object
			// last stored in last_visited.
			if (last_visited == title || title == null) //non inviamo se la pagina e' gia' stata visitata o se manca il titolo
				return;
			if (optional_params == null){ //non abbiamo specificato nessun parametro opzionale
				send(title, page_id);
				return;
			}
			Log.e("Utilities", "trackPage: " + title);
			// AsyncWamiTracker is an inner class, so it needs an enclosing WamiAnalytics instance.
			// That is why a new one is created for each send.
			new WamiAnalytics().new AsyncWamiTracker(context, optional_params, page_id).execute(title);
		}

		//Caso in cui la pagina non ha parametri opzionali
		@Override
		public void send(String title, int page_id) {
			if (last_visited == title || title == null) //pagina gia' visitata o titolo mancante
				return;
			new WamiAnalytics().new AsyncWamiTracker(context, page_id).execute(title);
			
		}

		@Override
		public void send(String title, String kind, int page_id) {
			// A repeated title is filtered only when kind is null or empty. Actions with a kind
			// are therefore sent even on the same page. A null kind falls back to a plain page
			// view.
			if ((last_visited == title && (kind == null || kind.equals(""))) || title == null) //Controllo se all'azione è stato assegnato un tipo sconosciuto
				return;
			if (kind == null)
				this.send(title, page_id); 
			else
				new WamiAnalytics().new AsyncWamiTracker(context, page_id).execute(title,kind); //Pagina normale senza parametri opzionali
		}

		@Override
		public void send(String title, String kind, int page_id, String optional_param) {
			String[] o = {optional_param};
			this.send(title, kind,page_id, o);

		}

		//Gestione azioni
		@Override
		public void send(String title, String kind,int page_id, String[] optional_params) {
			// A null parameter array sends a plain page view and drops the kind. For example,
			// send("Home", "call", 5, (String[]) null) is recorded with no kind.
			if ((last_visited == title && (kind == null || kind.equals(""))) || title == null) //Controllo se all'azione è stato assegnato un tipo sconosciuto
				return;
			if (optional_params == null){ //Azione senza parametro
				this.send(title, page_id);
				return;
			}
			else if (kind == null) //Pagina senza tipo
			{
				this.send(title, page_id, optional_params);
				return;
			}
			//Azione con parametri
			Log.e("Utilities", "trackPage: " + title + " kind: " + kind);
			new WamiAnalytics().new AsyncWamiTracker(context, optional_params, page_id).execute(title,kind);
		}
	}


	private static final String PREFERENCES = "tracker";
	private static final String UID = "device_id";
	
	/**
	 * Takes the title and an optional kind as execute arguments, and returns whether a title was
	 * supplied.
	 */
	private class AsyncWamiTracker extends AsyncTask<String, Void, Boolean> {
		private final String TAG = "AsyncWamiTracker";
		private String title = "";
		private String kind = "";

		private Context context;
		private int page_id;
		private SharedPreferences sharedPreferences;

		private String device_id;
		private String[] details;

		//Costruttore
		//context per i file
		//page_id id della pagine nel sist di visualizzazione
		public AsyncWamiTracker(Context context, int page_id) {
			this.context = context;
			this.page_id = page_id; //la pagina in questione

			//controlliamo il file delle preferenze
			sharedPreferences = context.getSharedPreferences(PREFERENCES, 0);
			// The device id is generated once as a random UUID and committed to the "tracker"
			// preferences, so every later task reuses the same value.
			if (sharedPreferences.contains(UID)) {

				device_id = sharedPreferences.getString(UID, null);

			} else {
				// genera un nuovo ID associato al dispositivo
				final UUID uniqueKey = UUID.randomUUID();
				device_id = uniqueKey.toString();

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(UID, device_id);

				editor.commit();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// This runs on the main thread after the background work. Messages with kind "adv" do
			// not update last_visited, so an ad does not count as the visited page.
			if(result && kind != "adv")
					last_visited = title;
		}
		
		public AsyncWamiTracker(Context context, String[] optional_params, int page_id) {
			this(context, page_id);
			this.details = optional_params;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean response = false;
			
			// The task returns true whenever a title was given, whatever registerData reports.
			// This means last_visited is updated even when the post failed.
			if(params != null && params.length != 0)
			{
				title = params[0];
				if(params.length > 1)
					kind = params[1];
				Log.e(TAG, "richiesta http");
				TrackingMessage body = createBody();
				registerData(body);
				response = true;
			}
			return response;

		}

		/**
		 * The header with device, system and app details is added only when the queue is empty, so
		 * it always leads a batch. The new message follows it.
		 */
		private boolean registerData(TrackingMessage body) {
			
			boolean response = true;
			if (body == null) {
				response = false;
			} 
			else {
				final MessageQueue queue = new MessageQueue(context);
				Log.e(TAG, "lunghezza della queue: " + queue.size());
				//viene solo una volta a inizio lista
				if(queue.size() == 0){
					TrackingMessage tMessage = new TrackingMessage();
					tMessage.setKey("YOUR_TRACKING_KEY");
					tMessage.setOrigin("mobile");
					tMessage.setDevice_id(device_id);
					tMessage.setSystem_name("android");
					tMessage.setApp_name(context.getResources().getString(R.string.app_name));
					tMessage.setApp_key(ID);
					tMessage.setDevice(new StringBuilder().append(Build.BRAND).append("***")
										.append(Build.MODEL).append("***")
										.append(Build.PRODUCT).toString());
					queue.add(tMessage);
				}
				queue.add(body);
				//se c'era la connessione tento di inviare la MessageQueue ai server
				if (Utilities.checkNetworkConnectionNoToast(context)){
					final boolean sent = sendToRemoteServer(queue);
					//se l'invio al server ha avuto successo cancello le richieste mandate
					if(sent)
						queue.removeAll(queue);
				}
				// A full queue is not written back. EOFException during the save is only printed.
				if(!queue.isFull(context)){
					try {
						queue.saveToFile(context);
					} catch (EOFException e) {
						e.printStackTrace();
					}
				}
			}
			return response;
		}
		
		/**
		 * Serialises the whole queue with Gson and posts it to settings.General.WAMI_TRACKER. A
		 * status of 200 whose body does not contain "html" returns true, and so does a 403. Any
		 * other status, or an HTML body, returns false, which leaves the queue intact. For
		 * example, a 500 response keeps everything for the next attempt.
		 */
		private boolean sendToRemoteServer(MessageQueue queue) {
			boolean response = false;
			HttpPost post = 
					new HttpPost(settings.General.WAMI_TRACKER);
			HttpClient client = new DefaultHttpClient();
			Gson gson = new Gson();
			
			String json = gson.toJson(queue);
			
			Log.e(TAG, "json length: " + json.length());
			try {
				post.setEntity(new StringEntity(json));
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			try {
				HttpResponse httpresponse = client.execute(post);
				
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					// The body is copied out before consumeContent releases the connection, so the
					// "html" check reads the copy.
					ByteArrayOutputStream out = new ByteArrayOutputStream(); 
					httpresponse.getEntity().writeTo(out);
					
					//libero la connessione
					httpresponse.getEntity().consumeContent(); 
					
					if(out.toString().contains("html"))
						return response;
					else
						Log.e(TAG, out.toString());
				} else if(httpresponse.getStatusLine().getStatusCode() == 403){
					Log.e(TAG, "il server risponde forbidden");
				} else{
					Log.e (TAG, "il server non risponde");
					return response;
				}
				response = true;
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return response;
		}

		/**
		 * Seconds are derived from milliseconds by integer division, so 12345678 ms becomes
		 * "12345". Position stays 0,0 when no last known location is available. details is null
		 * for sends made without parameters.
		 */
		private TrackingMessage createBody() {

			TrackingMessage jsonMessage = new TrackingMessage();

			
			jsonMessage.setSession_id(session_id);
			String time = new StringBuilder().append(System.currentTimeMillis() / 1000).toString();
			Log.e(TAG,"timestamp: "+time);
			jsonMessage.setDate(time);
			jsonMessage.setSystem_ver(android.os.Build.VERSION.RELEASE);
			jsonMessage.setLanguage(Locale.getDefault().getLanguage());
			jsonMessage.setApp_ver(Utilities.getVersionApp(context));
			jsonMessage.setPage_name(title);
			jsonMessage.setPage_id(page_id);
			jsonMessage.setDetails(details);
			// last_visited is updated only in onPostExecute, so here it still holds the previous
			// page.
			jsonMessage.setLast_visited(last_visited);
			jsonMessage.setKind(kind);


			double lat = 0d;
			double lng = 0d;

			if (Utilities.isLastKnownUserPositionAvailable(context)) {
				Location loc = Utilities.getLastKnownLocation(context);
				lat = loc.getLatitude();
				lng = loc.getLongitude();
			}
			jsonMessage.setLat(Double.toString(lat));
			jsonMessage.setLng(Double.toString(lng));

			return jsonMessage;
		}

	}
	
}
