/*
 * Downloads posts changed since the stored last-post date and mirrors them into the local posts
 * table. It also removes the image files and rows that belong to each incoming post. A progress
 * dialog and a follow-up call into MainActivity are optional. The constructor opens the database,
 * and startSync runs PostFetchTask on the thread pool. The task's doInBackground fetches JSON
 * through fetchPosts and applies every record in one transaction using the outer class's helpers.
 * Its onPostExecute closes the database and handles the activity. Because the database opened by
 * the constructor is closed when the task finishes, an instance serves one startSync call.
 */
package ru.aldevo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.aldevo.MainActivity;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.dialog.LoadingDialog;
import ru.aldevo.util.AppHelper;
import ru.aldevo.util.FileHelper;

public class PostSync {

    private BabyDatabase dbHelper;
    private SQLiteDatabase db;
    private Boolean isFirstLoad;
    private Boolean notifyActivity;
    private Boolean showProgress;

    private Context context;
    private String logTag = "GetPosts";
    /**
     * Image files live under data/images on external storage; deleteImages removes single files
     * from here, and a first load wipes the whole directory.
     */
    private String imagesDir = Environment.getExternalStorageDirectory() + File.separator + "data" + File.separator + "images";

    /**
     * The database is opened at construction, not in startSync, and stays open until onPostExecute
     * closes it.
     */
    public PostSync(Context context, Boolean isFirstLoad, Boolean notifyActivity, Boolean showProgress){
        this.context = context;

        dbHelper = new BabyDatabase(this.context);
        dbHelper.open();
        db = dbHelper.db;

        this.isFirstLoad = isFirstLoad;
        this.notifyActivity = notifyActivity;
        this.showProgress = showProgress;
    }

