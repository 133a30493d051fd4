/*
 * Stores content fetched by the update service in the app's private files directory and records
 * each finished kind of content as a boolean in SharedPreferences. saveDownloadedContent compares
 * the request URL with URLs built from the General application object and hands the stream to one
 * saver. Every saver copies bytes through saveToFile, and zipped category data is then unpacked
 * and parsed into the category database. downloadAttachments and downloadWamiGuidesImages read a
 * JSON list that a saver or a retrieve method stored earlier, fetch each image with
 * FileUpdateService.downloadWithRetry and report progress to a ResultReceiver. The static editor
 * those two methods hand to the image savers is set only by saveDownloadedContent, so it must have
 * run first in the same process.
 */
package com.calteren.wamiAPP.update;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.db.CategoryDBManager;
import com.calteren.wamiAPP.json.Attachment;
import com.calteren.wamiAPP.json.Category;
import com.calteren.wamiAPP.json.ItemChildrenImage;
import com.calteren.wamiAPP.json.WamiGuide;
import com.calteren.wamiAPP.json.WamiGuideFileName;
import com.calteren.wamiAPP.json.category.ItemChildren;
import com.calteren.wamiAPP.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

import settings.General;

/**
 * Manages all the downloaded data by the service.
 * It performs different actions by the content of the downloaded resource.
 * 
 * 
 */
public class DataManager {

