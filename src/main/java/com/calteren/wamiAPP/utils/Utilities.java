package com.calteren.wamiAPP.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.SearchActivity;
import com.calteren.wamiAPP.WebExternalActivity;
import com.calteren.wamiAPP.json.category.ExtraFields;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.json.category.OpeningHours;
import com.calteren.wamiAPP.json.category.OpeningPeriod;
import com.calteren.wamiAPP.json.category.WeekDays;
import com.calteren.wamiAPP.location.LocationFinder;
import com.calteren.wamiAPP.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import settings.General;

public class Utilities {

    /**
     * The overloads differ only in the activity type, since getSupportActionBar is declared per
     * Sherlock activity class. All of them delegate to setActionBar.
     */
    public static void configureActionBar(SherlockActivity activity, String title) {
        ActionBar bar = activity.getSupportActionBar();
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setActionBar(bar, inflater, title, activity);
    }

    public static void configureActionBar(SherlockListActivity activity, String title) {
        ActionBar bar = activity.getSupportActionBar();
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setActionBar(bar, inflater, title, activity);
    }


    public static void configureActionBar(SherlockFragmentActivity activity, String title) {
        ActionBar bar = activity.getSupportActionBar();
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setActionBar(bar, inflater, title, activity);
    }

    public static void configureActionBar(SherlockFragmentActivity activity, String title, int textColor) {
        ActionBar bar = activity.getSupportActionBar();
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setActionBar(bar, inflater, title, textColor, activity);
    }

    public static void configureHomeActionBar(SherlockFragmentActivity activity, String title) {
        ActionBar bar = activity.getSupportActionBar();
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setHomeActionBar(bar, inflater, title, activity);
    }

