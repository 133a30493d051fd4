/*
 * Looks up Category rows that are leaves with rank "a" and the amerigable flag set, and whose
 * latitude and longitude fall inside a bounding box, then turns each row into an AmerigoResult
 * holding an id and a position. The public overloads build the SQL in different ways: one has no
 * root filter, one wraps a single root id and delegates to the array form, one keeps rows matching
 * any listed root id, and one drops rows matching every listed id. The array forms share
 * createQuery for the common WHERE tail and createParams for the five bound values. All of them
 * run through getArrayListAmerigoFromQuery, which opens the database, runs the query, extracts the
 * rows and closes it.
 */
package com.calteren.wamiAPP.amerigo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that contains the relevant information about an amerigo item which is in the db.
 *
 */
public class AmerigoResult {

    private static final String TAG = "AmerigoResult";

    // AMERIGO
    public short id;
    public double latitude;
    public double longitude;
    public float distance = -1.0f;

    /**
     * The latitude arguments come top-right first, but the longitude arguments come bottom-left
     * first. The bound values put each lower bound before its upper one, because SQL BETWEEN
     * matches nothing when the first bound is larger. For example, bottomLeftLongitude 170 with
     * topRightLongitude -170 returns no rows.
     */
    public static List<AmerigoResult> getAmerigoItemChildren(Context context, double topRightLatitude, double bottomLeftLatitude, double bottomLeftLongitude, double topRightLongitude) {

        StringBuilder qBuilder = new StringBuilder();
        qBuilder.append("SELECT ");
        qBuilder.append("id").append(", ");
        qBuilder.append("latlon").append(" FROM ");
        qBuilder.append("Category").append(" WHERE ");
        qBuilder.append("leaf").append(" = ").append("1").append(" AND ");
        qBuilder.append("rank").append(" = ? AND ");
        qBuilder.append("amerigable").append(" = ").append("1").append(" AND ");
        qBuilder.append("latitude").append(" BETWEEN ? AND ? AND ");
        qBuilder.append("longitude").append(" BETWEEN ? AND ?;");

        String query = qBuilder.toString();

        String[] qValues = new String[5];
        // "" + 'a' yields the one-character string "a", which is bound to the rank placeholder.
        qValues[0] = "" + 'a';
        qValues[1] = "" + bottomLeftLatitude;
        qValues[2] = "" + topRightLatitude;
        qValues[3] = "" + bottomLeftLongitude;
        qValues[4] = "" + topRightLongitude;

        return getArrayListAmerigoFromQuery(context, query, qValues);
    }

    /**
     * Wraps the id in a one-element array so that the OR-clause builder below handles it.
     */
    public static List<AmerigoResult> getAmerigoItemChildren(Context context, int root_id, double topRightLatitude, double bottomLeftLatitude, double bottomLeftLongitude, double topRightLongitude) {
        int[] root_ids = new int[1];
        root_ids[0] = root_id;

        return getAmerigoItemChildren(context, root_ids, topRightLatitude, bottomLeftLatitude, bottomLeftLongitude, topRightLongitude);
    }

    public static List<AmerigoResult> getAmerigoItemChildren(Context context, int[] root_id, double topRightLatitude, double bottomLeftLatitude, double bottomLeftLongitude, double topRightLongitude) {

        String[] qValues = createParams(topRightLatitude, topRightLongitude, bottomLeftLatitude, bottomLeftLongitude);

        StringBuilder qBuilder = new StringBuilder();
        qBuilder.append("SELECT ");
        qBuilder.append("id").append(", ");
        qBuilder.append("latlon").append(" FROM ");
        qBuilder.append("Category").append(" WHERE ");

        // For ids {3, 7} this builds "(root_id = 3 OR root_id = 7) AND ". An empty array adds
        // nothing, so the query then matches rows under every root.
        for (int i = 0; i < root_id.length; i++) {

            if (i == 0)
                qBuilder.append("(");

            if (i == root_id.length - 1) {
                qBuilder.append("root_id").append(" = ").append(root_id[i]).append(") AND ");
            }
            else {
                qBuilder.append("root_id").append(" = ").append(root_id[i]).append(" OR ");
            }
        }

        // Must come after the root clause, which ends in " AND ", so that the shared conditions
        // join onto it. Its five placeholders match the five values from createParams.
        createQuery(qBuilder);

        String query = qBuilder.toString();

        return getArrayListAmerigoFromQuery(context, query, qValues);
    }

