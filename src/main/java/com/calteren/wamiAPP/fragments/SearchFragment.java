package com.calteren.wamiAPP.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.widget.SearchView;
import com.calteren.wamiAPP.DescriptionPageActivity;
import com.calteren.wamiAPP.ItineraryActivity;
import com.calteren.wamiAPP.OfflineCustomMapActivity;
import com.calteren.wamiAPP.OfflineFinalPageActivity;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.adapter.SearchAdapter;
import com.calteren.wamiAPP.interfaces.OfflineMapManager;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.utils.Utilities;

import java.util.ArrayList;

/**
 * Classe che realizza un fragment all'interno di una Activity, contenente una
 * SearchView nella ActionBar e una ListView contenente i risultati della ricerca dell'utente.
 * Il fragment deve essere inserito nel layout di un activity che contiene la ActionBar
 * (uno dei parenti è android.app.Activity). Una volta fatto ciò, si definisca un'interfaccia
 * in questo modo
 * <code>
 * private SearchFragmentInterface listener;
 * </code>
 * e si controlli che l'activity contenente questo fragment implementi l'interfaccia in
 * method onAttach().
 * <code>
 * public void onAttach(Activity activity) {
 *     if (activity instanceof SearchFragmentInterface) {
 *     listener = (SearchFragmentInterface) activity;
 *     } else {
 *     throw new ClassCastException(activity.toString() + " must implement SearchFragmentInterface");
 * }
 * </code>
 * Deve inoltre essere ridefinito il metodo per definire la lista dei risultati di una query in method onStart()
 * <code>
 * public void onStart() {
 *     super.onStart();
 *     ....
 *     listener.setResults(resultsList);
 * }
 * </code>
 * @see SearchFragmentInterface
 * @see SearchView
 */
public class SearchFragment extends SherlockListFragment {
    private static final String TAG = "SearchFragment";

