/*
 * Drives the navigation drawer and the navigation list or grid. A drawer tap hands leaf items to
 * selectAction. For any other item it fills the list or grid adapter with that item's children and
 * notifies the host activity. The host Context is cast to Activity, TreeNavigator,
 * NavigationActivity, MapManager and SherlockFragmentActivity, so it must be all of these. Screen
 * views go to two trackers unless the application's debug flag is on. animateDown and animateUp
 * slide the list, and two static flags shared by every instance let each animation start only from
 * the opposite resting state.
 */
package com.calteren.wamiAPP.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calteren.wamiAPP.CustomUI.NavigationOverscrollListView;
import com.calteren.wamiAPP.EventActivity;
import com.calteren.wamiAPP.InfoActivity;
import com.calteren.wamiAPP.NavigationActivity;
import com.calteren.wamiAPP.NewsActivity;
import com.calteren.wamiAPP.NotificationsActivity;
import com.calteren.wamiAPP.OtherGuidesActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WeatherActivity;
import com.calteren.wamiAPP.WebActivity;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.analytics.WamiAnalytics;
import com.calteren.wamiAPP.fragments.NavigationGridFragment;
import com.calteren.wamiAPP.interfaces.MapManager;
import com.calteren.wamiAPP.interfaces.TreeNavigator;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.update.UpdateActivityB;
import com.calteren.wamiAPP.utils.ScreenUtils;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

import settings.General;

/**
 * Helper per il drawer menu.
 * 
 */
public class NavigationActivityHelper extends AbsDrawerMenuHelper {

	protected static final String TAG = "NavigationActivityHelper";
	/**
	 * Static, so every helper instance shares it. It is set true when a slide animation starts and
	 * false when it ends, and while it is true neither animateDown nor animateUp starts a new
	 * animation.
	 */
	public static boolean isAnimating = false;
	/**
	 * Static. It becomes true once animateDown has finished and left the list pushed down by a top
	 * margin, and false once animateUp has finished.
	 */
	public static boolean listDown = false;
	/**
	 * This field and tracker are assigned only when debug is off; in debug mode both stay null.
	 */
	private GoogleAnalytics gAn;
	private Tracker tracker;
	
	/**
	 * Crea un nuovo helper per il drawer menu associato ai componenti View relativi al drawer menu.
	 * 
	 * @param context   il contesto di riferimento; deve avere il metodo <code>setRoute(...)</code> (può essere
	 *                  istanza di <code>TreeNavigator</code>).
	 * @param drawer    il drawer menu.
	 * @param list      la <code>ListView</code> di drawer menu.
	 */
	public NavigationActivityHelper(Context context, DrawerLayout drawer, ListView list) {
		super(context, drawer, list);
		// Runs after super, so getContext() already returns the context passed to the constructor.
		initAnalytics();
	}
	
	protected void initAnalytics() {
		// Requires the Activity's application object to be a General instance; when its debug flag
		// is on, nothing is created here.
		if(!((General) ((Activity)getContext()).getApplication()).isDebugOn()) {
			gAn= GoogleAnalytics.getInstance(getContext());
	        gAn.getLogger().setLogLevel(Logger.LogLevel.WARNING);
	        
	        // A NullPointerException while fetching the tracker is only logged, and tracker is
	        // left null.
	        try {
	        	tracker= gAn.getTracker(((General) ((Activity)getContext()).getApplication()).getTrackingID());
	        }catch(NullPointerException e) {
	        	Log.e(TAG,"impossible to instantiate tracker from general");
	        	e.printStackTrace();
	        
	        }
			
		}
	}

