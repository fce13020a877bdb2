/*
 * Uploads photos that are not yet synced to the server in the background, then records the
 * server's reply in the local photos table. A PhotoUploadTask reads rows whose date_edit is null,
 * posts each photo whose local file exists as a multipart upload, and otherwise sends only its
 * metadata to reg_photo.php. A non-empty JSON reply is written back through markSynced, which sets
 * date_edit so that row no longer matches the next query. After an upload the local file is
 * renamed to the server id. The database opened in the constructor is shared by every step and
 * closed in onPostExecute, which then hands control back to the calling activity.
 */
package ru.aldevo.sync;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.aldevo.MainActivity;
import ru.aldevo.aldevo.R;
import ru.aldevo.db.BabyDatabase;
import ru.aldevo.diary.DiaryPhotosActivity;
import ru.aldevo.model.Photo;
import ru.aldevo.util.AppHelper;

public class PhotosUpload {
	private BabyDatabase dbHelper;
	private SQLiteDatabase database;

	/**
	 * Log tag used for rename messages.
	 */
	String tag = "RegisterPhotos";

	/**
	 * Relative folder on the API host; used both for the upload script path and for the cached
	 * image URL that markSynced invalidates.
	 */
	private static String photosDir = "images/diary_photos/";
	private String uploadPath = photosDir + "upload_file.php";

	private Boolean showProgress;
	private Boolean reload;
	/**
	 * Set when at least one server reply was non-empty; onPostExecute uses it to decide whether
	 * DiaryPhotosActivity reloads.
	 */
	private Boolean synced = false;
	private Context context = null;

	/**
	 * A dialog is shown when either flag is true, so passing reload alone also shows progress. The
	 * database opened here stays open until onPostExecute closes it.
	 */
	public PhotosUpload(Context ctx, Boolean flag_progress, Boolean flag_reload) {
		showProgress = flag_progress || flag_reload;
		reload = flag_reload;
		context = ctx;
		dbHelper = new BabyDatabase(context);
		dbHelper.open();
		database = dbHelper.db;
	}

	public void startUpload() {
		new PhotoUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs loading and uploads off the UI thread; onPreExecute and onPostExecute run on the UI
	 * thread around it.
	 */
	private class PhotoUploadTask extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... args) {
			// Photos are handled one after another; a failure on one is caught inside uploadPhoto
			// and the loop goes on to the next.
			ArrayList<Photo> photos = loadPhotos();
			for (int i = 0; i < photos.size(); i++) {
				uploadPhoto(photos.get(i));
			}

			return null;
		}

		/**
		 * The join to children supplies the child's server id; a photo whose child row is missing
		 * is left out. On a query error the list gathered so far (possibly empty) is returned.
		 */
		private ArrayList<Photo> loadPhotos() {
			ArrayList<Photo> photos = new ArrayList<Photo>();

			Cursor cursor = null;

			try {
				String command =
						"select n.*, coalesce(n.data,'') as dt, c.id_server as id_children_server " +
						"from photos n " +
						"join children c on c.id=n.id_children " +
						"where n.date_edit is null";

				cursor = database.rawQuery(command, null);

				if (cursor != null && cursor.moveToFirst()) {
					do {
						Photo photo = new Photo(
								cursor.getInt(cursor.getColumnIndex("id")),
								cursor.getString(cursor.getColumnIndex("data")),
								cursor.getString(cursor.getColumnIndex("path")),
								cursor.getString(cursor.getColumnIndex("description")),
								cursor.getInt(cursor.getColumnIndex("del")),
								cursor.getString(cursor.getColumnIndex("date_edit")),
								cursor.getInt(cursor.getColumnIndex("id_server")),
								cursor.getInt(cursor.getColumnIndex("id_children_server")),
								cursor.getInt(cursor.getColumnIndex("is_main"))
							);

						photos.add(photo);
					} while(cursor.moveToNext());
				}
			} catch (SQLiteException e) {
				Log.e(getClass().getSimpleName(),"Could not open the query");
			} finally {
				if(cursor != null && !cursor.isClosed()) cursor.close();
			}

			return photos;
		}