    protected SearchFragmentInterface listener;
    protected ArrayList<ItemChildren> results;
    protected ArrayList<ItemChildren> searchList;
    protected ArrayAdapter<ItemChildren> adapter;
    protected LinearLayout resultBox;
    protected TextView txtHeaderList;
    protected SearchView searchView;
    protected String query;
    protected boolean isSearching = false;
    protected boolean isItemSelected = false;
    protected CreateListTask createListTask = null;
    protected SearchAsyncTask searchTask;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        resultBox = (LinearLayout) view.findViewById(R.id.results);
        txtHeaderList = (TextView) view.findViewById(R.id.result_text);
        setHasOptionsMenu(true);
        // The retained instance keeps results and searchList across activity re-creation, so
        // onActivityCreated can show the stored results instead of searching again.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        // listener is used without further checks in onStart and in CreateListTask, so the
        // activity must implement the interface.
        if (activity instanceof SearchFragmentInterface) {
            listener = (SearchFragmentInterface) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement .SearchFragmentInterface");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        // Se non ci sono ancora risultati si esegue la ricerca con la query corrente,
        // altrimenti si mostrano i risultati già presenti
        super.onActivityCreated(savedInstanceState);
        if (results == null) {
            // Without a query (no "query" extra, no ACTION_SEARCH) nothing is searched yet.
            if (query != null)
                search(query);
        } else {
            setProgressBarLoadingVisible(getView(), false, null);
            setNumberOfElement();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // Controlla se l'array delle risposte è stato inizializzato
        if (searchList != null) {
            // Runs only once the full point list exists. The activity must also implement
            // OfflineMapManager, or this cast throws ClassCastException. It is skipped while
            // isItemSelected is set, so returning from an opened item does not reset the map
            // points to the whole list.
            if (!isItemSelected) {
                ((OfflineMapManager) listener).mapPointsChanged();
                listener.setResults(searchList);
            }
        }
        isItemSelected = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Se i task sono ancora in esecuzione vengono fermati
        if (createListTask != null) {
            if (createListTask.getStatus() == AsyncTask.Status.RUNNING) {
                Log.w(TAG, "Stopping CreateListTask");
                // cancel(true) means onPostExecute does not run, so neither task touches the list,
                // the progress box or the listener after the fragment stops.
                createListTask.cancel(true);
            }
        }
        if (searchTask != null) {
            if (searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                Log.w(TAG, "Stopping SearchTask");
                searchTask.cancel(true);
                isSearching = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Nel caso ci si ritorni in questa activity tramite una Intent si setta isItemSelected a false
        isItemSelected = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.search_menu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setFocusable(true);
        searchView.setIconified(true);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getString(R.string.search_hint));
        // Listener per la search view
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        search(query);
                        return true;
                    }

                    // Aggiorna la visualizzazione dei risultati
                    public boolean onQueryTextChange(String newText) {
                        Log.i(TAG, "onQueryTextChange");
                        // Se la query della search text è vuota, vengono cancellati eventuali task in esecuzione
                        // e mostrata la lista di tutti i punti presenti
                        if (newText.equals("")) {
                            // Only an empty text is handled here. Any other change is ignored
                            // until the query is submitted.
                            query = "";
                            if (Build.VERSION.SDK_INT >= 11) {
                                startResultBoxAnimation(1, 0, (short) 1000);
                            } else {
                                resultBox.setVisibility(View.GONE);
                            }
                            if (searchTask != null) {
                                if (searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                                    searchTask.cancel(true);
                                    isSearching = false;
                                    setProgressBarLoadingVisible(getView(), false, null);
                                }
                            }
                            // The list is emptied first, then refilled either from the cached
                            // searchList or by loading it again in CreateListTask.
                            setListAdapter(new ArrayList<ItemChildren>());
                            adapter.notifyDataSetChanged();
                            if (searchList != null && searchList.size() > 0) {
                                // Se l'array dei punti sulla mappa è stato già inizializzato si
                                // imposta la lista con quei punti
                                Log.d(TAG, "Lista già presente");
                                setListAdapter(searchList);
                                adapter.notifyDataSetChanged();
                                listener.setResults(searchList);
                            } else {
                                Log.d(TAG, "Lista non presente");
                                createListTask = new CreateListTask();
                                createListTask.execute(getActivity());
                            }
                        }
                        return true;
                    }
                }
        );
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Listener per l'interazione con il singolo elemento della lista
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Feedback sul dispositivo, vibrazione e suono
        Utilities.performHapticFeedBack(getActivity(), v);
        // Set before any screen is opened, so onStart does not push searchList to the listener
        // when the user comes back. It is cleared by the next onStart.
        isItemSelected = true;

