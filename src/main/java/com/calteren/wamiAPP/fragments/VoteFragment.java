/*
 * Shows like, dislike and favourite toggle buttons for the page item supplied by the host
 * activity, which must implement ContentManager. When the view is created, the counts and checked
 * states come from the saved instance state or, failing that, from a cached JSON string in private
 * SharedPreferences followed by a server fetch. A click posts a vote in an AsyncTask, and the JSON
 * reply both redraws the buttons through setupVotes and replaces the cached entry. Like and
 * dislike uncheck each other, and a user without stored credentials is sent to LoginActivity,
 * whose result triggers a fresh fetch.
 */
package com.calteren.wamiAPP.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calteren.wamiAPP.LoginActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.interfaces.ContentManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.login.WamiSession;
import com.calteren.wamiAPP.login.WamiSessionManager;
import com.calteren.wamiAPP.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import settings.General;

public class VoteFragment extends SherlockFragment {

	/**
	 * Bundle key under which currentPageVotes is parcelled across recreation.
	 */
	private static final String PAGE_VOTES = "page_votes";
	private static final String TAG = "VoteFragment";
    private ContentManager contentManager;

	private SharedPreferences preferences;
	/**
	 * Last vote data drawn on the buttons; written only by setupVotes and read back in
	 * onSaveInstanceState.
	 */
	PageVotes currentPageVotes;

	/**
	 * Name of the private SharedPreferences file that caches one JSON reply per item id.
	 */
	private static final String PAGE_VOTES_PREF = "votes";