    public static List<AmerigoResult> getAmerigoItemChildrenExcept(Context context, int[] root_id, double topRightLatitude, double bottomLeftLatitude, double bottomLeftLongitude, double topRightLongitude) {

        String[] qValues = createParams(topRightLatitude, topRightLongitude, bottomLeftLatitude, bottomLeftLongitude);

        StringBuilder qBuilder = new StringBuilder();
        qBuilder.append("SELECT ");
        qBuilder.append("id").append(", ");
        qBuilder.append("latlon").append(" FROM ");
        qBuilder.append("Category").append(" WHERE ");

        // For ids {3, 7} this builds "(root_id != 3 AND root_id != 7) AND ". An empty array
        // excludes nothing.
        for (int i = 0; i < root_id.length; i++) {

            if (i == 0)
                qBuilder.append("(");

            if (i == root_id.length - 1) {
                qBuilder.append("root_id").append(" != ").append(root_id[i]).append(") AND ");
            }
            else {
                qBuilder.append("root_id").append(" != ").append(root_id[i]).append(" AND ");
            }
        }

        createQuery(qBuilder);

        String query = qBuilder.toString();

        return getArrayListAmerigoFromQuery(context, query, qValues);
    }

    private static void createQuery(StringBuilder qBuilder) {
        qBuilder.append("leaf").append(" = ").append("1").append(" AND ");
        qBuilder.append("rank").append(" = ? AND ");
        qBuilder.append("amerigable").append(" = ").append("1").append(" AND ");
        qBuilder.append("latitude").append(" BETWEEN ? AND ? AND ");
        qBuilder.append("longitude").append(" BETWEEN ? AND ?;");
    }

    /**
     * The order must follow the placeholders in createQuery: rank, latitude low, latitude high,
     * longitude low, longitude high. The doubles become strings through concatenation, for example
     * 45.5 becomes "45.5".
     */
    private static String[] createParams(double topRightLatitude, double topRightLongitude, double bottomLeftLatitude, double bottomLeftLongitude) {
        String[] qValues = new String[5];
        qValues[0] = "" + 'a';
        qValues[1] = "" + bottomLeftLatitude;
        qValues[2] = "" + topRightLatitude;
        qValues[3] = "" + bottomLeftLongitude;
        qValues[4] = "" + topRightLongitude;
        return qValues;
    }


    /**
     * Elapsed query time is logged at debug level. On SQLiteException the database is closed and
     * an empty list is returned, so query failures reach callers as an empty result.
     */
    private static List<AmerigoResult> getArrayListAmerigoFromQuery(Context context, String query, String[] qValues) {
        List<AmerigoResult> res;

        try {
            long ms = System.currentTimeMillis();
            CategoryDBManager.openReadableDB(context);
            Cursor c = CategoryDBManager.rawQuery(query, qValues);

            res = extractMultipleAmerigoResultFromCursor(c);
            CategoryDBManager.closeDB();

            ms = System.currentTimeMillis() - ms;
            Log.d(TAG, "TEMPO QUERY AMERIGO: " + ms);
        } catch (SQLiteException e) {
            CategoryDBManager.closeDB();
            res = new ArrayList<AmerigoResult>();
        }
        return res;
    }

    private static ArrayList<AmerigoResult> extractMultipleAmerigoResultFromCursor(Cursor c) {
        ArrayList<AmerigoResult> array;

        // A null or empty cursor yields a fresh empty list.
        if(c == null || c.getCount() == 0) {
            array = new ArrayList<AmerigoResult>();
            return array;
        }// fi
        c.moveToFirst();
        array = new ArrayList<AmerigoResult>();

        // The column positions are looked up once per query and stored in static fields, which
        // extractFromCursorAmerigo reads for every row. They must therefore be set before the
        // loop.
        idColIndex      = c.getColumnIndex("id");
        latlonIndex     = c.getColumnIndex("latlon");

        while(!c.isAfterLast()) {
            array.add(extractFromCursorAmerigo(c));
            c.moveToNext();

        }

        c.close();

        return array;
    }
    /**
     * These are shared across calls and valid only for the cursor currently being read by
     * extractMultipleAmerigoResultFromCursor.
     */
    private static int idColIndex;
    private static int latlonIndex;

    /**
     * latlon holds "lat,lon", so "45.07,7.68" gives latitude 45.07 and longitude 7.68. The id is
     * narrowed to short, so a stored 40000 becomes -25536.
     */
    private static AmerigoResult extractFromCursorAmerigo(Cursor c) {
        AmerigoResult r = null;
        if(c != null && c.getCount() != 0) {
            r = new AmerigoResult();

            r.id        = (short) c.getInt(idColIndex);
            r.latitude  = Double.parseDouble(c.getString(latlonIndex).split(",")[0]);
            r.longitude = Double.parseDouble(c.getString(latlonIndex).split(",")[1]);
        }// fi

        return r;
    }

}