        ItemChildren ic = adapter.getItem(position);
        switch (ic.getRank()) {
            // Rank 'b' opens the custom map with a one-element points list, whatever the category
            // type. Other ranks dispatch on category type, and an unknown type does nothing.
            case 'b':
                // Item dei custom point attivo
                Intent intent = new Intent(getActivity(), OfflineCustomMapActivity.class);
                intent.putExtra("title", ic.getTitle());
                ArrayList<ItemChildren> list = new ArrayList<ItemChildren>();
                list.add(ic);
                intent.putParcelableArrayListExtra("points", list);
                startActivity(intent);
                break;
            default:
                switch (ic.getCatType()) {
                    case CATEGORY_LEAF:
                        Utilities.showLeaf(getActivity(), OfflineFinalPageActivity.class, ic);
                        break;
                    case CATEGORY_ITINERARY:
                        Utilities.showLeaf(getActivity(), ItineraryActivity.class, ic);
                        break;
                    case CATEGORY_BROWSER:
                		// Opening the explicit WebView.
                        Intent i = new Intent(getActivity(), WebExternalActivity.class);
                        i.putExtra("title", ic.getTitle());
                        i.putExtra("url", ic.getExtraFields().getSitoWeb());
                        startActivity(i);
                        break;
                    case CATEGORY_TEXT_LEAF:
                        Utilities.showLeaf(getActivity(), DescriptionPageActivity.class, ic);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Metodo per mostrare la progressBar e il messaggio di istruzione (per il caricamento
     * o per la ricerca).
     *
     * @param bool stato in cui la progressBar deve essere
     * @param msg  messaggio opzionale da mostrare durante l'operazione
     */
    protected void setProgressBarLoadingVisible(View view, boolean bool, String msg) {
        // Si mostra o si nasconde il box contenente il messaggio con la progressBar
        if (view != null) {
            // A null view, as before the view exists or after it is destroyed, makes this do
            // nothing. A null msg shows the default loading text.
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_loading);
            if (bool) {
                ll.setVisibility(View.VISIBLE);
                TextView txt = (TextView) view.findViewById(R.id.txt_loading);
                if (msg == null) {
                    txt.setText(getActivity().getString(R.string.loading));
                } else {
                    txt.setText(msg);
                }
            } else {
                ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Metodo per settare la lista di risultati una volta terminata la query dell'utente
     *
     * @param array di risultati dalla query
     */
    protected void setListAdapter(ArrayList<ItemChildren> array) {
        // Each call builds a new SearchAdapter and replaces the adapter field, which
        // onListItemClick and setNumberOfElement read. Callers must call notifyDataSetChanged on
        // this new instance.
        getListView().setFastScrollEnabled(true);
        // Si utilizza il nostro Adapter per disegnare la lista con le immagini indicanti il Rank
        // degli elementi
        adapter = new SearchAdapter(getActivity(), R.layout.search_list_item, array);
        setListAdapter(adapter);
    }

    /**
     * Metodo per mostrare il numero di risultati ottenuti dalla ricerca
     */
    protected void setNumberOfElement() {
        Log.d(TAG, "setNumberOfElement");
        StringBuilder sb = new StringBuilder();
        // The singular label is used only for exactly one result: 1 gives result, while 0 or 5
        // give results. With no adapter yet, the text is 0 with the singular label.
        if (adapter != null) {
            if (adapter.getCount() == 1) {
                sb.append(adapter.getCount()).append(" ").append(getString(R.string.result));
            } else {
                sb.append(adapter.getCount()).append(" ").append(getString(R.string.results));
            }
        } else {
            sb.append(0).append(" ").append(getString(R.string.result));
        }
        txtHeaderList.setText(sb.toString());
        if (Build.VERSION.SDK_INT >= 11) {
            startResultBoxAnimation(0, 1, (short) 1000);
        } else {
            resultBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Metodo per mostrare il box contenente il numero di elementi ottenuti dalla query dell'utente
     * o pre cancellare tale box quando l'input della query è vuoto
     *
     * @param from      indica se l'alpha del layout deve partire da 0 o da 1
     * @param to        indica se l'alpha del layout deve arrivare a 0 o a 1
     * @param millisecs millisecondi per la durata dell'animazione
     */
    protected void startResultBoxAnimation(final int from, int to, short millisecs) {
        // from selects the visibility change: 0 makes the box visible when the fade starts, and 1
        // hides it when the fade ends. Any other value leaves visibility as it is.
        AlphaAnimation ani = new AlphaAnimation(from, to);
        ani.setDuration(millisecs);
        ani.setAnimationListener(new AlphaAnimation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                if (from == 0) {
                    // Se si sta attivando l'animazione dall'inizio si mostra il box
                    resultBox.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                if (from == 1) {
                    // Se l'animazione è partita da alpha 1, alla fine si nasconde il box
                    resultBox.setVisibility(View.GONE);
                }
            }
        });
        resultBox.setAnimation(ani);
        resultBox.startAnimation(ani);
    }

    /**
     * Metodo per avviare la ricerca di una query inserita dall'utente.
     */
    public void search(String query) {
        // SearchAsyncTask per la ricerca di una stringa all'interno dei nomi dei punti
        // contenuti sulla mappa. Una volta finito, esegue il metodo setListAdapter per
        // impostare la lista di risultati
        searchTask = new SearchAsyncTask();
        // Each call starts a new task and replaces searchTask, so onStop and the empty-query
        // handler can cancel only the latest one.
        searchTask.execute(query);
    }

    /**
     * Questo metodo memorizza la query passata in ingresso.
     *
     * @param query la query passata in ingresso nella ricerca globale di Android tramite ACTION_SEARCH
     */
    @SuppressLint("NewApi")
    public void loadFromQuerySearch(String query) {
        Log.d(TAG, "loadFromQuerySearch");
        // Only stores the query. The search itself starts in onActivityCreated when no results
        // exist yet, so this must be called before then to affect the first search.
        this.query = query;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // With results null, the next onActivityCreated runs a new search instead of showing old
        // results.
        searchList = null;
        results = null;
        System.gc();
    }

    /**
     * Interfaccia da implementare per i fragments che utilizzano la SearchView della lista dei punti,
     * per l'ottenimento dei risultati della query inserita dall'utente nella barra di ricerca
     *
     * @see SearchFragment
     */
    public interface SearchFragmentInterface {

        /**
         * Metodo per l'ottenimento dei punti sulla mappa settati attraverso la query dell'utente
         *
         * @param list
         */
        public void setResults(ArrayList<ItemChildren> list);
    }

    /**
     * Classe per realizzare l'ArrayList con tutti gli elementi del DB in modo asincrono
     *
     * @param "Object" parametro non utilizzato (il contesto viene preso dall'activity)
     * @param "Void"   non utilizzato
     * @param "Array"  utilizzato per l'ArrayList con tutti gli ItemChildren dal DB
     */
    @SuppressLint("NewApi")
    protected class CreateListTask extends AsyncTask<Object, Void, ArrayList<ItemChildren>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressBarLoadingVisible(getView(), true, null);
        }

        @Override
        protected ArrayList<ItemChildren> doInBackground(Object... params) {
            searchList = (ArrayList<ItemChildren>) ItemChildren.getAllSearchItemChidren(getActivity());
            if (searchList != null) {
                Log.d(TAG, "Numero elementi lista: " + searchList.size());
            }
            return searchList;
        }

        @SuppressLint("NewApi")
		@Override
        protected void onPostExecute(ArrayList<ItemChildren> result) {
            // Skipped while a search is running, so the full list never overwrites the search
            // results. searchList has already been stored by doInBackground and is reused when the
            // query is cleared.
            if (!isSearching) {
                setListAdapter(result);
                adapter.notifyDataSetChanged();
                listener.setResults(result);
                setProgressBarLoadingVisible(getView(), false, null);
            }
        }


    }

    /**
     * Classe per la ricerca della query in modo asincrono.
     *
     * @param "String" la query da cercare
     * @param "Void"   non utilizzato
     * @param "Void"   non utilizzato
     */
    protected class SearchAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Stays true until onPostExecute or until the task is cancelled, which keeps
            // CreateListTask from replacing the list while the search runs.
            isSearching = true;
            Log.d(TAG, "search() con query: " + query);
            setProgressBarLoadingVisible(getView(), true, getActivity().getString(R.string.searching));
            startResultBoxAnimation(1, 0, (short) 1000);
            // Vengono rimossi i risultati della ricerca precedente (se presenti)
            // Creata nuova lista vuota
            setListAdapter(new ArrayList<ItemChildren>());
            // E quindi notificata all'adapter
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(String... params) {
            results = new ArrayList<ItemChildren>();
            query = params[0];
            results = (ArrayList<ItemChildren>) ItemChildren.searchByKeyword(getActivity(), params[0]);
            Log.d(TAG, "Metodo search(): " + results.size() + " risultati");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setListAdapter(results);
            setNumberOfElement();
            adapter.notifyDataSetChanged();
            // The results' positions go to the map, as CreateListTask does with the whole list.
            listener.setResults(results);
            // Scrolls back to the first row so new results are not shown at the old scroll
            // position.
            getListView().setSelection(0);
            setProgressBarLoadingVisible(getView(), false, null);
            isSearching = false;
        }
    }
}