	@Override
	public void initDrawerOnItemClickListener() {
		getDrawerList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				//Aggiungiamo un feedback al tocco
				Utilities.performHapticFeedBack(getContext(), parent);

				// Viene scatenato quando viene selezionato un elemento nel menu
				ItemChildren ic = (ItemChildren) getDrawerList().getAdapter().getItem(position);
				if(ic.isLeaf()) {
					// Nella lista ci sono le voci con cui si visualizzano i contenuti (Mappa, Scheda, ecc).
					selectAction(ic);
				} else { 
					// Nella lista ci sono le voci di menu che contengono i figli (Musei, Chiese, Info Utili, ecc)
					showNext(ic);

				}
				// The drawer is closed after either branch. If the drawer layout is missing, the
				// NullPointerException is rethrown with a message naming the setters to use.
				try {
					getDrawerLayout().closeDrawer(getDrawerList());
				}catch(NullPointerException e) {
					throw new NullPointerException(getClass().getName() + "non è stato specificato il drawer layout;" +
							" utilizzare setDrawableLayout oppure setDrawerOnItemClickListener(drawer, layout).");
				}
			}
		});
	}

	/**
	 * Effettua il caricamento della lista successiva (ossia della lista dei figli
	 * di <code>ic</code>.
	 * @param ic  l'oggetto dal quale ricavare la prossima lista
	 */
	protected void showNext(ItemChildren ic) {
		// The route is replaced by a one-element list holding only this item's id, so navigating
		// from the drawer restarts the route at this node.
		ArrayList<Integer>r = new ArrayList<Integer>();
		r.add(ic.getId());
		((TreeNavigator)getContext()).setRoute(r);

		// Svuotiamo l'array prima di caricarlo con i dati nuovi
		ArrayAdapter<ItemChildren> listAdapter;
		// On tablets the children go into the grid fragment's adapter, otherwise into the list
		// fragment's adapter; both adapters must hold ItemChildren.
		if(ScreenUtils.isTablet(getContext())) {
			listAdapter=getGridAdapter();
		}else {
			listAdapter=(ArrayAdapter<ItemChildren>) getListAdapter();
		}
		// The adapter is cleared and invalidated before it is refilled, so when getChildren
		// returns null the view is left empty rather than showing the old entries.
		listAdapter.clear();
		listAdapter.notifyDataSetInvalidated();
		((Activity)getContext()).setTitle(ic.getTitle()); // imposta il titolo relativo al child

		// Riempiamo l'array con i dati ottenuti dal JSON
		ArrayList<ItemChildren> itemList = (ArrayList<ItemChildren>) ItemChildren.getChildren(getContext(), ic.getId());

		if (itemList != null) {
			//Riempiamo il nostro array, con i figli del nodo che hanno l'id che noi abbiamo passato nella richiesta
			for (ItemChildren itemChild : itemList) {
				listAdapter.add(itemChild);  // aggiunge ogni child all'array
			}
		}

		// After the refill the host is told, in this order, that the list changed, that the
		// navigation controls need refreshing and that the map points changed; the visit is then
		// reported.
		listAdapter.notifyDataSetChanged();
		((TreeNavigator)getContext()).onListChanged();
		((NavigationActivity)getContext()).retrieveNavigationControls().notifyDataChanged();
		((MapManager)getContext()).mapPointsChanged();
		sendToAnalytics(ic.getLabelTitle(),ic.getId());
	}

	/**
	 * Reports a screen view to the WamiAnalytics tracker, keyed by the application's getWamiID,
	 * and then to the Google Analytics tracker, setting the "&cd" field to the label before
	 * sending an app view. Nothing is sent in debug mode, and any NullPointerException in the
	 * block is caught and only logged.
	 */
	protected void sendToAnalytics(String labelTitle, int id) {
		try {
			if(!((General) ((Activity)getContext()).getApplication()).isDebugOn()) {
			
				Log.w(TAG,"invio al tracker: " + labelTitle);
				WamiAnalytics.WamiTracker t = WamiAnalytics.getInstance(getContext(), ((General) ((Activity)getContext()).getApplication()).getWamiID());
				t.send(labelTitle, id);
				
				tracker.set("&cd",labelTitle);
				tracker.send(MapBuilder
                    .createAppView()
				    .build());
				
			}
		}catch(NullPointerException e) {
			Log.e(TAG,"debug status not found...");
			e.printStackTrace();
		}
	}

	public void returnToPrevious() {
	}

	/**
	 * Looks up the ListFragment with id navigation_fragment in the host's support fragment manager
	 * and returns its adapter; the host must contain that fragment.
	 */
	private ListAdapter getListAdapter() {
		ListFragment nf= (ListFragment) 
				((SherlockFragmentActivity)getContext())
				.getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);

		ListAdapter result = nf.getListAdapter();
		
		return result;
	}
	
	/**
	 * Same lookup for the grid fragment with id navigation_grid_fragment; its adapter is cast to
	 * an ArrayAdapter of ItemChildren.
	 */
	private ArrayAdapter<ItemChildren> getGridAdapter() {
		NavigationGridFragment nf= (NavigationGridFragment) 
				((SherlockFragmentActivity)getContext())
				.getSupportFragmentManager().findFragmentById(R.id.navigation_grid_fragment);

		ArrayAdapter<ItemChildren> result = (ArrayAdapter<ItemChildren>) nf.getAdapter();
		
		return result;
	}
	
	@Override
	public void animateDrawer() {
	}
	
	/**
	 * Overload that passes no extra animation listener.
	 */
	public void animateDown(NavigationOverscrollListView nolv, int listHeight) {
		animateDown(nolv, listHeight, null);
	}
	
	/**
	 * Plays dispose_down only when no animation is running and the list is not already down. Each
	 * callback of the optional listener is forwarded after this helper's own handling.
	 */
	public void animateDown(final NavigationOverscrollListView nolv, final int listHeight, final Animation.AnimationListener animationListener) {
		if(!this.isAnimating && !listDown) {
			Log.d(TAG,"animate down");
			
			final Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.dispose_down);
			ani.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					isAnimating=true;
					if(animationListener!=null) {
						animationListener.onAnimationStart(animation);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					if(animationListener!=null) {
						animationListener.onAnimationRepeat(animation);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// When the slide ends, the close button fades in and is wired to slide the
					// list back up; if the button is missing, this is only logged.
					final Button close= (Button) ((Activity)getContext()).findViewById(R.id.close);
					if(close!=null) {
						Animation alpha = new AlphaAnimation(0.0f,1.0f);
						// The fade takes half of the slide's duration: if dispose_down lasts 400
						// ms, the fade lasts 200 ms.
						alpha.setDuration(ani.getDuration()/2);
						alpha.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationRepeat(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The click handler is attached only after the fade has finished,
								// so the button does nothing while it is still fading in.
								close.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// animateUp proceeds here because listDown was set to true
										// when the slide down ended.
										animateUp(nolv);
										/*
										 * Facciamo sparire anche il button portami in ogni caso.
										 */
										View pb=((Activity)getContext()).findViewById(R.id.portami_button); {
											// If the portami button is present, it gets the
											// pull_up_out animation and is removed from
											// portami_frame; that frame must exist whenever the
											// button does.
											if(pb!=null) {
												Animation pull_up_out = AnimationUtils.loadAnimation(getContext(), R.anim.pull_up_out);
												pb.setAnimation(pull_up_out);

												ViewGroup frame=(ViewGroup)((Activity)getContext()).findViewById(R.id.portami_frame);
												frame.removeView(pb);
											}
										}
									}
								});
							}
						});
						close.setVisibility(View.VISIBLE);
						close.startAnimation(alpha);
					}else {
						Log.w(TAG,"close button is null");
					}
					
					// A real top margin of listHeight keeps the list where the animation left it.
					// For example, listHeight 300 gives a margin of 300 at the top.
					FrameLayout.LayoutParams par=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					par.setMargins(0, listHeight, 0, 0);
					
					nolv.setLayoutParams(par);
					nolv.invalidate();
					// The flags are updated after the layout change and before the caller's
					// onAnimationEnd runs.
					isAnimating=false;
					listDown=true;
					if(animationListener!=null) {
						animationListener.onAnimationEnd(animation);
					}
				}
			});
			
			nolv.startAnimation(ani);
		}
		// Runs even when the guard skips the animation, scrolling the list back to its first item.
		nolv.setSelectionFromTop(0, 0);
	}

	/**
	 * Runs only when the list is down and idle. The top margin is reset to zero before pull_up
	 * starts, undoing the margin that animateDown set.
	 */
	public void animateUp(final NavigationOverscrollListView nolv) {
		if(!isAnimating && listDown) {

			Log.d(TAG,"animate up");
			FrameLayout.LayoutParams par=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			par.setMargins(0, 0, 0, 0);
			nolv.setLayoutParams(par);

			final Animation ani= AnimationUtils.loadAnimation(getContext(), R.anim.pull_up);

			// The fixed 500 ms and the decelerate interpolator replace whatever the pull_up
			// resource defines, and fillAfter keeps the final transform once the animation ends.
			ani.setDuration(500);
			ani.setInterpolator(new DecelerateInterpolator());
			ani.setFillAfter(true);

			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The close button's listener is cleared at the start, so taps during the
					// slide cannot start animateUp again. The button must exist here, because no
					// null check is made.
					isAnimating=true;
					View close= ((Activity)getContext()).findViewById(R.id.close);
					close.setOnClickListener(null);

					/*
					 * Stessa operazione di portami_button.onClick
					 * semplicemente la facciamo per rimuovere il bottone
					 * al termine della lista;
					 */
					View pb=((Activity)getContext()).findViewById(R.id.portami_button); {
						// Removes the portami button in the same way as the close button's click
						// handler does.
						if(pb!=null) {
							Animation pull_up_out = AnimationUtils.loadAnimation(getContext(), R.anim.pull_up_out);
							pb.setAnimation(pull_up_out);

							ViewGroup frame=(ViewGroup)((Activity)getContext()).findViewById(R.id.portami_frame);
							frame.removeView(pb);
						}
					}

				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					// When the slide ends, both flags are cleared and the close button, if
					// present, is hidden with GONE.
					nolv.invalidate();
					isAnimating=false;
					listDown=false;

					if(((Activity)getContext()).findViewById(R.id.close)!=null) {
						((Activity)getContext()).findViewById(R.id.close).setVisibility(View.GONE);
					}
				}
			});
			nolv.startAnimation(ani);
			nolv.setSelectionFromTop(0, 0);
		}

	}

	/*************************************************
	// Gestione delle activity da aprire a seconda della voce selezionata
	 *************************************************/
	
	/**
	 * Avvia l'activity relativa alla <code>Home Page</code>.
	 */
	@Override
	protected void startHomeActivity(ItemChildren ic) {
		// The home class comes from General. CLEAR_TOP with SINGLE_TOP brings an existing home
		// instance to the front, finishing the activities above it.
		Intent home = new Intent(getContext(), ((General)getContext().getApplicationContext()).getHomeClass());
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		getContext().startActivity(home);
		((Activity)getContext()).overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}

	/**
	 * Avvia l'activity sugli <code>Eventi</code>.
	 */
	@Override
	protected void startEventsActivity(ItemChildren itemChildren) {
		// The item is passed under the "itemChildren" extra, so ItemChildren must be Serializable
		// or Parcelable. The dx_to_sx and back_exit transition follows, as with news, web and
		// home.
		Intent eventi = new Intent(getContext(), EventActivity.class);
		eventi.putExtra("itemChildren", itemChildren);
		getContext().startActivity(eventi);
		((Activity)getContext()).overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}

	/**
	 * Avvia l'activity sulle <code>News</code>.
	 */
	@Override
	protected void startNewsActivity(ItemChildren itemChildren) {
		Intent news = new Intent(getContext(), NewsActivity.class);
		news.putExtra("itemChildren", itemChildren);
		getContext().startActivity(news);
		((Activity)getContext()).overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}

	/**
	 * Avvia l'activity per eseguire gli aggiornamenti sulle risorse della guida.
	 */
	@Override
	protected void startUpdateActivity(boolean forResult, boolean fromRemote) {
		// The "remote" extra and the update URL go to UpdateActivityB. When a result is wanted,
		// the request code UPDATE_JSON_REMOTE or UPDATE_JSON_LOCAL, chosen by fromRemote, comes
		// back to the host's onActivityResult.
		Intent aggiorna = new Intent(getContext(), UpdateActivityB.class);
		aggiorna.putExtra("remote", fromRemote);
		MainActivityHelper.setUpdateURL(aggiorna, (General) getContext().getApplicationContext());
		if(forResult) {
			if(fromRemote) {
				((Activity)getContext()).startActivityForResult(aggiorna,MainActivityHelper.UPDATE_JSON_REMOTE);
			}else {
				((Activity)getContext()).startActivityForResult(aggiorna,MainActivityHelper.UPDATE_JSON_LOCAL);
			}
		}else {
			getContext().startActivity(aggiorna);
		}
	}

	/**
	 * Apre la pagina <code>Facebook</code>.
	 */
	@Override
	protected void startFacebookActivity() {
		Utilities.openFacebookPage(getContext());
	}

	/**
	 * Avvia l'activity sulle <code>Notifiche</code>.
	 */
	@Override
	protected void startNotificationActivity(ItemChildren itemChildren) {
		// Unlike the events and news launchers, no transition override follows.
		Intent intent = new Intent(getContext(), NotificationsActivity.class);
		intent.putExtra("itemChildren", itemChildren);
		getContext().startActivity(intent);
	}

	/**
	 * Avvia l'activity per visualizzare una pagina Web.
	 */
	@Override
	protected void startWebActivity(ItemChildren itemChildren) {
		Intent web = new Intent(getContext(), WebActivity.class);
		web.putExtra("itemChildren", itemChildren);
		getContext().startActivity(web);
		((Activity)getContext()).overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}

	/**
	 * Avvia l'activity per visualizzare le informazioni della guida.
	 */
	@Override
	protected void startGuideInfoActivity(ItemChildren ic) {
		// Starts InfoActivity in a new task without passing the item.
		Intent i = new Intent(getContext(), InfoActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(i);
	}

	/**
	 * Avvia l'activity sui contatti <code>Contact Us</code>.
	 */
	@Override
	protected void startContactsActivity(ItemChildren ic) {
		String debugInfoDevice = getDebugInfoDevice();

		// The message/rfc822 type limits the chooser to mail-capable apps. The recipient comes
		// from General, and the body starts with the device information block.
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.setType("message/rfc822") ; 
		intent.putExtra( Intent.EXTRA_EMAIL, 
				new String[] { ((General)getContext().getApplicationContext()).getMailContact() }); 
		intent.putExtra(Intent.EXTRA_TEXT, "" + debugInfoDevice); 
		// The chooser is titled with R.string.send_with and started with FLAG_ACTIVITY_NEW_TASK.
		getContext().startActivity(Intent.createChooser(intent, 
				getContext().getString(R.string.send_with)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Restutuisce la stringa con informazioni sul dispositivo.
	 */
	private String getDebugInfoDevice() {
		// Three leading newlines leave space at the top of the mail for the user's text. Then come
		// the app name and version, the device line (brand, device, manufacturer, model, product),
		// the Android release, the SDK level and a closing separator.
		StringBuilder  msg =  new StringBuilder(); 
		msg.append("\n\n\n--------------------\n").
			append(getContext().getString(R.string.app_name)).
			append(" - ").append(Utilities.getVersionApp(getContext())).append("\n");
		msg.append(getContext().getString(R.string.device)).append(": ").append(Build.BRAND).append(" ") 
			.append(Build.DEVICE).append(" - ") 
			.append(Build.MANUFACTURER).append(" - ") 
			.append(Build.MODEL).append(" - ") 
			.append(Build.PRODUCT).append("\n");
		msg.append(getContext().getString(R.string.android_version)).append(": ") 
			.append(Build.VERSION.RELEASE).append("\n");
		msg.append(getContext().getString(R.string.api_version)).append(": ") 
			.append(Build.VERSION.SDK_INT).append("\n"); 
		msg.append("------------------------\n\n"); 

		return msg.toString();
	}

	/**
	 * Avvia l'activity per gli altri lavori di <code>Other Guides</code>,
	 * ossia le guide turistiche in forma elettronica di cui questo è uno strumento.
	 */
	@Override
	protected void startOtherGuidesActivity(ItemChildren ic) {
		// Passes the item and starts OtherGuidesActivity in a new task.
		Intent i = new Intent(getContext(), OtherGuidesActivity.class);
		i.putExtra("itemChildren", ic);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(i);
	}

	/**
	 * Avvia l'activity sulle <code>Notifiche</code>.
	 */
	@Override
	protected void startSettingsActivity(ItemChildren itemChildren) {
		// Opens the same NotificationsActivity as startNotificationActivity, again with the item
		// under "itemChildren".
		Intent intent = new Intent(getContext(), NotificationsActivity.class);
		intent.putExtra("itemChildren", itemChildren);
		getContext().startActivity(intent);
	}

	/**
	 * Avvia l'activity sullo stato atmosferico.
	 */
	@Override
	protected void startWeatherActivity(ItemChildren ic) {
		// Passes the item to WeatherActivity and adds no transition override.
		Intent intent = new Intent(getContext(), WeatherActivity.class);
		intent.putExtra("itemChildren", ic);
		getContext().startActivity(intent);
	}

	/**
	 * Avvia l'activity sui nodi di tipo <code>Web External</code>: consente di navigare
	 * all'interno di un URL utilizzando
	 * i controlli di navigazione di Android.
	 */
	@Override
	protected void startWebExternalActivity(ItemChildren itemChildren) {
		// Passes the title and the url as separate extras, so getExtraFields().getSitoWeb() must
		// return a non-null string.
		Intent web = new Intent(getContext(), WebExternalActivity.class);
		web.putExtra("title", itemChildren.getTitle());
		String sito = itemChildren.getExtraFields().getSitoWeb();
		if(!sito.contains("http")) {
			sito = "http://" + sito;
		}
		web.putExtra("url", sito);
		getContext().startActivity(web);
		((Activity)getContext()).overridePendingTransition(R.anim.dx_to_sx, R.anim.back_exit);
	}
}
