/*
 * Shows the photos of the current main child and lets the user add, edit and soft-delete them.
 * Adding and editing go through ImageChooserActivity, whose result arrives in onActivityResult and
 * is written to the photos table by insertPhoto or updatePhoto. Every write ends in reloadAll,
 * which starts the upload, rereads the table, rebuilds the adapter and reloads the avatar. When a
 * photo is saved as main, clearMainPhoto first resets the flag on the child's other photos, so the
 * child keeps at most one main photo.
 */
package ru.aldevo.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import ru.aldevo.adapter.PhotoAdapter;
import ru.aldevo.aldevo.R;
import ru.aldevo.images.ImageChooserActivity;
import ru.aldevo.model.Photo;
import ru.aldevo.sync.PhotosUpload;
import ru.aldevo.util.AppHelper;

/**
 * Activity для дневника - фотографии
 */

public class DiaryPhotosActivity extends BaseDiaryActivity implements View.OnClickListener {
	
	/**
	 * Server folder for photo files. editPhoto builds the URL as API url + this folder + fileName
	 * (the server id) + ".jpg".
	 */
	private static String PHOTO_DIR = "images/diary_photos/";

	/**
	 * Undeleted photos of the current main child, newest data first; rebuilt by loadPhotos on
	 * every reload.
	 */
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	private ListView listView;
	private ImageButton addButton;
	/**
	 * Set in onCreate before the first reloadAll, which passes it to the adapter and the upload.
	 */
	private Context context;

	/**
	 * Resets is_main on every photo of the current child, including deleted ones, and marks the
	 * rows it changes for upload. After the following insert or update, at most one photo is main.
	 */
	private void clearMainPhoto() {
		ContentValues cv = new ContentValues();
		try {
			cv.put("is_main", 0);
			cv.putNull("date_edit");
			// Only rows whose flag is nonzero are touched, so photos that were not main keep their
			// date_edit.
			getDatabase().update("photos", cv, "id_children=" + getChildId() + " and is_main<>0", null);
			cv.clear();
		}
		catch(SQLiteException e) {
			Log.e(DiaryPhotosActivity.class.getSimpleName(), "Could not execute the query");
		}
	}

	/**
	 * Заполняет список фотографий
	 */
	private void updateAdapter() {
		// An empty list gets no adapter rather than an empty one.
		if(photos.size() > 0) {
		    PhotoAdapter adapter = new PhotoAdapter(context, photos);
		    listView.setAdapter(adapter);
		}
        else {
            listView.setAdapter(null);
        }
	}
	