		/**
		 * Must run after markSynced, because it reads the id_server that call just stored. For
		 * example, with id_server 57 and a file named IMG_1.jpg, the file becomes 57.jpg in the
		 * same folder and the row's path is updated. If the rename fails, the row keeps the old
		 * path.
		 */
		private void renamePhotoFile(String id) {
			Cursor cursor = null;
			try {
				String command =
						"select path, id_server " +
					"from photos where id=?";
				cursor = database.rawQuery(command, new String[]{id});
				if(cursor != null && cursor.moveToFirst()){
					String path = cursor.getString(cursor.getColumnIndex("path"));
					String server_id = cursor.getString(cursor.getColumnIndex("id_server"));
					String filename_new = server_id + ".jpg";
					File file = new File(path);
					String filename_old = file.getName();
					if (!filename_new.equals(filename_old)) {
						File dir = file.getParentFile();
						File new_file = new File(dir, filename_new);
						path = new_file.getAbsolutePath();
						boolean renamed= file.renameTo(new_file);
						if (renamed) {
							Log.d(tag, " rename " + file.getName() + " to " + filename_new);
							ContentValues cv = new ContentValues();
							cv.put("path",path);
							
							try{
								database.update("photos", cv, "id=?", new String[]{id});
								cv.clear();
							}catch(SQLiteException e){
								Log.e(getClass().getSimpleName(),"Could not execute the query");
							}

						}
					}
				}
			}catch(SQLiteException e){
				Log.e(getClass().getSimpleName(),"Could not open query");
			}finally{
				if(cursor != null && !cursor.isClosed())cursor.close();
			}
		}
		
		private void markSynced(String id, String id_server, String date_edit){
			// delete old photo from Picasso cache
			Picasso.get().invalidate(AppHelper.getApiUrl(context)+photosDir+id_server+".jpg");
			
			ContentValues cv = new ContentValues();
			try{
				cv.put("id_server",id_server);
				// Storing a non-null date_edit takes the row out of the unsynced query in
				// loadPhotos.
				cv.put("date_edit", date_edit);
				database.update("photos", cv, "id=?", new String[]{id});
				cv.clear();
			}catch(SQLiteException e){
				Log.e(PhotoUploadTask.class.getSimpleName(),"Could not execute the query");
			}
		}