    private static final String TAG = "DataManager";
    /**
     * Public and static, it keeps the service passed to the most recent saveDownloadedContent call
     * that had a non-null stream.
     */
    public static Service service;
    /**
     * Editor from the latest saveDownloadedContent call with a stream; the two image download
     * methods pass it to saveImage and saveWamiGuideImage, so it is null until that call has
     * happened.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Saves all the new contents downloaded by the service in the application's
     * local storage
     * 
     * @param context
     * @param is
     * @param url
     * @param file_name
     * @param editor
     */
    public static void saveDownloadedContent(Service context, InputStream is,
            String url, String file_name, SharedPreferences.Editor editor) {
        // A null stream is ignored entirely: the static fields keep their old values and no flag
        // is recorded.
        if (is != null) {
            DataManager.editor = editor;
            DataManager.service = context;
            General g_data = (General) context.getApplication();
            StringBuilder urlLocaleDefaultLang = new StringBuilder();//get the String from the domain with the local language set
            // Built as root, slash, language, slash, packet name; for example root R, device
            // language it and packet P give R/it/P, which the first branch below compares with the
            // download URL.
            urlLocaleDefaultLang.append(g_data.getRootURL()).append("/")
                    .append(Locale.getDefault().getLanguage()).append("/")
                    .append(g_data.getJsonZipPacketName());
            StringBuilder urlDefaultLanguage = new StringBuilder();//get the String from the domain with the default language set
            urlDefaultLanguage.append(g_data.getRootURL()).append("/")
                    .append(g_data.getDefaultLanguage()).append("/")
                    .append(g_data.getJsonZipPacketName());

            // The first matching test wins, and the cms_info test uses contains rather than
            // equals, so any URL holding that text goes to saveInfoFile unless an earlier equality
            // matched. Only FileNotFoundException is caught; it is printed and no flag is set.
            try {
            	//if the url is the one of the category
                if (url.equals(g_data.getJsonCategoryURLZIP())
                		//or the url is the one in the user local language
                        || url.equals(urlLocaleDefaultLang.toString())
                        //or the url is in the default language
                        || url.equals(urlDefaultLanguage.toString())) {
                    // A category zip in any of the three accepted forms goes to the same saver,
                    // which replaces the whole category database.
                    saveJSONZIP(is, file_name, editor, context.getApplicationContext());
                }
                else if (url.equals(g_data.getJsonAttachmentURL())) {
                    saveJSONAttachment(is, file_name, context, editor);
                }
                else if (url.equals(g_data.getMapNodesURL())) {
                    Log.e(TAG, "salvo i nodi della mappa: " + url);
                    saveMapNodes(is, file_name, editor, context.getApplicationContext());
                }
                else if (url.contains("cms_info.json")) {
                    saveInfoFile(is, editor, file_name, context);
                }
                else if (url.equals(General.WAMI_GUIDES_JSON_URL)) {
                    saveJSONWamiGuides(is, editor, file_name, context.getApplicationContext());
                }
                else if (url.equals(g_data.getJsonMarkerURL())) {
                    saveJSONMarker(is, file_name, context, editor);
                }
                else {
                    // Unmatched URLs fall through here, where file_name is opened as a plain path
                    // rather than inside the private files directory.
                    saveOtherApplicationContent(is, url, file_name, context, editor);
                }

            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Writes the archive to private storage under file_name, then unpacks its entries beside it.
     * nodes_ok is committed once the archive was written, even when extraction threw, because the
     * zip errors are only logged.
     */
    private static void saveMapNodes(InputStream is, String file_name,
            SharedPreferences.Editor editor, Context applicationContext) {
        ZipInputStream in = null;
        try {
            OutputStream fos = applicationContext.openFileOutput(file_name, Context.MODE_PRIVATE);
            if (saveToFile(fos, is)) {
                try {
                    // openFileOutput writes into getFilesDir, so this File points at the archive
                    // that saveToFile just finished writing.
                    File arc = new File(applicationContext.getFilesDir(), file_name);
                    if(arc.exists()){
                        extractAndSaveFile(applicationContext, arc);
                    }
                } catch (ZipException e) {
                    Log.e(TAG, e.getMessage());
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                } finally {
                    if(in!=null){
                        try {
                            in.close();
                        }catch (IOException e){
                            Log.e(TAG, "Errore nella chiusura dell'input stream \n" + e.getMessage());
                        }
                    }
                }
                // commit writes the flag synchronously before the method returns.
                editor.putBoolean("nodes_ok", true).commit();
                // Only a hint to the VM to collect garbage; nothing here depends on it running.
                System.gc();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts the zip file downloaded and saves it in the same directory for a future use
     * @param context
     * @param arc
     * @throws ZipException
     * @throws IOException
     */
    private static void extractAndSaveFile(Context context, File arc) throws ZipException, IOException {
        // Each entry is resolved against the files directory, so an entry with the same name as an
        // existing file overwrites it. Entries are handled in archive order, and any IOException
        // stops the loop and reaches saveMapNodes.
        ZipFile zipfile = new ZipFile(arc);
        for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                // skip entries that would end up outside the files directory
                File target = new File(context.getFilesDir(), entry.getName());
                // The separator is appended before the prefix test so that a sibling such as
                // filesX, or the directory itself, does not pass; an entry named ../x resolves
                // outside and is skipped.
                if (!target.getCanonicalPath().startsWith(context.getFilesDir().getCanonicalPath() + File.separator)) {
                    continue;
                }
        	if(entry.isDirectory()){
                    createDirectory(context, entry.getName());
        	}
        	else{
                    File outputFile = new File(context.getFilesDir(), entry.getName());
                    // finally closes the output and then the input whether or not the copy
                    // succeeds, so each entry's streams are released before the next entry.
                    BufferedInputStream inputStream =  new BufferedInputStream(zipfile.getInputStream(entry));
                    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
                    try {
                        IOUtils.copy(inputStream, outputStream);
                    }
                    finally {
                        outputStream.close();
                        inputStream.close();
                    }
        	}
        }
        zipfile.close();
    }

    /**
     * mkdirs also creates any missing parent directories; its boolean result is not checked.
     */
    private static void createDirectory(Context context, String name) {
        File f = new File(context.getFilesDir(), name);
        if (!f.exists()) {
                f.mkdirs();
        }
    }

    /**
     * 
     * @param is
     * @param file_name
     * @param editor
     * @param context
     * @throws FileNotFoundException
     */
    public static void saveJSONZIP(InputStream is, String file_name,
            SharedPreferences.Editor editor, Context context) throws FileNotFoundException {
        // The stream is first written to disk and then reopened, so the compressed file stays in
        // private storage. decompressZIP stops at the first entry, so only that entry's JSON is
        // parsed.
        FileOutputStream fos = context.openFileOutput(file_name , Context.MODE_PRIVATE);
        if (saveToFile(fos, is)) {
            FileInputStream fis = context.openFileInput(file_name);
            InputStream is_d = decompressZIP(fis, context);
            // An archive with no entry, or one that cannot be read, returns here without touching
            // the database or setting cat_ok.
            if (is_d == null) {
                return;
            }

            saveCategory(is_d, context);

            // cat_ok is written only after saveCategory returned, that is, after the tables were
            // rebuilt.
            editor.putBoolean("cat_ok", true).commit();
            System.gc();
        }
    }

    /**
     * Reads the {@link Category} object from the JSON stream and saves it in the
     * database
     * 
     * @param is
     * @param context
     */
    public static void saveCategory(InputStream is, Context context) {
        BufferedReader reader = null;
        if (is != null) {
            // InputStreamReader without a charset argument decodes with the platform default
            // charset.
            reader = new BufferedReader(new InputStreamReader(is));
        }
        // The weak reference alone could be cleared before fromJson, so the Gson instance is also
        // held in a local while it runs.
        Gson gson = new Gson();
        WeakReference<Gson> gs = new WeakReference<Gson>(gson);
        Category cat = gson.fromJson(reader, Category.class);
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The tables are dropped only after fromJson has returned, so a parse exception leaves the
        // existing database as it was.
        CategoryDBManager.dropAllTables(context);
        ItemChildren.saveCategoryToDb(context, cat);
        gs.clear();
        System.gc();
    }

    /**
     * 
     * @param fis
     * @return
     */
    private static InputStream decompressZIP(InputStream fis, Context context) {
        Log.d(TAG, "decompressZIPtoIS");
        // Returns the ZipInputStream itself, positioned at the first entry, so reading it yields
        // that entry's uncompressed bytes until the entry ends. A null result means no entry or an
        // I/O error, and in both cases the stream has already been closed, which also closes fis.
        ZipInputStream zis = new ZipInputStream(fis);
        try {
        	if (zis.getNextEntry() == null) {
                IOUtils.closeQuietly(zis);
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "decompressZIPtoIS file non trovato");
            e.printStackTrace();
            IOUtils.closeQuietly(zis);
            return null;
        }
        return zis;
    }

    public static void saveJSONAttachment(InputStream is, String file_name, Context context,

            SharedPreferences.Editor editor) throws FileNotFoundException {
        // Stores the attachment JSON byte for byte without parsing it; att_ok is committed only
        // after a complete write.
        FileOutputStream fos = context.openFileOutput(file_name, Context.MODE_PRIVATE);
        if (saveToFile(fos, is)) {
            editor.putBoolean("att_ok", true).commit();
        }
    }

    public static void saveJSONMarker(InputStream is, String file_name, Context context,
            SharedPreferences.Editor editor) throws FileNotFoundException {
        // Same as the attachment saver, but for the marker JSON and its mrk_ok flag.
        FileOutputStream fos = context.openFileOutput(file_name, Context.MODE_PRIVATE);
        if (saveToFile(fos, is)) {
            editor.putBoolean("mrk_ok", true).commit();
        }
    }

    /**
     * Creates the output stream to save the input stream in memory to file in the
     * path corresponding to the file_name string.
     * 
     * @param is
     * @param editor
     * @param file_name
     * @throws FileNotFoundException
     */
    public static void saveImage(InputStream is, SharedPreferences.Editor editor,
            String file_name, Context context) throws FileNotFoundException {

        // file_name must have at least four slash-separated parts. For example /img/markers/a.png
        // splits into an empty string, img, markers and a.png, so the file goes to markers/a.png
        // under the files directory.
        String[] temp = file_name.split("/");
        File imageDir = new File(context.getFilesDir(), temp[2]);
        File outputFile = new File(imageDir, temp[3]);
        // A rejected name closes the caller's stream and records nothing. The check runs before
        // mkdirs, so no directory is created for a rejected name.
        if (!isInsideDirectory(context.getFilesDir(), outputFile)) {
            Log.e(TAG, "saveImage: invalid file name " + file_name);
            IOUtils.closeQuietly(is);
            return;
        }
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        OutputStream fos = new FileOutputStream(outputFile);
        if (saveToFile(fos, is)) {
            // putString without commit or apply: last_img stays pending in this editor until a
            // commit or apply on the same editor runs.
            editor.putString("last_img", file_name);
        }
    }

    /**
     * Canonical paths resolve '..' and symbolic links before the prefix test. An IOException while
     * resolving counts as outside, so callers then refuse the file.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the output stream to save the input stream in memory to file in the
     * path corresponding to the file_name string.
     *
     * @param is
     * @param editor
     * @param file_name
     * @throws FileNotFoundException
     */
    public static void saveWamiGuideImage(InputStream is, SharedPreferences.Editor editor,
                                          String file_name, Context context) throws FileNotFoundException {

        // Unlike saveImage, the name is used whole under other_guides and the check is made
        // against that folder. The folder is created before the check, and no flag is set after
        // writing.
        File imageDir = new File(context.getFilesDir(), "other_guides");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        File outputFile = new File(imageDir, file_name);
        if (!isInsideDirectory(imageDir, outputFile)) {
            Log.e(TAG, "saveWamiGuideImage: invalid file name " + file_name);
            IOUtils.closeQuietly(is);
            return;
        }
        OutputStream fos = new FileOutputStream(outputFile);
        Log.d(TAG, "saveWamiGuideImage: " + outputFile.getAbsolutePath());
        saveToFile(fos, is);
    }

    public static void saveInfoFile(InputStream is, SharedPreferences.Editor editor,
                                          String file_name, Context context) throws FileNotFoundException {
        Log.d(TAG, "saveInfoFile");
        // The file is written into info under the files directory and is overwritten on each call.
        // info_ok is committed only after saveToFile reports success.
        File infoDir = new File(context.getFilesDir(), "info");
        if (!infoDir.exists()) {
            infoDir.mkdirs();
        }
        File outputFile = new File(infoDir, file_name);
        OutputStream os = new FileOutputStream(outputFile);
        if (saveToFile(os, is)) {
            editor.putBoolean("info_ok", true).commit();
        }
    }

    public static void saveJSONWamiGuides(InputStream is, SharedPreferences.Editor editor,
                                    String file_name, Context context) throws FileNotFoundException {
        Log.d(TAG, "saveWamiGuidesJson");
        // The guides.json written here, which retrieveWamiGuidesJSON also produces, is the file
        // downloadWamiGuidesImages later reads from other_guides.
        File guidesDir = new File(context.getFilesDir(), "other_guides");
        if (!guidesDir.exists()) {
            guidesDir.mkdirs();
        }
        File outputFile = new File(guidesDir, file_name);
        OutputStream os = new FileOutputStream(outputFile);
        if (saveToFile(os, is)) {
            editor.putBoolean("guides_ok", true).commit();
        }
    }

    /**
     * Saves other download files autonomously.
     * 
     * @param is
     * @param url
     * @param file_name
     * @param context
     * @param editor
     * @throws FileNotFoundException
     */
    public static void saveOtherApplicationContent(InputStream is, String url, String file_name,
            Context context, SharedPreferences.Editor editor) throws FileNotFoundException {
        // file_name is opened with FileOutputStream as a path, not resolved against getFilesDir,
        // and no preference flag is set after the copy.
        OutputStream fos = new FileOutputStream(file_name);
        saveToFile(fos, is);
    }

    /**
     * Writes the input stream to the output stream in the file path
     * 
     * @param os
     * @param is
     * @return
     */
    private static boolean saveToFile(OutputStream os, InputStream is) {
        // Copies in 1024-byte chunks until read returns -1, then closes both streams. The result
        // is true only if every read, every write and both closes succeeded. On an IOException the
        // method returns false and callers skip their flag.
        boolean success = false;
        byte[] bytes = new byte[1024];
        int read;
        try {
            while ((read = is.read(bytes)) != -1) {
                os.write(bytes, 0, read);
            }
            os.close();
            is.close();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Download images from ImgURL and saves it into the local directory
     * 
     * @param service
     * @param resultData
     * @param receiver
     * @param json_fileName
     */
    public static void downloadAttachments(Service service, Bundle resultData,
            ResultReceiver receiver, String json_fileName) {
        General general = (General) service.getApplication();
        FileInputStream stream;
        try {
            stream = service.openFileInput(json_fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        InputStream is_json = stream;

        InputStreamReader reader = new InputStreamReader(is_json);
        // Parses the saved JSON into an Attachment; the weak reference to it is only cleared once
        // the loop has finished.
        Attachment parsed = new Gson().fromJson(reader, Attachment.class);
        WeakReference<Attachment> attachment = new WeakReference<Attachment>(parsed);
        List<ItemChildrenImage> item = parsed.getItemChildren();

        int imgQuantity = item.size();
        int x = 0;
        for (Iterator<ItemChildrenImage> iterator = item.iterator(); iterator.hasNext();) {
            ItemChildrenImage imageItem = (ItemChildrenImage) iterator.next();
            String fileName = imageItem.getFile_name();
            // Images already bundled as assets or already downloaded are not fetched again, but
            // they still advance the progress count.
            if (!isFileAlreadyPresent(service, fileName)) {
                Log.d(TAG, "updating " + fileName);
                // After cancellation, stopSelf is called once for each remaining missing image,
                // and the loop keeps running, so progress still reaches its final value.
                if (!FileUpdateService.cancelled) {
                    InputStream is = FileUpdateService.downloadWithRetry(service,
                            ((General) service.getApplication()).getImgURL() + fileName);
                    if (is != null) {
                        try {
                            saveImage(is, editor, fileName, service);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    service.stopSelf();
                }
            }
            else {
                Log.d(TAG, fileName + " already exists");
            }
            x++;
            // Marker attachments map progress onto 10 to 100 and other attachments onto 10 to 90.
            // With 4 images, after the first one 1/4*90=22.5 truncates to 22 and 32 is sent, or
            // 1/4*80=20 and 30 is sent. The loop only runs when there is at least one image, so
            // the count is never zero here.
            if (json_fileName.equals(general.getJsonMarkerFileName())) {
                resultData.putInt(FileUpdateService.PROGRESS, ((int) ((float) x / imgQuantity * 90)) + 10);
                receiver.send(FileUpdateService.UPDATE_PROGRESS, resultData);
            }
            else {
                resultData.putInt(FileUpdateService.PROGRESS, ((int) ((float) x / imgQuantity * 80)) + 10);
                receiver.send(FileUpdateService.UPDATE_PROGRESS, resultData);
            }

        }
        attachment.clear();
        System.gc();
    }

    public static void downloadWamiGuidesImages(Service service, Bundle resultData,
                                          ResultReceiver receiver) {
        File guidesDir = new File(service.getFilesDir(), "other_guides");
        if (!guidesDir.exists()) {
            guidesDir.mkdirs();
        }
        // This is the guides.json that saveJSONWamiGuides writes when given that file name.
        File jsonFile = new File(guidesDir, "guides.json");

        InputStream is_json;
        try {
            is_json = new FileInputStream(jsonFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        InputStreamReader reader = new InputStreamReader(is_json);
        // A TypeToken is needed because generic erasure would otherwise keep Gson from knowing the
        // list's element type.
        Type listType = new TypeToken<ArrayList<WamiGuide>>() {}.getType();
        ArrayList<WamiGuide> wamiGuides = (new Gson().fromJson(reader, listType));
        int imgQuantity = wamiGuides.size();
        int x = 0;
        for (WamiGuide guide : wamiGuides) {
            Log.d(TAG, guide.toString());
            for (WamiGuideFileName g : guide.guide_images) {
                String[] imgs;
                // When a guide entry has both images, both are fetched. Otherwise the disabled
                // image is taken if it is set, and the normal image if it is not.
                if (g.hasBothImages()) {
                    imgs = new String[]{ g.other_guide_file_name, g.other_guide_disable_file_name };
                } else {
                    if (g.other_guide_disable_file_name != null) {
                        imgs = new String[]{ g.other_guide_disable_file_name };
                    } else {
                        imgs = new String[]{ g.other_guide_file_name };
                    }
                }
                for (String imgName : imgs) {

                    String imgFilePath = "/" + "other_guides" + "/" + imgName;
                    Log.d(TAG, "+++ " + imgFilePath);


                    Log.d(TAG, "updating " + imgName);
                    if (!FileUpdateService.cancelled) {
                        // The URL is the fixed guide image base followed by the bare image name,
                        // and the file is saved under that same name in other_guides.
                        String imgURL = General.WAMI_GUIDES_IMG_PATH_URL + imgName;
                        InputStream is = FileUpdateService.downloadWithRetry(service, imgURL);
                        if (is != null) {
                            try {
                                saveWamiGuideImage(is, editor, imgName, service);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        service.stopSelf();
                    }

                }
            }


            x++;
            // Progress counts guides, not images, mapped onto 10 to 100. With 3 guides, after the
            // second 2/3*90=60 and 70 is sent. An empty list skips the loop, so there is no
            // division.
            resultData.putInt(FileUpdateService.PROGRESS, ((int) ((float) x / imgQuantity * 90)) + 10);
            receiver.send(FileUpdateService.UPDATE_PROGRESS, resultData);
        }
        wamiGuides.clear();
        System.gc();
    }

    /**
     * Checks if the file is already installed in the application
     * 
     * @param context
     * @param fileName
     * @return
     */
    private static boolean isFileAlreadyPresent(Context context, String fileName) {
        // Uses the same four-part split as saveImage. It looks in the assets at temp[2]/temp[3]
        // first, and only when openFd throws does it fall back to the files directory path that
        // saveImage writes to.
        String[] temp = fileName.split("/");
        boolean result;
        AssetManager am = context.getAssets();
        try {
            AssetFileDescriptor afd = am.openFd(temp[2] + "/" + temp[3]);
            if (afd != null) {
                result = true;
            }
            else {
                result = false;
            }
            Log.d(TAG, fileName + " found in asset");
            afd.close();
        } catch (IOException e) {
            Log.d(TAG, fileName + " file not found in asset, trying in locale data...");
            File dir = new File(context.getFilesDir(), temp[2]);
            File file = new File(dir, temp[3]);
            result = file.exists();
        }
        return result;
    }

    /**
     * If the file downloaded from the server is not present in the phones memory, it retrieves
     * a static category in JSON format inside the phones resources.
     * 
     * @param context
     */
    public static void retrieveOfflineCategoryJSON(Context context) {
        // Sends the bundled zipped category resource through the same decompress and saveCategory
        // path as a download, but does not set cat_ok.
        InputStream in = context.getResources().openRawResource(R.raw.category_json_zip);
        InputStream in2 = DataManager.decompressZIP(in, context);
        if (in2 == null) {
            IOUtils.closeQuietly(in);
            return;
        }
        DataManager.saveCategory(in2, context);
        try {
            in.close();
            in2.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public static void retrieveCMSInfoJSON(Context context, SharedPreferences.Editor editor) {
        InputStream in = context.getResources().openRawResource(R.raw.cms_info);
        try {
            // saveInfoFile writes info/cms_info.json and commits info_ok when the copy succeeds. A
            // FileNotFoundException here is ignored.
            DataManager.saveInfoFile(in, editor, "cms_info.json", context);
        } catch (FileNotFoundException e) {
        }
        try {
            // After a successful copy, saveToFile has already closed this stream; closing it again
            // here also covers the path where the copy failed.
            in.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public static void retrieveWamiGuidesJSON(Context context, SharedPreferences.Editor editor) {
        InputStream in = context.getResources().openRawResource(R.raw.guides);
        try {
            // Produces the guides.json under other_guides that downloadWamiGuidesImages reads, and
            // commits guides_ok when the copy succeeds.
            DataManager.saveJSONWamiGuides(in, editor, "guides.json", context);
        } catch (FileNotFoundException e) {
        }
        try {
            in.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
