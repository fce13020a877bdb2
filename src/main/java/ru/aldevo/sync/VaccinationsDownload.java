/*
 * Pulls vaccination definitions and per-child vaccination records changed on the server since the
 * last local edit, and applies them to the local database. sync opens one connection into the
 * shared fields helper and database, which every private helper uses, so the helpers only work
 * between the open at the start of sync and the close at its end. downloadVaccinations asks for
 * changes newer than the largest local date_edit of each table. sync then walks the vaccinations
 * array before vaccinations_users, deleting entries flagged del "1" and inserting or updating the
 * rest. Server child ids are mapped to local ids through children.id_server.
 */
package ru.aldevo.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.aldevo.db.BabyDatabase;
import ru.aldevo.util.AppHelper;

public class VaccinationsDownload {
	private Context context;
	private String logTag = "GetVaccinations";
	private BabyDatabase helper;
	private SQLiteDatabase database;

	//проверка наличия этого ID в таблице вакцинаций
	private Boolean existsVaccination(String id) {
		// True when at least one row has this id. A query error yields false, so saveVaccination
		// then inserts instead of updating.
		Boolean its_there = false;
		String qwery = "select id from " + "vaccinations"
				+ " where id=?";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(qwery, new String[] { id });
			if (cursor != null && cursor.moveToFirst())
				its_there = cursor.moveToFirst();
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not open the query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return its_there;		
	}
	
	//проверка наличия записи "вакцинация у ребёнка" в соответствующей таблице
	private Boolean existsVaccinationUser(String id_vacc, String id_child){
		// Same check for a vaccination and child pair, keyed on id_vacc and id_children rather
		// than on the row's own id.
		Boolean its_there = false;
		String qwery = "select id from " + "vaccinations_users"
				+ " where id_vacc=? and id_children=?";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(qwery, new String[] { id_vacc, id_child });
			if (cursor != null && cursor.moveToFirst())
				its_there = cursor.moveToFirst();
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not open the query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return its_there;		
	}
	
	//метод, реализующий загрузку данных через сервис
	private String downloadVaccinations(){
		String result="";
		String responseServer = "";

		try {
			// Both last-edit values are computed before the request is sent, so the server can
			// return only newer changes. country and locale come from static AppHelper fields.
			String uri = AppHelper.getApiUrl(context)+"get_vaccinations.php?account=" + AppHelper.getAccount(context)
				+"&code=" + AppHelper.getAndroidId(context)
				+"&last_edit=" + getLastVaccinationEdit()
				+"&version=" + AppHelper.getPayVariant()
				+"&country=" + AppHelper.country
				+"&locale=" + AppHelper.language
				+"&last_edit_user=" + getLastVaccinationUserEdit();

			URL url = new URL(uri);
			
			// A plain GET with a fixed read timeout of 10000 ms. Any error returns "", which sync
			// then fails to parse, so the database is left unchanged.
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(10000 /* milliseconds */);
			connection.setConnectTimeout(AppHelper.shortTimeout /* milliseconds */);
			connection.connect();			
	        InputStream inputStream = connection.getInputStream(); 
	        StringBuffer buffer = new StringBuffer(); 
	        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)); 

	        String responseString = null; 
	        while ((responseString = reader.readLine()) != null) { 
	        	buffer.append(responseString); 
	        } 
	        reader.close();

	        responseServer= buffer.toString(); 