    public void startSync(){
        PostFetchTask postFetchTask = new PostFetchTask();
        // Running on the thread-pool executor lets this task proceed in parallel with other
        // AsyncTasks instead of queuing behind them on the serial executor.
        postFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tells whether a local post has this id; a query failure counts as missing, so savePost
     * inserts.
     */
    private Boolean postExists(String id){
        Boolean exists = false;
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("select id from posts where id=?", new String[]{id});
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    exists = cursor.moveToFirst();
                }
            }
        }catch(SQLiteException e){
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        }finally{
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * id_parent arrives as JSON text: the string "null" is stored as SQL NULL, and any other value
     * must parse as an integer, as must tip. A NumberFormatException is neither a SQLiteException
     * nor a JSONException, so it escapes both this method and doInBackground's handler. The
     * transaction still ends unmarked in that case, so it rolls back.
     */
    private void savePost(String id, String name, String id_parent, String tip, Integer num,
                          Integer isPro, String html) {
        ContentValues cv = new ContentValues();
        try {
            cv.put("id", id);
            cv.put("name", name);
            cv.put("id_parent", id_parent.equals("null") ? null : Integer.parseInt(id_parent));
            cv.put("tip", Integer.parseInt(tip));
            cv.put("num", num);
            cv.put("is_pro", isPro);
            cv.put("html", html);

            // On a first load every record is inserted without an existence check; otherwise the
            // row is updated when the id exists and inserted when it doesn't.
            if (isFirstLoad) {
                db.insert("posts", null, cv);
                Log.d(logTag, "insert " + name);
            } else {
                if (postExists(id)) {
                    db.update("posts", cv, "id=?", new String[]{id});
                    Log.d(logTag, "update " + name);
                } else {
                    db.insert("posts", null, cv);
                    Log.d(logTag, "insert " + name);
                }
            }
            cv.clear();
        } catch (SQLiteException e) {
            Log.e(PostSync.class.getSimpleName(), "Could not execute the query");
        }
    }

    /**
     * Reads last_post from config with spaces escaped for the URL, e.g. "2017-03-05 10:20:00"
     * becomes "2017-03-05%2010:20:00"; "" when config has no row or the query fails.
     */
    private String getLastPostDate(){
        String ret = "";
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("select replace(last_post,' ','%20') last_post from config", null);
            if(cursor.moveToFirst()){
                ret = cursor.getString(cursor.getColumnIndex("last_post"));
            }
        }catch(SQLiteException e){
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        }finally{
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Deletes each file listed for the post in the images table, then the rows themselves; the
     * result of file.delete is ignored.
     */
    private void deleteImages(String id){
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("select name from images where id_posts = ?", new String[]{id});
            if(cursor.moveToFirst()){
                do{
                    String fileName = cursor.getString(cursor.getColumnIndex("name")); //получаем запись
                    File file = new File(imagesDir, fileName);
                    file.delete();

                }while(cursor.moveToNext());
            }
            db.delete("images", "id_posts=?", new String[]{id});
        }catch(SQLiteException e){
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        }finally{
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    private void deletePost(String id){
        try {
            db.delete("posts", "id = ?", new String[]{id});
            Log.d(logTag, "delete post id = " + id);
        }catch(SQLiteException e){
            Log.e(PostSync.class.getSimpleName(), "Could not execute the query");
        }
    }

    private void saveLastPostDate(String last_post){
        ContentValues cv = new ContentValues();
        try{
            cv.put("last_post", last_post);
            // A null where clause updates every row of config.
            db.update("config", cv, null, null);
            cv.clear();
        }catch(SQLiteException e){
            Log.e(PostSync.class.getSimpleName(), "Could not execute the query");
        }
    }

    /**
     * onPreExecute, onProgressUpdate and onPostExecute run on the main thread while doInBackground
     * runs on a worker. progressDialog exists only when showProgress is true, which is why each
     * use is guarded by it.
     */
    private class PostFetchTask extends AsyncTask<Void,Integer,Void> {

       String response = "";
       LoadingDialog progressDialog;

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the 1-based index and values[1] the total, e.g. "3/10" while the third
            // of ten records is processed.
            if(showProgress) progressDialog.setMessage(context.getString(R.string.Loading_posts) + " " + values[0] + "/" + values[1]);
        }

        @Override
        protected void onPreExecute() {
            if(showProgress){
                progressDialog = new LoadingDialog(context);
                progressDialog.setTitle(context.getString(R.string.Check_new_posts) + "...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty result, whether from no data or a failed fetch, skips the transaction, so
            // last_post in config stays as it was.
            String jsonString = fetchPosts();
            if(!jsonString.equals("")) {
                db.beginTransaction();
                try {
                    // A first load clears the whole images directory at the start, which is why
                    // the per-post deleteImages is skipped below.
                    if(isFirstLoad) FileHelper.deleteRecursively(new File(imagesDir));

                    JSONArray jArr = new JSONArray(jsonString);
                    String last_post = "";
                    for (int i = 0; i < jArr.length(); i++) {
                        publishProgress(i+1, jArr.length());
                        JSONObject obj = jArr.getJSONObject(i);
                        String id = obj.getString("id");
                        // last_post keeps only the date_edit of the final array element, e.g. for
                        // three records that of the third, whatever the dates of the others.
                        last_post = obj.getString("date_edit");

                        // Each incoming post loses its images before it is saved or deleted, so a
                        // re-saved post starts with no image rows.
                        if(!isFirstLoad) deleteImages(id);

                        // On a first load a record flagged del=1 is neither deleted nor inserted.
                        if(obj.getString("del").equals("1")){
                            if(!isFirstLoad) deletePost(id);
                        }else{
                            savePost(id, obj.getString("name"), obj.getString("id_parent"),
                                    obj.getString("tip"), obj.getInt("num"), obj.getInt("is_pro"),
                                    obj.getString("html"));
                        }

                        // Whenever the post with id "303" is in the response, saved or deleted,
                        // is_our_plans_edited is set to true in the default preferences.
                        if(id.equals("303")){
                            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor edit = sPref.edit();
                            edit.putBoolean("is_our_plans_edited", true);
                            edit.apply();
                        }
                    }

                    // Written only when at least one record was processed, and inside the
                    // transaction, so it rolls back together with the posts.
                    if (!last_post.equals("")) saveLastPostDate(last_post);

                    // A JSONException skips this, so endTransaction rolls back every insert,
                    // update and delete of this run; image files already removed from disk stay
                    // removed.
                    db.setTransactionSuccessful();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(showProgress){
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closed on the main thread after the background work, so this instance cannot run
            // startSync a second time.
            db.close();
            // The cast requires context to be a MainActivity when notifyActivity is set. The
            // first-load flag is cleared here even when the fetch returned nothing, because
            // onPostExecute runs either way.
            if(notifyActivity){
                if(isFirstLoad){
                    SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor edit = sPref.edit();
                    edit.putBoolean("is_first_post_loading", false);
                    edit.apply();
                }

                ((MainActivity) context).registerPushToken();
            }
        }

        /**
         * On any exception this returns the current response field, "" unless set earlier, so
         * doInBackground treats a failure like an empty reply.
         */
        private String fetchPosts(){
            try {
                // The query carries the escaped last-post date together with the locale and
                // version values taken from AppHelper.
                String postParams = "last_edit=" + getLastPostDate() + "&locale=" + AppHelper.language + "&version=" + AppHelper.getPayVariant();
                String urlString = AppHelper.getApiUrl(context) + "get_posts.php?" + postParams;
                URL url = new URL(urlString);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(AppHelper.shortTimeout /* milliseconds */);
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                response = buffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