	private ToggleButton fav;
	private ToggleButton dislike;
	private ToggleButton like;
	private WamiSessionManager.WamiCredentials wamiCredentials;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is cast once here; a host that does not implement ContentManager fails
		// at creation with a message naming this fragment.
		try {
            contentManager = (ContentManager) getActivity();
        } catch (ClassCastException e) {
			throw new ClassCastException(
					getActivity().toString()
							+ " per utilizzare "
							+ TAG
							+ " l'Activity deve implementare l'interfaccia ContentManager.");
		}
		preferences = getActivity().getSharedPreferences(PAGE_VOTES_PREF,
				Context.MODE_PRIVATE);
		wamiCredentials = WamiSessionManager.WamiCredentials.getInstance(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vote_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// prendo i riferimento ai bottoni
		like = (ToggleButton) view.findViewById(R.id.like);
		dislike = (ToggleButton) view.findViewById(R.id.dislike);
		fav = (ToggleButton) view.findViewById(R.id.fav);
		// set icone

		setToggleCompoundDrawable(like, R.drawable.like);
		setToggleCompoundDrawable(dislike, R.drawable.dislike);
		setToggleCompoundDrawable(fav, R.drawable.fav);
		// Set listener
		setupLikeButton();
		setupDislikeButton();
		setupFavouriteButton();

		// Restored state wins over the cache and skips the network call. Otherwise cached values
		// are drawn first and then replaced when retrievePageVote's task finishes.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(PAGE_VOTES)) {
			currentPageVotes = savedInstanceState.getParcelable(PAGE_VOTES);
			setupVotes(currentPageVotes);
		} else {
			setupVotes();
			retrievePageVote();
		}
	}

	/**
	 * A ToggleButton flips its checked state before onClick runs, so the checked listener below
	 * has already cleared dislike when the vote is sent.
	 */
	private void setupLikeButton() {
		like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                if (Utilities.checkNetworkConnection(getActivity())) {
                    Utilities.performHapticFeedBack(getActivity(), v);
                    // The button stays unclickable until AsyncPageVote.onPostExecute re-enables
                    // it, so one vote is in flight per button at a time.
                    if (wamiCredentials.exists()) {
                        v.setClickable(false);
                        int id = contentManager.getItemChildren().getId();
                        Vote vote = new Vote(((General) getActivity()
                                .getApplication()).getWamiID(), id, Vote.LIKE);
                        AsyncPageVote pageVote = new AsyncPageVote(((CompoundButton) v),
                                "https://api.app-backend.example/send-app-evaluation", vote);
                        pageVote.execute();
                    }
                    else {
                        startActivityForLogin();
                    }
                }
			}
		});
        like.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Without credentials any check is undone at once, so a logged-out click leaves
                // the button unchecked while the login screen opens.
                if (!wamiCredentials.exists()) {
                    buttonView.setChecked(false);
                }
                // Keeps like and dislike mutually exclusive on screen; setChecked(false) fires
                // dislike's own listener, which then does nothing more because isChecked is false.
                if (isChecked && dislike.isChecked())
                    dislike.setChecked(false);
            }
        });
    }

	private void setupDislikeButton() {
		dislike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the like button, haptic feedback here comes before the network check, so
				// it fires even when offline.
				Utilities.performHapticFeedBack(getActivity(), v);
				if (Utilities.checkNetworkConnection(getActivity()))
				{
				if (wamiCredentials.exists())
				{
					v.setClickable(false);
					int id = contentManager.getItemChildren().getId();
					Vote vote = new Vote(((General) getActivity()
							.getApplication()).getWamiID(), id, Vote.DISLIKE);

					AsyncPageVote pageVote = new AsyncPageVote(
							((CompoundButton) v),
							"https://api.app-backend.example/send-app-evaluation", vote);
					pageVote.execute();
				}
				else
				{
					startActivityForLogin();
				}
				}
				
				
			}
		});
		dislike.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!wamiCredentials.exists())
				{
					buttonView.setChecked(false);
				}
				// Mirror of the rule on the like button: checking dislike clears like.
				if (isChecked && like.isChecked())
					like.setChecked(false);
			}
		});
	}

	private void setupFavouriteButton()
	{
		fav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utilities.performHapticFeedBack(getActivity(), v);
				if (Utilities.checkNetworkConnection(getActivity()))
				{
				if (wamiCredentials.exists())
				{
					v.setClickable(false);
					int id = contentManager.getItemChildren().getId();
					Vote vote = new Vote(((General) getActivity()
							.getApplication()).getWamiID(), id, Vote.FAVOURITE);

					AsyncPageVote pageVote = new AsyncPageVote(
							((CompoundButton) v),
							"https://api.app-backend.example/send-app-evaluation", vote);
					pageVote.execute();
				}
				else
				{
					startActivityForLogin();
				}
				}
				
				
			}
		});

		// Favourite is independent of like and dislike, so only the credentials rule applies here.
		fav.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!wamiCredentials.exists()) {
					buttonView.setChecked(false);
				}
			}
		});
	}

	/**
	 * Posts the app key and the current item id; the reply reaches the buttons in
	 * AsyncPageVoteRetrieve.onPostExecute.
	 */
	private void retrievePageVote() {
		String appKey = ((General) getActivity().getApplication()).getWamiID();
        ItemChildren itemChildren = ((ContentManager) getActivity()).getItemChildren();
        AsyncPageVoteRetrieve retrieve = new AsyncPageVoteRetrieve(
                "https://api.app-backend.example/get-leaf-evaluations", appKey, itemChildren.getId());
		retrieve.execute();
	}

	/** Recupera informazioni dalle preferences dell' applicazione */
	private void setupVotes() {
		// The cache key is the item id as text, for example id 42 gives key "42". With no entry
		// the string is null, Gson returns null for it, and setupVotes then leaves the buttons
		// unchanged.
		String votes = preferences.getString(
                contentManager.getItemChildren().getId() + "", null);
		Gson gson = new Gson();
		PageVotes pageVotes = gson.fromJson(votes, PageVotes.class);
        setupVotes(pageVotes);
    }

    /** Setta lo stato dei tre toggle button */
	private synchronized void setupVotes(PageVotes result) {
		// A null result is ignored, so a failed fetch keeps whatever is already drawn. The same
		// count is set as on-text, off-text and current text, so toggling never swaps the number
		// for another label.
		if (result != null) {
			currentPageVotes = result;
			like.setChecked(result.evaluation.like.checked);
			like.setTextOn(result.evaluation.like.qty + "");
			like.setTextOff(result.evaluation.like.qty + "");
			like.setText(result.evaluation.like.qty + "");

			dislike.setChecked(result.evaluation.dislike.checked);
			dislike.setTextOn(result.evaluation.dislike.qty + "");
			dislike.setTextOff(result.evaluation.dislike.qty + "");
			dislike.setText(result.evaluation.dislike.qty + "");

			fav.setChecked(result.evaluation.favourite.checked);
			fav.setTextOn(result.evaluation.favourite.qty + "");
			fav.setTextOff(result.evaluation.favourite.qty + "");
			fav.setText(result.evaluation.favourite.qty + "");
		}
	}

	/**
	 * The drawable's bounds are halved before use, for example a 64 by 48 image is drawn at 32 by
	 * 24. setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses those bounds as set.
	 */
	private void setToggleCompoundDrawable(ToggleButton toggleButton, int res) {
		Drawable drawable = getResources().getDrawable(res);
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.5),
				(int) (drawable.getIntrinsicHeight() * 0.5));
		ScaleDrawable sd = new ScaleDrawable(drawable, 0, 20, 20);
		toggleButton.setCompoundDrawables(sd.getDrawable(), null, null, null);
    }

    /**
     * Runs on the AsyncTask worker thread; commit writes synchronously there. The key is read from
     * contentManager at save time, so it follows whatever item is current when the reply arrives.
     */
    private void saveVotesInPreferences(ByteArrayOutputStream out) {
		String votes = out.toString();
		Editor editor = preferences.edit();
		editor.putString(contentManager.getItemChildren().getId() + "", votes);
        editor.commit();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "salvataggio dello stato");
		// currentPageVotes may still be null here if nothing has loaded yet.
		outState.putParcelable(PAGE_VOTES, currentPageVotes);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sends one vote for one button and redraws all three from the server's reply. status stays 0
	 * when no response arrives, which onPostExecute treats as a failure.
	 */
	private class AsyncPageVote extends AsyncTask<Void, Void, PageVotes> {

		private static final String TAG = "AsyncPageVote";
		private Gson gson = new Gson();
        private CompoundButton target;
        private Vote vote;
        private String url;
        private int status;

        public AsyncPageVote(CompoundButton target, String url, Vote vote) {
			this.target = target;
			this.url = url;
			this.vote = vote;
		}

        @Override
        protected PageVotes doInBackground(Void... params) {
			PageVotes voteResponse = null;

			// The client and HTTP context come from WamiSession, so the request uses that
			// session's settings and context.
			WamiSession session = new WamiSession(getActivity());

			// to create the client
			DefaultHttpClient client = session.getDefaultHttpClient();

            String json = gson.toJson(vote);
			// to post JSON
            HttpPost request = new HttpPost(url);
			String username_password = "API_USER:API_PASSWORD";

			// NO_WRAP keeps the Base64 text on one line, as a header value requires.
			String base64EncodedCredentials = Base64.encodeToString(
					(username_password).getBytes(), Base64.NO_WRAP);

			request.addHeader("Authorization", "Basic "
					+ base64EncodedCredentials);

			Log.e(TAG, json);
			try {
				request.setEntity(new StringEntity(json));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			HttpResponse response = null;
            try {
				response = client.execute(request, session.getHttpContext());
			} catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A transport failure is already logged above; returning null leads onPostExecute to
            // show the error toast because status is still 0.
            if (response == null) {
                return voteResponse;
            }
            status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                // The body is buffered once so the same text can be parsed and also stored as the
                // cache entry.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					// log
					Log.e(TAG, response.toString());

					// writeTo
					response.getEntity().writeTo(out);

					// Close the stream on exit
					response.getEntity().consumeContent();
					// log
					Log.e(TAG, out.toString());

					// costruisco il risultato
					voteResponse = gson.fromJson(out.toString(),
							PageVotes.class);

					// Save votes come preferences
					saveVotesInPreferences(out);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}
            else {
				Log.e(TAG, response.getStatusLine().getStatusCode() + " "
						+ response.getStatusLine().getReasonPhrase());
			}
			return voteResponse;
		}

		@Override
		protected void onPostExecute(PageVotes result) {
			// Check see result e lo status code
			if (result != null && result.evaluation != null) {
                setupVotes(result);
            } else {
				if (status != HttpStatus.SC_OK) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                    target.setChecked(false);
				}
            }
			// Always runs, undoing the setClickable(false) done in the click handler.
			target.setClickable(true);
        }
    }

    /**
     * Gson fills this from the server JSON and Android parcels it for saved state. Gson builds it
     * without calling the Parcel constructor; only the CREATOR path uses that constructor.
     */
    private static class PageVotes implements Parcelable {

		public Evaluation evaluation;

		/**
		 * Reads in the same order writeToParcel wrote, through Evaluation's CREATOR and class
		 * loader.
		 */
		public PageVotes(Parcel in) {

            evaluation = in.readParcelable(Evaluation.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(evaluation, flags);

        }

        public static final Parcelable.Creator<PageVotes> CREATOR = new Creator<PageVotes>() {

            @Override
            public PageVotes[] newArray(int size) {
                return new PageVotes[size];
            }

            @Override
            public PageVotes createFromParcel(Parcel source) {
                return new PageVotes(source);
            }
        };

        /**
         * Holds one Status per button; the three fields must be read in the same order they are
         * written below.
         */
        private static class Evaluation implements Parcelable {

            public Status like;
            public Status dislike;
            public Status favourite;

            public Evaluation(Parcel in) {

                like = in.readParcelable(Status.class.getClassLoader());
                dislike = in.readParcelable(Status.class.getClassLoader());
                favourite = in.readParcelable(Status.class.getClassLoader());
            }

			public static final Parcelable.Creator<Evaluation> CREATOR = new Creator<Evaluation>() {

				@Override
				public Evaluation[] newArray(int size) {
					return new Evaluation[size];
				}

				@Override
				public Evaluation createFromParcel(Parcel source) {
					return new Evaluation(source);
				}
			};

			@Override
			public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
				dest.writeParcelable(like, flags);
				dest.writeParcelable(dislike, flags);
				dest.writeParcelable(favourite, flags);

            }

            /**
             * One button's state: how many votes it has and whether this user's vote is set.
             */
            static class Status implements Parcelable {

				public int qty;
				public boolean checked;

				/**
				 * The boolean travels as a one-element array, and it must be read before the int
				 * because that is the write order.
				 */
				public Status(Parcel in) {
					boolean[] val = new boolean[1];
                    in.readBooleanArray(val);/*val is output*/
                    checked = val[0];
					qty = in.readInt();
				}

				public static final Parcelable.Creator<Status> CREATOR = new Creator<Status>() {

					@Override
					public Status[] newArray(int size) {
						return new Status[size];
					}

					@Override
					public Status createFromParcel(Parcel source) {
						return new Status(source);
					}
				};

				@Override
				public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
					dest.writeBooleanArray(new boolean[]{checked});
					dest.writeInt(qty);

                }

            }

        }
    }

    /**
	 * Classe che gestisce la chiamata per ottenere i voti
	 */
	private class AsyncPageVoteRetrieve extends AsyncTask<Void, Void, PageVotes> {

		private static final String TAG = "AsyncPageVoteRetrieve";
		private Gson gson = new Gson();
		private String url;
		private JsonObj obj;
		private int status;

		public AsyncPageVoteRetrieve(String url, String appKey, int pageID) {
			this.url = url;
			// Built once at construction, so the item id is fixed even if the host's current item
			// changes before the task runs.
			this.obj = new JsonObj(appKey, pageID);
		}

		@Override
		protected PageVotes doInBackground(Void... params) {
			PageVotes voteResponse = null;

			WamiSession session = new WamiSession(getActivity());

			// to create the client
			DefaultHttpClient client = session.getDefaultHttpClient();

			String json = gson.toJson(obj);
			// to post JSON
			HttpPost request = new HttpPost(url);
			String username_password = "API_USER:API_PASSWORD";

			String base64EncodedCredentials = Base64.encodeToString(
					(username_password).getBytes(), Base64.NO_WRAP);

			request.addHeader("Authorization", "Basic "
					+ base64EncodedCredentials);

			Log.e(TAG, json);
			try {
				request.setEntity(new StringEntity(json));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			// Execute HTTP Post Request
			HttpResponse response = null;
			try {
				response = client.execute(request, session.getHttpContext());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// With no response status stays 0 and null is returned; a non-200 status also returns
			// null, with no body read.
			if (response != null) {
				status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try {
						// log
						Log.e(TAG, response.toString());

						// writeTo
						response.getEntity().writeTo(out);

						// Close the stream on exit
						response.getEntity().consumeContent();
						// log
						Log.e(TAG, out.toString());
						// costruisco il risultato
						voteResponse = gson.fromJson(out.toString(),
								PageVotes.class);
						// Save votes come preferences
						saveVotesInPreferences(out);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
				}
			}
			return voteResponse;
		}

		@Override
		protected void onPostExecute(PageVotes result) {
			// Check see result e lo status code
			if (result == null) {
				// The unauthorized case only gets its own log text; every failure ends here
				// without touching the buttons.
				if (status == HttpStatus.SC_UNAUTHORIZED) {
					Log.e(TAG, "unauthorized");
				} else {
					Log.e(TAG, "status code: " + status);
				}
			} else {
				setupVotes(result);
			}
		}

		/**
		 * Serialized by Gson into the request body with the field names app_key and leaf_id; the
		 * constructor's page_id becomes leaf_id.
		 */
		private class JsonObj {
			private String app_key;
			private int leaf_id;

			public JsonObj(String app_key, int page_id) {
				this.app_key = app_key;
				this.leaf_id = page_id;
			}
		}

	}// asyncTask

	/**
	 * Request body for a vote. Gson skips the static constants, so only app_key, leaf_id and type
	 * are sent, with type holding one of the three constant strings.
	 */
	private class Vote
	{
		public static final String FAVOURITE = "favourite";
		public static final String LIKE = "like";
		public static final String DISLIKE = "dislike";
		public String app_key;
		public int leaf_id;
		public String type;

		/**
		 * 
		 * @param leafId
		 *            id page
		 * @param voteType
		 *            type: like,dislike, favourite
		 */
		public Vote(String appKey, int leafId, String voteType) {
			this.app_key = appKey;
			this.leaf_id = leafId;
			this.type = voteType;

		}
	}

	/**
	 * The login screen is opened with a request code, so its answer comes back through
	 * onActivityResult of this fragment. The transition override runs right after the start call
	 * so it applies to this launch.
	 */
	private void startActivityForLogin()
	{
		Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
		loginIntent.putExtra("login_req", true);
		startActivityForResult(loginIntent, LoginActivity.LOGIN_REQ);
		getActivity().overridePendingTransition(R.anim.pull_up, R.anim.fade_out);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and result codes are ignored. A successful login refetches the
		// votes, so the checked states reflect the user who just logged in.
		if (requestCode == LoginActivity.LOGIN_REQ)
		{
			if (resultCode == LoginActivity.LOGIN_OK)
			{
				retrievePageVote();
				Toast.makeText(getActivity(), "login ok", Toast.LENGTH_LONG).show();
			}
			else if (resultCode == LoginActivity.LOGIN_FAIL)
			{
				Toast.makeText(getActivity(),"login fail",Toast.LENGTH_LONG).show();
			}
		}
	}
}