    private static void setActionBar(ActionBar bar, LayoutInflater inflater, String title, final Context context) {
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        // Inflated with no parent, so the layout params come from setCustomView.
        View v = inflater.inflate(R.layout.action_bar, null);
        if (title != null) {
            TextView t = (TextView) v.findViewById(R.id.title);
            t.setText(title);
        }

        EditText edt = (EditText) v.findViewById(R.id.edt_search_action_bar);
        if (edt != null) {
            // Only the IME search action is consumed, starting SearchActivity with the typed text
            // as "query". Other actions return false and keep their default handling.
            edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Intent intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("query", v.getText().toString());
                        context.startActivity(intent);
                        handled = true;
                    }
                    return handled;
                }
            });
            // Keeps the search field from starting with focus.
            edt.clearFocus();
        }

        bar.setCustomView(v);
    }

    private static void setActionBar(ActionBar bar, LayoutInflater inflater, String title, int textColor, final Context context) {
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        View v = inflater.inflate(R.layout.action_bar, null);
        if (title != null) {
            TextView t = (TextView) v.findViewById(R.id.title);
            t.setTextColor(textColor);
            t.setText(title);
        }

        EditText edt = (EditText) v.findViewById(R.id.edt_search_action_bar);
        if (edt != null) {
            edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Intent intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("query", v.getText().toString());
                        context.startActivity(intent);
                        handled = true;
                    }
                    return handled;
                }
            });
            edt.clearFocus();
        }

        bar.setCustomView(v);
    }

    private static void setHomeActionBar(ActionBar bar, LayoutInflater inflater, String title, final Context context) {
        // The home variant enables the home button without the up indicator.
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        View v = inflater.inflate(R.layout.action_bar_home, null);


        if (title != null) {
            TextView t = (TextView) v.findViewById(R.id.title);
            t.setText(title);
        }

        EditText edt = (EditText) v.findViewById(R.id.edt_search_action_bar);
        if (edt != null) {
            edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Intent intent = new Intent(context, SearchActivity.class);
                        intent.putExtra("query", v.getText().toString());
                        context.startActivity(intent);
                        handled = true;
                    }
                    return handled;
                }
            });
            edt.clearFocus();
        }
        bar.setCustomView(v);
    }

    /**
     * Controlla se c'e' accesso alla rete internet
     *
     * @param context
     * @return true se la rete e' disponibile, false altrimenti.
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // isAvailable only says a connection is possible. The Wi-Fi and mobile checks below
        // require isConnected.
        if (ni != null && ni.isAvailable()) {
            return true;
        } else {
            // The offline branch casts context to Activity, so callers must pass an Activity. The
            // online branch never needs it.
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            View layout = inflater
                    .inflate(
                            R.layout.toast_connection,
                            (ViewGroup) ((Activity) context)
                                    .findViewById(R.id.toast_layout_root));

            // The layout is inflated against the activity's toast_layout_root, but the Toast
            // itself is built on the application context.
            Toast toast = new Toast(context.getApplicationContext());
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
            return false;
        }
    }

    /**
     * Mostra un toast di errore di connessione
     *
     * @param context contesto dell'applicazione
     * @param msg     messaggio da mostrare
     */
    public static void showErrorToast(Context context, String msg) {
        Toast toast = Toast.makeText(context.getApplicationContext(), msg,
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Mostra un toast di errore di connessione
     *
     * @param context contesto dell'applicazione
     * @param msg     messaggio da mostrare
     */
    public static void showErrorToast(Context context, int msg) {
        Toast toast = Toast.makeText(context.getApplicationContext(), msg,
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Controlla se c'e' accesso alla rete internet
     *
     * @param context
     * @return true se la rete e' disponibile, false altrimenti.
     */
    public static boolean checkNetworkConnectionNoToast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Controlla se c'e' la connessione tramite dati mobili
     *
     * @param context
     * @return true se connesso mediante dati mobili
     */
    public static boolean isConnectedMobileData(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only for an established connection of mobile type. Wi-Fi or no network gives false.
        if (netInfo != null && netInfo.isConnected()
                && netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            return true;
        else
            return false;
    }

    /**
     * Controlla se c'e' la connessione tramite WIFI
     *
     * @param context
     * @return true se connesso mediante WIFI
     */
    public static boolean isConnectedWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()
                && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        else
            return false;
    }

    /**
     * Identifica, se esiste, la versione dell'applicazione, estratta dal
     * manifest. Se non c'e' restituisce una stringa vuota. In caso di
     * eccezione restituisce la stringa vuota.
     *
     * @param context the context
     * @return String fra la versione dell'applicazione o stringa vuota.
     */
    public static String getVersionApp(Context context) {
        // Stays "" when the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            Log.d("util", pInfo.versionName);
            version = pInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Se abiliato, aggiunge il comportamento di feedback tattico quando viene
     * eseguito un tap su una view.
     *
     * @param v the v
     */
    public static void performHapticFeedBack(Context context, View v) {
        if (v != null && context != null) {
            try {
                // A missing setting reads as 0, and only the exact value 1 triggers feedback.
                int i = Settings.System.getInt(
                        context.getContentResolver(),
                        Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
                if (i == 1)
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            } catch (NullPointerException e) {
                Log.e("Utilities", "performHapticFeedBack context | view --> null.");
            }
        }
    }

    /**
     * Apre la pagina facebook cliente
     *
     * @param context contesto dell'applicazione
     */
    public static void openFacebookPage(Context context) {
        Intent fb;

        try {
            context.getPackageManager().getPackageInfo(
                    "com.facebook.katana", 0);
            fb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"
                    + ((General) context.getApplicationContext())
                    .getFacebookPageID()));
        } catch (NameNotFoundException e) {
            fb = new Intent(Intent.ACTION_VIEW, Uri.parse(((General) context
                    .getApplicationContext()).getFacebookURL()));
            e.printStackTrace();
        }

        context.startActivity(fb);
    }


    /**
     * Determina la corretta pagina da mostrare
     *
     * @param context Il contesto dell'applicazione
     * @param foglia  la pagina corretta da mostrare
     * @param ic      gli elementi figli dell'oggetto da mostrare
     */
    public static void selectAction(Context context, Class<?> foglia, ItemChildren ic) {
        // The subtitle "[browser]" is checked before the description "[facebook]". Both
        // comparisons are exact and case-sensitive, and both strings must be non-null. A website
        // containing "facebook" anywhere opens the client page, not that URL.
        if (ic.getSubtitle().equals("[browser]")) {
            if (ic.hasExtraFields() && ic.getExtraFields().hasSitoWeb() && ic.getExtraFields().getSitoWeb().contains("facebook")) {
                openFacebookPage(context);
            } else {
                Intent intent = new Intent(context,
                        WebExternalActivity.class);
                intent.putExtra("title", ic.getTitle());
                intent.putExtra("url", ic.getExtraFields().getSitoWeb());
                context.startActivity(intent);
            }
        } else if (ic.getDescription().equals("[facebook]")) {
            openFacebookPage(context);
        } else {
            showLeaf(context, foglia, ic);
        }
    }

    /**
     * Apre la pagina corretta da mostrare
     *
     * @param context    Il contesto dell'applicazione
     * @param leafclass  la pagina corretta da mostrare
     * @param itemChildn gli elementi figli dell'oggetto da mostrare
     */
    public static void showLeaf(Context context, Class<?> leafclass, ItemChildren itemChildn) {
        // The context must be an Activity for the transition cast below. The extra key
        // "itemChildren" must match what the target activity reads.
        final Intent scheda = new Intent(context, leafclass);
        scheda.putExtra("itemChildren", itemChildn);
        scheda.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(scheda);
        ((Activity) context).overridePendingTransition(R.anim.dx_to_sx,
                R.anim.back_exit);
    }

    /**
     * Disegna un bitmap circolare.
     *
     * @param bitmap originale
     * @return la bitmap tagliata a cerchio
     */
    public static Bitmap getCircularCroppedBitmap(Bitmap bitmap) {
        Bitmap output = null;
        if (bitmap != null) {
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();

            output = Bitmap.createBitmap(w, h, Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final int color = 0xff424242;
            final Paint paint = new Paint();
            // Source and destination use the same 1-pixel inset rectangle, so the image is copied
            // 1:1 without scaling.
            final Rect rect = new Rect(1, 1, w - 1, h - 1);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // The centre and radius come from the width only. Example: w = 100 gives radius 48. On
            // a bitmap taller or shorter than it is wide, the circle is not fitted to the height.
            canvas.drawCircle(w / 2, h / 2,
                    (w / 2) - 2, paint);
            // SRC_IN keeps bitmap pixels only where the circle has alpha. The colour of the mask
            // never shows; only its alpha counts.
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            // immagine (bitmap)
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        return output;
    }

    /**
     * Disegna un bitmap circolare, con bordo colorato.
     *
     * @param bitmap originale.
     * @param color  il colore del bordo.
     * @return la bitmap tagliata a cerchio.
     */
    public static Bitmap getCircularCroppedBitmap(Bitmap bitmap, int color) {
        // A null bitmap returns null, the same as the other overload.
        Bitmap output = bitmap;
        if (bitmap != null) {
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();

            output = Bitmap.createBitmap(w, h, Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(1, 1, w - 1, h - 1);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawCircle(w / 2, h / 2,
                    (w / 2) - 2, paint);
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            /* immagine (bitmap) */
            canvas.drawBitmap(bitmap, rect, rect, paint);
            // DST_OVER paints behind what is already drawn. White fills transparent pixels inside
            // the image circle. The coloured circle of radius w/2 then shows only as an outer ring
            // of 2 px: for w = 100, the image reaches radius 48 and the ring spans 48 to 50.
            paint.setXfermode(new PorterDuffXfermode(Mode.DST_OVER));
            // bordo bianco
            paint.setColor(Color.WHITE);
            canvas.drawCircle(w / 2, h / 2,
                    (w / 2) - 2, paint);
            // bordo esterno colorato(colore x)
            paint.setColor(color);
            canvas.drawCircle(w / 2, h / 2,
                    (w / 2), paint);
        }

        return output;

    }

    /**
     * Applica un effetto di blur alla bitmap, modificandola sul posto.
     *
     * @param bm originale da sfocare.
     */

    @SuppressLint("NewApi")
    public static void blurBitmap(Context context, Bitmap bm, Float focus) {
        Bitmap outBm = bm;
        // The NewApi lint check is suppressed, so callers must make sure the RenderScript blur
        // intrinsic exists on the running API level.
        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bm);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outBm);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25. Because of the U8_4 element, the
        // bitmap must be ARGB_8888.
        theIntrinsic.setRadius(focus);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(bm);
        // The allocations and the script are released before their RenderScript context is
        // destroyed.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
    }


    /**
     * Recupera dagli assets o dall'internal storage un'immagine.
     *
     * @param context  the context
     * @param fileName the photo title
     * @return the bitmap
     */
    public static Bitmap retrieveImage(Context context, String fileName) {
        return retrieveGeneric(context, "original/" + fileName);
    }

    /**
     * Retrieve image.
     *
     * @param view  the view
     * @param resID the res id
     */
    public static void setPicassoImage(ImageView view, String fileName, int resID) {
        retrieveGeneric(view, "original/" + fileName, resID);
    }

    /**
     * Retrieve icon.
     *
     * @param view  the view
     * @param resID the res id
     */
    public static void setPicassoIcon(ImageView view, String fileName, int resID) {
        retrieveGeneric(view, "icon/" + fileName, resID);
    }

    /**
     * Recupera dagli assets o dalla directory designata nell'internal storage
     * il marker relativo ad un item.
     *
     * @param context  the context
     * @param fileName the marker title
     * @return the bitmap
     */
    public static Bitmap retrieveMarker(Context context, String fileName) {
        return retrieveGeneric(context, "markers/" + fileName);
    }

    /**
     * Recupera dagli assets o dall'internal storage un'immagine.
     *
     * @param context  the context
     * @param fileName the photo title
     * @param options  the options
     * @return the bitmap
     */
    public static Bitmap retrieveImage(Context context, String fileName,
                                       Options options) {
        return retrieveGeneric(context, "original/" + fileName, options);
    }

    /**
     * Recupera dagli assets o dalla directory designata nell'internal storage
     * il marker relativo ad un item con opzioni di conversione.
     *
     * @param context  the context
     * @param fileName the marker title
     * @param options  the options
     * @return the bitmap
     */
    public static Bitmap retrieveMarker(Context context, String fileName,
                                        Options options) {
        return retrieveGeneric(context, "markers/" + fileName, options);
    }

    /**
     * Recupera dagli assets o dall'internal storage un asset
     *
     * @param context  the context
     * @param fileName the file asset
     * @return the bitmap
     */
    protected static Bitmap retrieveGeneric(Context context, String fileName) {
        // Assets are tried first. Any IOException, including a missing asset, falls back to
        // filesDir/<fileName> with the same relative path, e.g. "icon/x.png". The result is null
        // when neither source decodes.
        AssetManager assets = context.getAssets();
        WeakReference<Bitmap> img = null;

        try {
            InputStream in = assets.open(fileName);
            img = new WeakReference<Bitmap>(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            File imgFile = new File(context.getFilesDir().toString() + "/"
                    + fileName);
            img = new WeakReference<Bitmap>(
                    BitmapFactory.decodeFile((imgFile.getAbsolutePath())));
        }
        return img != null ? img.get() : null;
    }

    /**
     * Carica con Picasso l'immagine dagli assets, poi dall'internal storage,
     * altrimenti usa la risorsa indicata.
     */
    protected static void retrieveGeneric(final ImageView view, final String fileName, final int resID) {

        // execute must be called on the main thread, since AsyncTask requires it and onPreExecute
        // sets the resource image on the view at once.
        new AsyncTask<Void, Void, Drawable>() {

            @Override
            protected void onPreExecute() {
                view.setImageResource(resID);
            }

            @Override
            protected Drawable doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize of 4 decodes a quarter of each side, e.g. 800x600 becomes
                // 200x150. It is used only as a cheap placeholder.
                options.inSampleSize = 4;
                options.inDither = true;
                BitmapDrawable placeBitmap = new BitmapDrawable(
                        retrieveGeneric(view.getContext(), fileName, options));
                return placeBitmap;
            }

            @Override
            protected void onPostExecute(final Drawable result) {
                super.onPostExecute(result);
                Picasso.with(view.getContext())
                        .load("file:///android_asset/" + fileName)
                        .placeholder(result).into(view,
                        new Callback() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                Log.e(getClass().getName(), "icona non trovata negli asset");
                                // Same path layout as the filesDir fallback in retrieveGeneric.
                                File f = new File(view.getContext().getFilesDir().toString() + "/" + fileName);
                                if (f.exists()) {
                                    try {
                                        Picasso.with(view.getContext())
                                                .load(f)
                                                .placeholder(result)
                                                .into(view, new Callback() {

                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        Log.e(getClass().getName(), "icona non trovata nel FS");
                                                        Picasso.with(view.getContext())
                                                                .load(resID)
                                                                .into(view);
                                                    }
                                                });
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        Picasso.with(view.getContext())
                                                .load(resID)
                                                .into(view);
                                    }
                                } else {
                                    Picasso.with(view.getContext())
                                            .load(resID)
                                            .into(view);
                                }
                            }

                        });
            }

        }.execute();
    }


    /**
     * Recupera dagli assets o dall'internal storage un asset con opzioni di
     * conversione.
     *
     * @param context  the context
     * @param fileName the asset file
     * @param options  the options
     * @return the bitmap
     */
    public static Bitmap retrieveGeneric(Context context, String fileName,
                                         Options options) {

        // Same lookup order as the overload without options. The options apply to whichever source
        // is decoded.
        AssetManager assets = context.getAssets();
        WeakReference<Bitmap> img = null;
        try {
            InputStream in = assets.open(fileName);
            img = new WeakReference<Bitmap>(BitmapFactory.decodeStream(in,
                    null, options));
            in.close();
        } catch (IOException e) {
            File imgFile = new File(context.getFilesDir().toString() + "/"
                    + fileName);
            img = new WeakReference<Bitmap>(
                    BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options));
        }
        return img != null ? img.get() : null;
    }

    /**
     * Calcola la distanza tra la posizione dell'utente e quella dell'item.
     *
     * @param context
     * @param ef      the ef
     * @return La distanza dell'item dall'utente in un formato leggibile
     */
    public static String calculateDistance(Context context, ExtraFields ef) {
        String distance = "";
        if (ef == null) {
            return distance;
        }
        // The gate uses the network provider's cached location, while LocationFinder supplies the
        // location actually measured from. Both must be non-null, or the result stays "".
        if (isLastKnownUserPositionAvailable(context)) {
            LocationFinder lf = new LocationFinder(context);
            Location from = lf.getLastBestLocation(false);
            if (from != null) {
                try {
                    if (ef.hasLatitudineLongitudine()) {
                        // The expected format is "lat,lon", e.g. "45.46,9.19" gives latitude 45.46
                        // and longitude 9.19. distanceTo returns metres, which
                        // DistancePreferencesUtils turns into the displayed string. A malformed
                        // number leaves "".
                        String[] coordinate = ef.getLatLon().split(",");
                        Location to = new Location("to");
                        to.setLatitude(Double.parseDouble(coordinate[0]));
                        to.setLongitude(Double.parseDouble(coordinate[1]));
                        float fDistance = from.distanceTo(to);
                        distance = DistancePreferencesUtils
                                .getPreferredDistanceString(context, fDistance);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        return distance;
    }

    /**
     * Calcola la distanza tra le due posize indicate
     *
     * @param context
     * @param from    la prima posizione
     * @param to      la seconda posizione
     * @return La distanza tra le due posizioni indicate in formato leggibile
     */
    public static String calculateDistance(Context context, Location from, Location to) {
        String distance = "";
        // Either location null gives "".
        if (from == null || to == null) {
            return distance;
        }
        try {
            float fDistance = from.distanceTo(to);
            distance = DistancePreferencesUtils
                    .getPreferredDistanceString(context, fDistance);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return distance;
    }

    /**
     * Recupera l'ultima posizione nota dell'utente.
     *
     * @param context the context
     * @return the last known user position
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is queried. The result is null when it has no cached fix.
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

    }

    /**
     * Recupera la base string delle API in formato "/xx".
     *
     * @return the language url path
     */
    public static String getLanguageURLPath() {
        // Italian as the default locale gives "". Any other locale gives "/" plus its language
        // code, e.g. "/en". The ISO3 codes are compared.
        return (Locale.getDefault().getISO3Language()
                .equals(Locale.ITALIAN.getISO3Language())) ? "" : "/"
                + Locale.getDefault().getLanguage();
    }

    /**
     * Controlla se l'ultima posizione nota dell'utente e' stata memorizzata.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isLastKnownUserPositionAvailable(Context context) {
        return getLastKnownLocation(context) != null;
    }

    /**
     * Ritorna true se l'utente ha abilitato il GPS, false altriemnti
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isGPSProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Slide verticale di apertura.
     *
     * @param v the v
     */
    public static void expand(final View v) {

        v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The target is the parent's current height. On the last frame the height switches to
        // WRAP_CONTENT.
        final int targetHeight = ((View) v.getParent()).getHeight();

        // The height is zeroed before the view is made visible, so it never shows at full size
        // first.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is 1 ms per dp of travel, e.g. 600 px at density 2.0 gives 300 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Slide verticale di chiusura.
     *
     * @param v the v
     */
    public static void collapse(final View v) {
        // This starts from the last measured height, so the view must already have been laid out.
        // On the last frame the view turns GONE instead of reaching height 0, and expand resets
        // the height.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Same duration rule as expand.
        a.setDuration((int) (initialHeight / v.getContext().getResources()
                .getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Ridimensiona la dimensione di una bitmap.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        // Note the parameter order is height first, then width. Example: 200x100 (w x h) with
        // newHeight 50 and newWidth 100 scales by 0.5 on both axes.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // filter false means no bilinear filtering when scaling.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        return resizedBitmap;
    }

    /**
     * Formatta la stringa con indicazione del prezzo.
     *
     * @param context      the context
     * @param fasciaPrezzo array di interi
     * @return the string
     */
    public static String formatFasciaPrezzo(Context context, int[] fasciaPrezzo) {
        StringBuilder prezzo = new StringBuilder();

        if (fasciaPrezzo != null && fasciaPrezzo.length > 0) {
            // The array needs at least two entries. [0, 0] gives the free label, [15, 15] gives
            // "15 <symbol>" and [10, 25] gives "10 - 25 <symbol>". Null or empty gives "".
            if (fasciaPrezzo[0] == fasciaPrezzo[1] && fasciaPrezzo[0] == 0) {
                prezzo.append(context.getString(R.string.free));
            } else if (fasciaPrezzo[0] == fasciaPrezzo[1]
                    && fasciaPrezzo[0] != 0) {
                prezzo.append(fasciaPrezzo[0]).append(" ")
                        .append(CurrencyManager.getAppCurrencySymbol(context));
            } else {
                prezzo.append(fasciaPrezzo[0]).append(" - ")
                        .append(fasciaPrezzo[1]).append(" ")
                        .append(CurrencyManager.getAppCurrencySymbol(context));
            }
        }
        return prezzo.toString();
    }

    /**
     * Estrae il periodo di apertura corrente e formatta la stringa
     * rappresentativa.
     *
     * @param context     the context
     * @param itemChildren the item children
     * @return the string
     */
    public static String formatOrari(Context context, ItemChildren itemChildren) {
        StringBuilder formattedOpenings = new StringBuilder();
        if (!itemChildren.hasOpeningPeriod())
            return formattedOpenings.toString();

        OpeningPeriod opening = itemChildren.getCurrentPeriod(context);
        if (opening == null)
            return formattedOpenings.toString();

        String giorni[] = new String[7];
        giorni[1] = context.getResources().getString(R.string.monday); // monday
        giorni[2] = context.getResources().getString(R.string.tuesday); // tuesday
        giorni[3] = context.getResources().getString(R.string.wednesday); // wednesday
        giorni[4] = context.getResources().getString(R.string.thursday); // thursday
        giorni[5] = context.getResources().getString(R.string.friday); // friday
        giorni[6] = context.getResources().getString(R.string.saturday); // saturday
        giorni[0] = context.getResources().getString(R.string.sunday); // sunday

        // The midnight merge below edits the slot lists returned by getOpeningHours on these
        // objects.
        ArrayList<WeekDays> weekDays = (ArrayList<WeekDays>) opening
                .getWeekDays();

        // controllo se e' aperto 24/7
        if (!isOpen24_7(weekDays)) {
            // rimuovo open della mezzanotte dal giorno successivo e lo aggiungo
            // alla fine del giorno precedente
            for (int i = 0; i < weekDays.size(); i++) {
                if (!weekDays.get(i).hasOpeningHours())
                    continue;
                // A day whose first slot opens at 00:00, after a day that has slots, is treated as
                // the tail of the previous night. That slot is moved onto the previous day, or onto
                // the last element when i
                // is 0, so the week wraps. Example: Fri 18:00-23:59 and Sat 00:00-02:00 become Fri
                // 18:00-02:00, and Sat keeps only its later slots.
                if (dayStartAtMidnight(weekDays.get(i))
                        && weekDays.get(i > 0 ? i - 1 : weekDays.size() - 1).hasOpeningHours()) {
                    if (i > 0) {
                        List<OpeningHours> orari = weekDays.get(i - 1)
                                .getOpeningHours();
                        updatePreviousDay(orari, weekDays.get(i));
                    } else {
                        List<OpeningHours> orari = weekDays.get(weekDays.size() - 1).getOpeningHours();
                        updatePreviousDay(orari, weekDays.get(i));
                    }
                    // This removal must come after updatePreviousDay, because that call reads slot
                    // 0 of this day.
                    weekDays.get(i).getOpeningHours().remove(0);

                }
            }

            // raggruppo weekdays con orari omogenei
            int[] startEnd = new int[2];
            WeekDays previous = null;
            WeekDays actual;
            for (int i = 0; i < weekDays.size(); i++) {
                actual = weekDays.get(i);
                if (!actual.hasOpeningHours()) {
                    if (i == weekDays.size() - 1 && previous != null)// ultimo elemento
                        formatString(context, formattedOpenings, previous, startEnd, giorni);
                    continue;
                }

                // startEnd begins as {0, 0}. Only index 0 sets the start directly; later groups
                // set it when the previous group closes.
                if (previous == null) {
                    startEnd[0] = actual.getWeekDay();
                }

                // chiude il gruppo precedente se gli orari sono diversi
                // o i giorni non sono consecutivi
                if (previous != null
                        && (previous.compareTo(actual) != 0
                        || (actual.getWeekDay() - previous
                        .getWeekDay()) > 1)) {

                    // A group closes when the hours differ or the weekday numbers skip, e.g. Mon
                    // (1) then Wed (3). The finished group is written before a new one starts at
                    // the current day.
                    formatString(context, formattedOpenings, previous, startEnd, giorni);


                    startEnd[0] = startEnd[1] = actual.getWeekDay();
                    previous = actual;
                } else {

                    startEnd[1] = actual.getWeekDay();
                    previous = actual;
                }

                // The last element has no successor to close its group, so its group is written
                // here.
                if (i == weekDays.size() - 1)// ultimo elemento
                    formatString(context, formattedOpenings, previous, startEnd, giorni);

            }
        } else {
            formattedOpenings.append(context.getResources().getString(
                    R.string.all_weekdays));
        }

        return formattedOpenings.toString();
    }

    public static boolean isOpen24_7(ArrayList<WeekDays> longestWeekDays) {
        // 24/7 requires at least seven entries. Each must have exactly one slot, opening at 00:00
        // and closing at 23:59. Fewer than seven entries is never 24/7.
        if (longestWeekDays.size() >= 7) {
            boolean isOpen24_7 = true;
            WeekDays previous = null;
            WeekDays currentDay;
            // controllo se e' aperto ogni giorno tutto il giorno
            for (WeekDays weekDay : longestWeekDays) {

                if (!weekDay.hasOpeningHours()) {
                    isOpen24_7 = false;
                    break;
                }

                if (weekDay.getOpeningHours().size() > 1) {
                    isOpen24_7 = false;
                    break;
                }
                if (dayStartAtMidnight(weekDay)) {
                    if (!dayEndAtMidnight(weekDay)) {
                        isOpen24_7 = false;
                        break;
                    }
                } else {
                    isOpen24_7 = false;
                    break;
                }

                if (previous == null) {
                    previous = weekDay;
                    continue;
                }

                currentDay = weekDay;
                // Only a compareTo result of exactly -1 against the previous day fails the check.
                if (currentDay.compareTo(previous) == -1) {
                    isOpen24_7 = false;
                    break;
                }
                previous = currentDay;
            }
            return isOpen24_7;
        }
        return false;
    }

    /**
     * Formatta la stringa.
     *
     * @param context            the context
     * @param formattedOpenings  the formatted openings
     * @param actual             the actual
     * @param startEnd           the start end
     * @param giorni             the giorni
     */
    private static void formatString(Context context, StringBuilder formattedOpenings,
                                     WeekDays actual, int[] startEnd, String[] giorni) {

        // Weekday numbers index giorni, so they must be 0..6 with 0 = Sunday. A group from 0 to 6
        // prints the every-day label instead of day names.
        if (startEnd[0] == 0 && startEnd[1] == 6) {
            formattedOpenings.append(context.getResources()
                    .getString(R.string.every_day) + "\n");
        } else {
            if (startEnd[0] != startEnd[1]) { // differenti

                formattedOpenings.append(giorni[startEnd[0]]).append(" - ")
                        .append(giorni[startEnd[1]]).append(":\n");

            } else {
                formattedOpenings.append(giorni[startEnd[0]]).append(":\n");
            }
        }
        // Slots are printed as "open - close" and joined by ", ". Each group ends with " \n".
        // Example: Monday - Friday with 09:00-13:00 and 15:00-19:00 gives "Monday - Friday:\n09:00
        // - 13:00, 15:00 - 19:00 \n", assuming those are the strings the getters return.
        for (int i = 0; i < actual
                .getOpeningHours().size(); i++) {
            List<OpeningHours> hours = actual
                    .getOpeningHours();
            formattedOpenings.append(hours.get(i).getOpeningTime())
                    .append(" - ")
                    .append(hours.get(i).getClosingTime());
            if (i < actual
                    .getOpeningHours().size() - 1) {
                formattedOpenings.append(", ");
            }
        }
        formattedOpenings.append(" \n");
    }

    /**
     * Update previous day.
     *
     * @param day the day
     */
    private static void updatePreviousDay(List<OpeningHours> orari, WeekDays day) {
        // orari is the previous day's slot list and day is the day that starts at midnight. The
        // caller only gets here after dayStartAtMidnight, so day has a slot 0.
        if (orari == null || orari.size() == 0) {
            orari = new ArrayList<OpeningHours>();
            orari.add(day.getOpeningHours().get(0));
            Log.e("Utilities", "orari \u00d4\u00f8\u03a9 null");
        } else {
            // prendo l'ultima chiusura del giorno precendente
            OpeningHours ultimaApertura = orari.get(orari.size() - 1);
            // A previous day that closes at 23:59 runs straight into midnight, so its last slot
            // takes over the next day's closing time and the two become one range. Any other
            // closing time gets the midnight slot appended as a separate range.
            if (ultimaApertura.getClosingHour() == 23
                    && ultimaApertura.getClosingMinute() == 59) {
                // sostituisco la chiusura col successivo
                ultimaApertura.setClosingTime(day.getOpeningHours().get(0).getClosingTime());
            } else {
                // se diversa da 23:59, aggiungo la mezzanotte
                orari.add(day.getOpeningHours().get(0));
            }
        }
    }

    /**
     * Day start at midnight.
     *
     * @param day the day
     * @return true, if successful
     */
    public static boolean dayStartAtMidnight(WeekDays day) {
        boolean startAtMidnight = false;
        // An empty slot list gives false. Only the first slot is checked for 00:00.
        if (day.getOpeningHours().size() > 0) {
            OpeningHours op1 = day
                    .getOpeningHours().get(0);
            if (op1.getOpeningHour() == 0 && op1.getOpeningMinute() == 0) {
                startAtMidnight = true;
            }
        }
        return startAtMidnight;
    }

    /**
     * Day end at midnight.
     *
     * @param day the day
     * @return true, if successful
     */
    public static boolean dayEndAtMidnight(WeekDays day) {
        boolean startAtMidnight = false;
        // 23:59 on the last slot stands for the end of the day. An empty list gives false.
        if (day.getOpeningHours().size() > 0) {
            OpeningHours op1 = day
                    .getOpeningHours().get(day.getOpeningHours().size() - 1);
            if (op1.getClosingHour() == 23 && op1.getClosingMinute() == 59) {
                startAtMidnight = true;
            }
        }
        return startAtMidnight;
    }

    /**
     * Trasforma i DPI in pixel
     *
     * @param context the context
     * @param dp      i dpi
     * @return i pixel
     */
    public static int dpiToPixel(Context context, int dp) {
        int pixels = 0;
        // Returns 0 for a null context or dp <= 0. Example: 16 dp at density 1.5 gives 24 px;
        // fractions are truncated.
        if (context != null && dp > 0) {
            pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
        return pixels;
    }

    public static File createFileFromInputStream(Context context, InputStream inputStream) {

        try {
            // Every call writes the same file, "temporary" in filesDir, and overwrites the
            // previous one. This method closes the input stream. It returns null on IOException.
            File f = new File(context.getFilesDir().getPath() + "/" + "temporary");
            OutputStream outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length = 0;

            // Copies in 1 KB chunks until read signals end of stream.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            inputStream.close();

            return f;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
