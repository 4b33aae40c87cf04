/*
 * Keeps a single EiInfo as JSON text in row 1 of t_metadata. insert and update serialize it with
 * EiInfo2Json, and get parses it back with Json2EiInfo. Each method works on the database handle
 * the caller passes in.
 */
package com.renrirex.iplat4mlibrary.core.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.json.EiInfo2Json;
import com.renrirex.iplat4mlibrary.core.uitls.json.Json2EiInfo;

public class MetadataDAO {
	public static void insert(EiInfo info,SQLiteDatabase _db) {
		String value = EiInfo2Json.toJsonString(info);
		ContentValues contentValues = new ContentValues();  
		// A fixed id of 1 keeps exactly one metadata row. A second insert collides with the
		// primary key, so insert returns -1, a result ignored here.
		contentValues.put("_id", "1");
		contentValues.put("metadata_value", value); 
		_db.insert("t_metadata", null, contentValues);
	}
	public static void update(EiInfo info,SQLiteDatabase _db) {
		String value = EiInfo2Json.toJsonString(info);
		ContentValues contentValues = new ContentValues();  
		contentValues.put("metadata_value", value); 
		// Touches only row 1; if no insert ever ran, nothing changes.
		_db.update("t_metadata", contentValues, "_id = ?", new String[] { "1" });  
	}
	public static void delete(long id,SQLiteDatabase _db) {
		
	}
	public static EiInfo get(SQLiteDatabase _db) {
		EiInfo eiInfo = null;
		Cursor cursor = _db.query(true, "t_metadata",null,"_id = 1", null, null, null, null, null);
		// Returns null unless row 1 exists.
		if(cursor!=null&&cursor.getCount()==1){
			cursor.moveToFirst();
			String valueString = cursor.getString(cursor.getColumnIndex("metadata_value"));
			eiInfo = Json2EiInfo.parse(valueString);
		}
		cursor.close();
		return eiInfo;
	}
}
