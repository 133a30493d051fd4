package com.calteren.wamiAPP.amerigo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calteren.wamiAPP.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AmerigoPrefHelper {

    private SharedPreferences sharedPreferences;

    /**
     * This is a snapshot taken in the constructor. changeStatus reloads it from the preferences
     * before each change, so changes made meanwhile by another instance are kept.
     */
    private String rootIDs;

    /**
     * Stored format: ids joined by "_", for example "3_12_7"; an empty string means none.
     */
    private final static String AMERIGO_ROOT_IDS = "f_ids";

    private static final String IDS_DIVIDER = "_";

    private static final String AMERIGO_PREFERENCES = "amerigo_pref";


    public AmerigoPrefHelper(Context context) {
        this.sharedPreferences = context.getSharedPreferences(AMERIGO_PREFERENCES, Context.MODE_PRIVATE);
        this.rootIDs = this.sharedPreferences.getString(AMERIGO_ROOT_IDS, "");
    }


    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public void changeOptionStatus(String option, int id) {
        changeStatus(option, id);
    }

    public boolean isOptionActive(String option) {
        return sharedPreferences.getBoolean(option, false);
    }

    /**
     * Toggles the boolean option and the id together, then commits synchronously. The lock
     * covers all instances in this process.
     */
    private synchronized void changeStatus(String option, int id) {
        synchronized (AmerigoPrefHelper.class) {
            this.rootIDs = sharedPreferences.getString(AMERIGO_ROOT_IDS, "");
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean(option, !isOptionActive(option));
            addOrRemove(id);
            edit.putString(AMERIGO_ROOT_IDS, this.rootIDs);
            edit.commit();
        }
    }

    private void addOrRemove(int id) {
        Log.e("preferences", "prima ###################### " + rootIDs);
        // whole ids of the list, as getRootIDs reads them
        List<String> ids = new ArrayList<String>(Arrays.asList(this.rootIDs.split(IDS_DIVIDER)));
        if (ids.contains(String.valueOf(id))) {
            Log.e("preferences", "contiene l'id");
            //remove the value and its divider
            ids.remove(String.valueOf(id));
            this.rootIDs = TextUtils.join(IDS_DIVIDER, ids);
        } else {
            //non contiene l'id, lo aggiungo aggiungendo un '_'
            if (this.rootIDs.length() != 0) {
                this.rootIDs = this.rootIDs + IDS_DIVIDER;
            }
            this.rootIDs = rootIDs+id;
        }
        Log.e("preferences", "###################### " + rootIDs);
    }

    public int[] getRootIDs(){
        int[] ids = null;
        String rootIDs = sharedPreferences.getString(AMERIGO_ROOT_IDS, null);
        // Returns null, not an empty array, when nothing is stored, so callers must check for
        // null.
        if (rootIDs == null) return ids;
        if (rootIDs.length() == 0) return ids;
        String[] str = rootIDs.split(IDS_DIVIDER);
        ids = new int[str.length];

        for (int i = 0; i < str.length; i++){
            // An empty piece between two dividers leaves 0 at that index; any non-numeric piece
            // makes parseInt throw.
            if (!str[i].equals(""))
                ids[i] = Integer.parseInt(str[i]);
        }
        return ids;
    }

}
