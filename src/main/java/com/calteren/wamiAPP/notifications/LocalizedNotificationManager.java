/*
 * Keeps notification state in a private preferences file named by NOTIFICATION_PREFERENCES: the
 * last viewed category with its root id, a leaf id, and dates stored under caller-chosen keys.
 * Category names are the bracketed strings in categoryList, and the same index selects a precise
 * or generic string resource from the two parallel arrays. Because saveLastViewedCategory drops
 * unlisted names, getLastViewedCategory returns either a listed name or null, while the integer
 * getters return 0 when nothing was saved.
 */
package com.calteren.wamiAPP.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.log.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * This class keeps track of the categories used for localized notifications, whose
 * descriptions can be either specific or generic.
 */
public class LocalizedNotificationManager {


    public static final String FROM_NOTIFICATION = "n_from";
    public static final String NOTIFICATION_PREFERENCES = "n_pref";
    public static final String LAST_CATEGORY_VIEWED = "last";
    public static final String LAST_CATEGORY_ROOT_ID = "last_id";
    public static final String NOTIFICATION_LEAF = "nl";
    public static final String THREE_MIN_NOTIFICATION_DATE = "3mnd";
    private static final String TAG = "LocalizedNotificationManager";
    /**
     * The three arrays must keep the same length and order, since index i in each refers to the
     * same category.
     */
    private static String[] categoryList = {"[eating]", "[todo]", "[nightlife]", "[shopping]", "[hobby]", "[sleeping]"};
    private static int[] preciseList = {R.string.eating_precise, R.string.todo_precise, R.string.nightlife_precise, R.string.shopping_precise, R.string.hobby_precise, R.string.sleeping_precise};
    private static int[] genericList = {R.string.eating_generic, R.string.todo_generic, R.string.nightlife_generic, R.string.shopping_generic, R.string.hobby_generic, R.string.sleeping_generic};

    public static void saveLastViewedCategory(Context context, String root_name, int root_id) {
        // The match is exact, brackets included: "[eating]" is accepted, "eating" is rejected, and
        // a rejected call leaves the stored values unchanged.
        if (!Arrays.asList(categoryList).contains(root_name)) {
            Log.w(TAG, root_name + " is not a valid category");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LAST_CATEGORY_VIEWED, root_name);
        editor.putInt(LAST_CATEGORY_ROOT_ID, root_id);
        // Both values go into one commit, so the category and its root id are always written
        // together.
        editor.commit();
    }

    public static String getLastViewedCategory(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LAST_CATEGORY_VIEWED, null);
    }

    public static int getLastRootID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(LAST_CATEGORY_ROOT_ID, 0);
    }

    public static void saveNotificationLeaf(Context context, int leaf) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(NOTIFICATION_LEAF, leaf);
        editor.commit();
    }

    public static int getNotificationLeaf(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NOTIFICATION_LEAF, 0);
    }

    public static void setNotificationDate(Context context, String date) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The date argument is used as the preference key, not as the value; the value stored is
        // today's date.
        editor.putString(date, getFormattedDate());
        editor.commit();
    }

    public static String getNotificationDate(Context context, String date) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NOTIFICATION_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(date, null);
    }

    public static String getFormattedDate() {
        Date cDate = new Date();
        // Only the day is kept, so two calls on the same day store the same string.
        String fDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cDate);
        return fDate;
    }

    public static int getResourceByRootType(String root, boolean id) {
        int result = R.string.no_desc;
        for (int i = 0; i < categoryList.length; i++)
            if (categoryList[i].equals(root)) {
                if (id)
                    result = genericList[i];
                else
                    result = preciseList[i];
            }
        return result;
    }

    /**
     * Returns the shared array itself, so changes made through it affect the category checks in
     * this class.
     */
    public static String[] getCategoryList() {
        return categoryList;
    }
}