		/**
		 * Used when the local file is gone: only the row's fields are sent, no image bytes.
		 */
		private void sendPhotoInfo(Photo photo){
			String params = "account="+AppHelper.getAccount(context);
			params += "&code="+ AppHelper.getAndroidId(context);
			params += "&id="+ photo.id;
			params += "&description="+ AppHelper.urlEncode(photo.description);
			params += "&date="+ photo.data;
			params += "&del="+ photo.del;
			params += "&date_edit="+ photo.dateEdit;
			params += "&id_children="+ photo.idChildrenServer;
			params += "&id_server="+ photo.idServer;
			params += "&is_main="+ photo.isMain;
        	
        	// description is URL-encoded, but the other values are appended as they are; replacing
        	// spaces keeps values such as date strings valid in the URL.
        	params = params.replace(" ", "%20");
        	try {
        	    String urlString = AppHelper.getApiUrl(context)+"reg_photo.php?"+params; 
        	    URL url = new URL(urlString);
        	    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
    	    	conn.setConnectTimeout(AppHelper.shortTimeout);
	    	    // Enabling output and opening the stream turns the request into a POST with an
	    	    // empty body; every field travels in the query string.
	    	    conn.setDoOutput(true);
	    	    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	    	    wr.flush();
	    	    
	    	    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	    	    StringBuffer sb = new StringBuffer();
	    	    String line ="";
	    	    while ((line = reader.readLine()) != null) {
	    	        sb.append(line);
	    	    }
	    	    wr.close();
	    	     reader.close();
	    	     
	    	    String result = sb.toString();
	    		// An empty reply leaves the row unsynced, so it is retried on the next run.
	    		if(!result.equals("")){
					synced = true;
		    	    JSONObject json = new JSONObject(result);
		    	    markSynced(json.getString("id"), json.getString("id_server"), json.getString("date_edit"));
	    		}	    	 
    		} catch (Exception e) {
    			e.printStackTrace();
    			// progressDialog exists only when showProgress is true, so the check also guards
    			// against null.
    			if(showProgress) progressDialog.dismiss();
    		} 
		}
		private void uploadPhoto(Photo photo){
			String path = photo.path;
			File photo_file = null;
			// A null path goes the same way as a missing file: to sendPhotoInfo.
			if(path != null){
				photo_file = new File(path);
			}
			if(photo_file!=null && photo_file.isFile()){

				try{

					String params = "?account="+AppHelper.getAccount(context);
					params += "&code="+ AppHelper.getAndroidId(context);
					params += "&id="+ photo.id;
					params += "&description="+ AppHelper.urlEncode(photo.description);
					params += "&data="+ photo.data;
					params += "&del="+ photo.del;
					params += "&date_edit="+ photo.dateEdit;
					params += "&id_children="+ photo.idChildrenServer;
					params += "&id_server="+ photo.idServer;
					params += "&is_main="+ photo.isMain;

					params = params.replace(" ", "%20");

					FileInputStream fstrm = new FileInputStream(photo_file);
					String fullPhotoPath = AppHelper.getApiUrl(context) + uploadPath + params;
					URL serverUrl = new URL(fullPhotoPath);
					HttpsURLConnection conn = (HttpsURLConnection) serverUrl.openConnection();
					conn.setConnectTimeout(AppHelper.shortTimeout);
					conn.setDoInput(true);  // Allow Inputs
					conn.setDoOutput(true);  // Allow Outputs
					conn.setUseCaches(false);  // Don't use a Cached Copy
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("ENCTYPE", "multipart/form-data");
					// The boundary here must match the "--*****" lines written into the body
					// below.
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+"*****");
					conn.setRequestProperty("uploaded_file", AppHelper.getAccount(context)+".jpg");

					DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
					dos.writeBytes("--" + "*****" + "\r\n");
					dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + AppHelper.getAccount(context)+".jpg" +"\"; " + "\r\n");
					dos.writeBytes("\r\n");

					// Each chunk is capped at 1 MiB; for example, a 2.5 MiB file whose available()
					// reports the remainder goes out as 1 MiB, 1 MiB, then 0.5 MiB, and the loop
					// ends when read returns 0 or -1.
					int bufferSize = Math.min(fstrm.available(), 1024 * 1024);
					byte[] buffer = new byte[bufferSize];
					// Read file
					int bytesRead = fstrm.read(buffer, 0, bufferSize);
					while (bytesRead > 0) {
						dos.write(buffer, 0, bytesRead);
						bufferSize = Math.min(fstrm.available(), 1024 * 1024);
						bytesRead = fstrm.read(buffer, 0, bufferSize);
					}

					dos.writeBytes("\r\n");
					// The closing boundary ends with "--" to mark the last part.
					dos.writeBytes("--" + "*****" + "--" + "\r\n");
					// getResponseCode completes the request; the body is read afterwards from the
					// same connection.
					int serverResponseCode = conn.getResponseCode();
					fstrm.close();
					dos.flush();
					dos.close();

					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuffer sb = new StringBuffer();
					String line = "";
					while ((line = reader.readLine()) != null) {
						sb.append(line);
						System.out.println(line);
					}
					reader.close();

					// Only an HTTP 200 with a non-empty JSON body marks the photo synced and
					// renames its file.
					if(serverResponseCode==200){
						String result = sb.toString();
						
			    		if(!result.equals("")){
							synced = true;
				    	    JSONObject json = new JSONObject(result);
				    	    markSynced(json.getString("id"), json.getString("id_server"), json.getString("date_edit"));
				    	    renamePhotoFile(json.getString("id"));
			    		}
					}
				}catch (MalformedURLException ex) {
					if(showProgress) progressDialog.dismiss();
					ex.printStackTrace();
					Log.e("Upload file to server", "error: " + ex.getMessage(), ex);
				} catch (Exception e) {
					if(showProgress) progressDialog.dismiss();
					e.printStackTrace();
				}
			}
			else{ // фото удалено с телефона - изменим запись
				sendPhotoInfo(photo);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
	    	if(showProgress){
	    		progressDialog.setMessage(context.getString(R.string.Loading)+" "+progress[0]+"/"+progress[1]);
	    		progressDialog.setProgress(progress[0]*100/progress[1]);
			}
		}

		/**
		 * With a MainActivity context, reload chains into startUploadSync and otherwise into
		 * startFullSync; with DiaryPhotosActivity, the list reloads only if something synced.
		 * Activities are matched by simple class name, not by instanceof.
		 */
		@Override
	    protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
	    	try {
	        	database.close();
	    		if(showProgress) progressDialog.dismiss();
				if(context.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())){
	        		if(reload){
	        			((MainActivity)context).startUploadSync();
	        		}
	        		else
	        			((MainActivity)context).startFullSync();
	        	}
	        	if(context.getClass().getSimpleName().equals(DiaryPhotosActivity.class.getSimpleName())){
	        		if(synced)
	        			((DiaryPhotosActivity)context).reloadAll();
		        	
	        	}
	        	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
	    protected void onPreExecute() {
	    	// The dialog is created only when showProgress is true; every later use checks the
	    	// same flag.
	    	if(showProgress){
	    		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.Loading_photos)+"...",true);
	    		progressDialog.setProgress(0);
	    		progressDialog.setCancelable(false);
	    		progressDialog.setIndeterminate(false);	
	    	}
		}
	}
}
