/*
 * Manages one SQLite database for the library. The SQLiteOpenHelper callbacks create three fixed
 * tables and seed a metadata row on first creation, and on a version change they drop and rebuild
 * those tables, losing their data. openDatabase stores the writable handle in a static field
 * shared by every instance, and all table, CRUD, raw SQL and transaction helpers go through that
 * field. So openDatabase must be called before them, and closeDatabase affects every holder. The
 * database name is also static and is set by each constructor, so the last helper built decides
 * which name checkDataBase probes.
 */
package com.renrirex.iplat4mlibrary.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renrirex.iplat4mlibrary.common.Metadata;

public class DatabaseHelper extends SQLiteOpenHelper{
	public static String _dbName;
	/**
	 * Null until openDatabase runs; shared across all instances.
	 */
	private static SQLiteDatabase db = null;
	
	
	public DatabaseHelper(Context context,String dbName){
		// Schema version 6. A stored database with a lower version goes through onUpgrade, which
		// drops all tables.
		super(context, dbName, null, 6);
		initWithDBName(dbName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables must exist before the metadata row goes into t_metadata.
		createMBSDatabase(db);
		initMBSDatabase(db);
	}
	private void createMBSDatabase(SQLiteDatabase db){
		// If a read-only open of the stored name succeeds, no tables are created here, but
		// initMBSDatabase still runs afterwards.
		if(checkDataBase() != true){//数据库文件不存在时建表
			String CREATE_MBS_CHECKINOUT_TABLE=
					"create table t_permision(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "permission_id TEXT,"
					+ "permission_type TEXT, "
					+ "permision_type_name TEXT, "
					+ "is_read TEXT,"
					+ "permission_form_id TEXT,"
					+ "target_state_code TEXT,"
					+ "final_state_code TEXT,"
					+ "update_time TEXT, "
					+ "is_transfer_finished TEXT, "
					+ "permission_title TEXT, "
					+ "permission_info0 TEXT,"
					+ "permission_info1 TEXT, "
					+ "permission_info2 TEXT, "
					+ "permission_info3 TEXT,"
					+ "permission_info4 TEXT,"
					+ "permission_info5 TEXT,"
					+ "permission_info6 TEXT,"
					+ "permission_info7 TEXT,"
					+ "permission_info8 TEXT,"
					+ "permission_info9 TEXT)";
			db.execSQL(CREATE_MBS_CHECKINOUT_TABLE);
			String CREATE_BPB_CLASS_TABLE=
					"create table t_permission_data("
							+ "_id INTEGER primary key,"
							+ "permission_data TEXT,"
							+ "permission_data_to_server TEXT"
							+ ")";
			db.execSQL(CREATE_BPB_CLASS_TABLE);
			//数据文件元信息表
			String CREATE_META_DATA_TABLE=
					"create table t_metadata("
							+ "_id INTEGER PRIMARY KEY, "					
							+ "metadata_value TEXT not null"						
							+ ")";
			db.execSQL(CREATE_META_DATA_TABLE);
		}
			
	}
	private void initMBSDatabase(SQLiteDatabase db){
			// Writes the default metadata as row 1 of t_metadata.
			MetadataDAO.insert(Metadata.Create(), db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(this.getClass().getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Drops the three tables first so onCreate can recreate them from scratch.
		deleteTableWithSql(db);
		onCreate(db);
	}
	
	public void initWithDBName(String dbName) {
		// Written through the instance but stored in the static field, so every instance sees the
		// new name.
		this._dbName = dbName;
	}
	
	public boolean createDatabase(){
		if(checkDataBase() != true){
			// Passes the static handle, which is still null if openDatabase has not run.
			onCreate(db);
		}
		
		return true;
	}
	
	public boolean openDatabase() throws SQLException {
		// getWritableDatabase creates or upgrades the file as needed, running onCreate or
		// onUpgrade before it returns.
		db  = getWritableDatabase();
		if (db != null){
			return true;
		}
		return false;
		
	}
	
	//通过SQL命令建表
	public boolean createTableWithSql(String strCreate, String tableName){
		boolean bReturn = true;
		
		// Only runs the SQL when sqlite_master has no entry with this name.
		if (isTableExist(tableName) != true){
			db.execSQL(strCreate);
		} else {
			bReturn = false;
		}
		return bReturn;
	}
	
	//检查数据库文件是否存在
	private boolean checkDataBase(){
		
		SQLiteDatabase checkDB=null;
		try{
			// Any failure to open leaves checkDB null, so the result is false. SQLiteException is
			// swallowed silently, while other exceptions are printed.
			checkDB=SQLiteDatabase.openDatabase(_dbName, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){
		}catch(Exception e){
			e.printStackTrace();
		}
		if(checkDB!=null){
			// The probe handle is closed at once, so the check leaves nothing open.
			checkDB.close();
		}
		
		return checkDB!=null? true:false;
	}
	
	public boolean isTableExist(String tableName){
		boolean bReturn = true;
		Cursor cursor = null;
		// sqlite_master lists tables, indexes, views and triggers, so an object of any of these
		// kinds with this name counts as existing.
		String countSql ="select * from sqlite_master where name=?";
		String[] params = new String[] {tableName};
		try { 
			cursor = db.rawQuery(countSql, params);
		} catch (SQLiteException e) {

		}

		if (cursor.getCount() <= 0) {
			bReturn = false;
		}
		cursor.close();

		return bReturn;
	}
	
	public void closeDatabase() throws SQLException {
		db.close();
	}

	//删除表
	private void deleteTableWithSql(SQLiteDatabase db) {
		// These names must match the tables built in createMBSDatabase for the upgrade to remove
		// them.
		db.execSQL("DROP TABLE IF EXISTS t_permision");
		db.execSQL("DROP TABLE IF EXISTS t_permission_data");
		db.execSQL("DROP TABLE IF EXISTS t_metadata");

	}
	//返回SQLiteDatabase 实例
	public SQLiteDatabase getDB(){
		return db;
	}
	//插入一个数据(键值对形式)
	public boolean insertDataWithDict(String TableName,ContentValues initialValues) {
		// insert returns the new row id, or -1 on failure, so only a positive id counts as
		// success.
		return db.insert(TableName, null, initialValues) > 0;
	}
	//删除数据
	public boolean deleteDataWithCondStr(String TableName,String[]condCode) {
		String where = null;
		if (null != condCode){
			where = "?";
		}
		
		// delete returns the number of rows removed, so this is also false when no row matched.
		return db.delete(TableName, where, condCode) > 0;
	}
	//修改数据
	public boolean updateDataWithDict(String TableName,ContentValues args,String[]condStr){
		// update returns the count of changed rows. Because the test is >= 0, changing zero rows
		// still reports true.
		return db.update(TableName, args, "?", condStr) >= 0;
	}
	//查询数据，（如果查询指定数据的话，condStr为条件，等于null则为查询所有数据）
	public Cursor queryDataWithCondStr(String TableName,String[]condStr,String fieldName){
		String where = null;
		if (null != condStr){
			where = "?";
		}
		// fieldName is passed as the ORDER BY clause, and a null column list returns every column.
		return db.query(TableName, null,
				where, condStr ,null ,null ,fieldName);
	}
	
    public boolean exeSql(String sql) throws SQLException{
    	try {
    		db.execSQL(sql);
		} catch (SQLException e) {
			// The caller learns of a failure only through the false result; the message is not
			// kept.
			e.getMessage();
			return false;
		}
    	return true;
    }
    
    /**
     * Each transaction helper runs a plain BEGIN, COMMIT or ROLLBACK on the shared handle, so a
     * begin must be paired with a commit or rollback on the same open database. SQLite errors turn
     * into false rather than being thrown.
     */
    public boolean beginTransaction() throws SQLException{
    	try {
    		db.execSQL("BEGIN");
		} catch (SQLException e) {
			return false;
		}
    	return true;	
    }

    public boolean commitTransaction() throws SQLException{
    	try {
    		db.execSQL("COMMIT");
		} catch (SQLException e) {
			return false;
		}
    	return true;		
    }

    public boolean rollbackTransaction() throws SQLException{
    	try {
    		db.execSQL("ROLLBACK");
		} catch (SQLException e) {
			return false;
		}
    	return true;		
    }
	
}