			result=responseServer;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;		
	}
	
	//сохранение данных в БД вакцинаций
	private void saveVaccination(String id,String name,String age,String tip,int days,String lang,String date_edit,int version){
		ContentValues cv=new ContentValues();
		try{
			
			cv.put("id", id);
			cv.put("name", name);
			cv.put("age", age);
			cv.put("tip", tip);
			cv.put("days", days);
			cv.put("lang", lang);
			cv.put("date_edit", date_edit);
			cv.put("version", version);
			
			// Upsert by id: the server's id is stored as the local id, and the existence check
			// chooses between update and insert.
			if(existsVaccination(id)){
				database.update("vaccinations", cv, "id=?", new String[] { id });
			}else{
				database.insert("vaccinations", null, cv);
			}
	        cv.clear();
			
		}catch (SQLiteException e) {
			Log.e(VaccinationsDownload.class.getSimpleName(), "Could not execute the query");
		}
		
	}
	
	//метод сохранения записи в таблице вакцинаций пользователей 
	private void saveVaccinationUser(String id_vaccination_user,String id_children,String date_plan,String date_fact,String date_edit){
		
		// Skips records whose local child id is null or empty, since such a row could not be tied
		// to a child.
		if(AppHelper.firstNonNull(id_children, "").equals("")){
			return;
		}
		
		try{
			ContentValues cv=new ContentValues();
			cv.put("id_vacc", id_vaccination_user);
			cv.put("id_children", id_children);
			// JSONObject.getString yields the text "null" for a JSON null. Here that text is
			// stored as SQL NULL instead.
			cv.put("date_plan", date_plan.equals("null") ? null : date_plan);
			cv.put("date_fact", date_fact.equals("null") ? null : date_fact);
			cv.put("date_edit", date_edit);
			// Upsert on the pair (id_vacc, id_children); the update touches every row with that
			// pair.
			if(existsVaccinationUser(id_vaccination_user, id_children)){
				Log.d(logTag, "update id_vaccination=" + id_vaccination_user);
				database.update("vaccinations_users", cv, "id_vacc=? and id_children=?", new String[] { id_vaccination_user, id_children });
			}else{
				Log.d(logTag, "insert id_vaccination=" + id_vaccination_user);
				database.insert("vaccinations_users", null, cv);
			}
	        cv.clear();
		}catch (SQLiteException e) {
			Log.e(VaccinationsDownload.class.getSimpleName(), "Could not execute the query");
		}
		
	}
	
	//определение наиболее свежей записи в таблице вакцинаций
	private String getLastVaccinationEdit(){
		Cursor cursor = null;
		String lastDateEdit = "";
		String table = "vaccinations";
		// On an empty table, max returns null and coalesce supplies the fixed start value. Spaces
		// are replaced with %20 so the result can go into the URL unchanged; a value "a b" becomes
		// "a%20b".
		String qwery ="select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + table;
		try {

			cursor = database.rawQuery(qwery, null);
			if (cursor != null && cursor.moveToFirst())
				lastDateEdit = cursor.getString(cursor.getColumnIndex("date_edit"));
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not execute the query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}		
		return lastDateEdit;
	}
	
	//удаление вакцинации из родительной таблицы
	private void deleteVaccination(String id){
		
		try{
			// Deletes only from vaccinations, matching on the server id.
			database.delete("vaccinations", "id=?", new String[] { id });
			Log.d(logTag, "delete "+"vaccinations");
		}catch (SQLiteException e) {
			Log.e(VaccinationsDownload.class.getSimpleName(), "Could not execute the query");
		}
		
	}
	
	//удаление записи из таблицы вакцинаций пользователей
	private void deleteVaccinationUser(String id_vaccination_user, String id_children){

		try{
			// Deletes by the same pair used for the upsert in saveVaccinationUser.
			database.delete("vaccinations_users", "id_vacc=? and id_children=?", new String[] { id_vaccination_user, id_children });
			Log.d(logTag, "delete "+"vaccinations_users");
		}catch (SQLiteException e) {
			Log.e(VaccinationsDownload.class.getSimpleName(), "Could not execute the query");
		}
		
	}

	//определение наиболее свежей записи в таблице вакцинаций пользователей
	private String getLastVaccinationUserEdit(){
		Cursor cursor = null;
		String lastDateEdit = "";
		String table = "vaccinations_users";
		// Same computation as getLastVaccinationEdit, but over vaccinations_users; the result is
		// sent as last_edit_user.
		String qwery ="select replace(coalesce(max(date_edit),'2016-01-01'),' ','%20') date_edit from " + table;
		try {

			cursor = database.rawQuery(qwery, null);
			if (cursor != null && cursor.moveToFirst())
				lastDateEdit = cursor.getString(cursor.getColumnIndex("date_edit"));
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not open query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}		
		return lastDateEdit;
	}
	
	//определение идентификатора ребенка в локальной БД по серверному идентификатору
	private String getChildIdByServerId(String id_server){
		Cursor cursor = null;
		String id = "";
		String table = "children";
		// Returns "" when no local child has this server id, and the first match's id when several
		// do.
		String qwery ="select id from " + table+" where id_server=?";
		try {

			cursor = database.rawQuery(qwery, new String[] { id_server });
			if (cursor != null && cursor.moveToFirst())
				id = cursor.getString(cursor.getColumnIndex("id"));
		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(), "Could not open query");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}		
		return id;
	}
	
	//основной метод синхронизации вакцинации с сервера и сохранения в локальной БД
	public void sync(Context cntx) {
		// context is set before downloadVaccinations runs, because the URL helpers read it. The
		// database field must be filled before any helper queries it.
		context = cntx;
		helper=new BabyDatabase(context);
		helper.open();
		database=helper.db;
		
		String json=downloadVaccinations();//получение json с сервера
		//разбор полученного json
		try {

			// Any JSONException stops all remaining processing, including a missing array or a
			// missing key in one record. Records already written stay written.
			JSONObject jsonObject = new JSONObject(json);
			JSONArray vaccinations = jsonObject.getJSONArray("vaccinations");
			JSONObject infoObj;
			
			//сохранение описаний вакцинаций
			for (int i = 0; i < vaccinations.length(); i++) {
				//данные, непосредственно относящиеся к одной вакцинации
				infoObj=vaccinations.getJSONObject(i);
				
				String id=infoObj.getString("id");//id вакцинации
				//если запись потрометен к удалению
				if(infoObj.getString("del").equals("1")){
					deleteVaccination(id);
				}
				//иначе сохраняем/обновляем
				else{
					String name=infoObj.getString("name");
					String age=infoObj.getString("age");
					String tip=infoObj.getString("tip");
					int days=infoObj.getInt("days");
					String lang=infoObj.getString("lang");
					String date_edit=infoObj.getString("date_edit");
					int version=infoObj.getInt("version");
				
					this.saveVaccination(id, name, age, tip, days, lang, date_edit, version);					
				}
				
			}
			
			JSONArray vaccinations_users = jsonObject.getJSONArray("vaccinations_users");
			for (int i = 0; i < vaccinations_users.length(); i++) {
				//данные, непосредственно относящиеся к одной прогресс-вакцинации
				infoObj=vaccinations_users.getJSONObject(i);
				
					String id_vaccination=infoObj.getString("id_vaccination");
					// A record for a child unknown locally gets "" here. Its delete still runs
					// with that id, and its save is skipped just below.
					String id_children=this.getChildIdByServerId(infoObj.getString("id_children"));
					//если запись потрометен к удалению
					if(infoObj.getString("del").equals("1")){
						deleteVaccinationUser(id_vaccination, id_children);
					}
					//иначе сохраняем/обновляем
					else{	
						//дополнительная проверка значений прогресс-вакцинации
						if(id_vaccination.equals("") || id_children.equals("")){
							// Skips the record without saving; the loop goes on with the next one.
							continue;
						}
						
						this.saveVaccinationUser(id_vaccination, id_children, infoObj.getString("date_plan"),infoObj.getString("date_fact"), infoObj.getString("date_edit"));					
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after a failed download or parse too, because the catch does not rethrow.
		database.close();
		helper.close();
	}
}