	/**
	 * Загрузка данных о фотографиях
	 */
	private void loadPhotos() {
		Cursor cursor = null;
		try {
			
			// Cleared first, so a failed query leaves an empty list rather than stale rows.
			photos.clear();
			
			// The join keeps only photos of the main, undeleted child; the date column in this
			// table is named data.
			cursor = getDatabase().rawQuery("select f.* from photos f " +
					"join children c on c.is_main=1 and c.del=0 and c.id=f.id_children " +
					"where f.del = 0 order by f.data desc", null);
			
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
							cursor.getInt(cursor.getColumnIndex("id_children")),
							cursor.getInt(cursor.getColumnIndex("is_main")));
					photos.add(photo);
	            }
	            while (cursor.moveToNext());
	        }			
		} 
		catch(SQLiteException e) {
		    Log.e(getClass().getSimpleName(), "Could not execute the query");
		} 
		finally {
	    	// The finally block closes the cursor both on success and after an SQLiteException.
	    	if (cursor != null && !cursor.isClosed()) {
	        	cursor.close();
	    	}
		}
	}
	
	/**
	 * Обновление данных с сервера и последующей переинициализация списка фотографий
	 */
	public void reloadAll() {
		syncData();
		loadPhotos();
		updateAdapter();
		// A new main photo has its server id (the avatar's file name) only after the upload's reload.
		loadAvatar();
	}
	
	/**
	 * Синхронизация данных
	 */
	public void syncData() {
		new PhotosUpload(context, true, false).startUpload();
	}

	/**
	 * Добавление фото в базу
	 */
	public void insertPhoto(String path, String date, String description, int isMain) {
		// Clearing must run before the insert: clearMainPhoto resets every nonzero flag of the
		// child, so running it afterwards would reset the new row too.
		if(isMain == 1)
			clearMainPhoto();
		ContentValues cv = new ContentValues();
		try {
			cv.put("path", path);
			cv.put("data", date);
			cv.put("description", description);
			cv.put("id_children", getChildId());
			cv.put("is_main", isMain);
			getDatabase().insert("photos", null, cv);
			Log.d("DiaryPhotosActivity", "insert new photo");
			cv.clear();
			
			reloadAll();

			// Set only when the write did not throw, telling the caller of this activity that the
			// photos changed.
			setResult(Activity.RESULT_OK);
		}
		catch(SQLiteException e) {
		    Log.e(DiaryPhotosActivity.class.getSimpleName(), "Could not execute the query");
		} 		
	}

	/**
	 * Обновление данных фото в базе
	 */
	public void updatePhoto(String sid, String path, String date, String description, int isMain) {
		// Cleared before the update for the same reason as in insertPhoto: afterwards it would
		// also reset the row just marked main.
		if(isMain == 1)
			clearMainPhoto();
		ContentValues cv = new ContentValues();
		try {
			cv.put("data", date);
			cv.put("description", description);
			cv.put("path", path);
			cv.put("is_main", isMain);
			cv.putNull("date_edit");
			// The id is the string editPhoto sent out and the chooser sent back; the child filter
			// limits the update to the current child.
			getDatabase().update("photos", cv, "id=" + sid + " and id_children=" + getChildId(), null);
			Log.d("DiaryPhotosActivity", "update photo");
			cv.clear();
			
			reloadAll();

			setResult(Activity.RESULT_OK);
		} 
		catch(SQLiteException e) {
		    Log.e(DiaryPhotosActivity.class.getSimpleName(), "Could not execute the query");
		} 		
	}

	/**
	 * Запрос подтверждения удаления фотографии
	 */
	public void confirmDelete(final String sid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.action_delete_item)
				.setMessage(R.string.confirm_delete_photo)
				.setIcon(R.drawable.ic_delete_black_24dp)
				.setPositiveButton(R.string.action_delete_item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ContentValues cv = new ContentValues();
						try {
							// Soft delete: the row stays with del=1 and loadPhotos skips it; the
							// row is matched by id alone.
							cv.put("del", 1);
							cv.putNull("date_edit");
							getDatabase().update("photos", cv, "id=" + sid, null);
							Log.d("DiaryPhotosActivity", "delete photo");
							reloadAll();
						} catch (SQLiteException e) {
							Log.e(getClass().getSimpleName(), "Could not execute the query");
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Событие изменения ребенка
	 */
	@Override
	protected void onChildChanged() {
		// A different child gives a different result from the join in loadPhotos, so everything is
		// reloaded.
		reloadAll();
	}

	/**
	 * Вызов диалога добавления фотографии
	 */
	public void addPhoto() {
		Intent intent = new Intent(this, ImageChooserActivity.class);
		// Request code 1 routes the chooser's result to insertPhoto in onActivityResult.
		intent.putExtra("tip", "2");
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Редактирование фотографии
	 */
	public void editPhoto(Photo photo) {
		Intent intent = new Intent(this, ImageChooserActivity.class);
		// Request code 2 routes the result to updatePhoto; the id goes out as a string and is read
		// back the same way.
		intent.putExtra("tip", "3");
		intent.putExtra("id", Integer.toString(photo.id));
		intent.putExtra("date", photo.date);
		intent.putExtra("description", photo.description);
		intent.putExtra("file", AppHelper.getApiUrl(this) + PHOTO_DIR + photo.fileName + ".jpg");
		// is_main is read back with getIntExtra defaulting to 0, so a result without the flag
		// saves the photo as not main.
		intent.putExtra("is_main", photo.isMain);
		startActivityForResult(intent, 2);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser or a result without an Intent writes nothing.
		if((data != null) && (resultCode == Activity.RESULT_OK)){
			switch(requestCode)
			{
			case 1:
				insertPhoto(data.getStringExtra("file"), data.getStringExtra("date"), data.getStringExtra("description"), data.getIntExtra("is_main", 0));
				super.onActivityResult(112, resultCode, null);						
				break;
			case 2:
				updatePhoto(data.getStringExtra("id"), data.getStringExtra("file"), data.getStringExtra("date"), 
						data.getStringExtra("description"), data.getIntExtra("is_main", 0));
				super.onActivityResult(112, resultCode, null);						
				break;

			}
		}

	}
	
	@Override
	public void onClick(View v) {
		// Only the add button is handled; unlike the notes screen, clicks are not passed on to the
		// base class.
		switch(v.getId())  
	     {	         
	     	case R.id.btnAdd:
	     		addPhoto();
	     		break;
	     }	     	        
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.diary_photos);
	    setupToolbar();

		listView = (ListView)findViewById(R.id.list);
	
		addButton = (ImageButton)findViewById(R.id.btnAdd);
		addButton.setOnClickListener(this);
		
		// Assigned before reloadAll because updateAdapter and syncData pass it on.
		context = this;

		reloadAll();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_photo, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
}
