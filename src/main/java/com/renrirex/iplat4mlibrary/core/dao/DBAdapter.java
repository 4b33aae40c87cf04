/*
 * Wraps a DatabaseHelper bound to one fixed database name, giving open, close, table creation and
 * user-name insert, delete and read on a table the caller names. open must run first, because the
 * helper keeps the opened database in a static field that every data call uses.
 */
package com.renrirex.iplat4mlibrary.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DBAdapter {
	
	private static String dbName = "iPlat4MPoc";
	
    private DatabaseHelper DBHelper;
    private final Context context;

   public DBAdapter(Context ctx){
        this.context = ctx;
        DBHelper = new DatabaseHelper(context,dbName);
   }
    
    public void open(){
        DBHelper.openDatabase();
    }
    
    /**
     * 创建数据库表
     * @param TableName
     * @param createSql
     */
    public void CreatLoginTable(String TableName,String createSql){
    	// The helper takes the SQL first and the table name second. It returns false and runs
    	// nothing when the table already exists, and that result is dropped here.
    	DBHelper.createTableWithSql(createSql, TableName);
    }
    
    public void close()
    {
        DBHelper.closeDatabase();
    }

    public Boolean insertUsername(String TableName,String userName){
        ContentValues initialValues = new ContentValues();
        initialValues.put("user_name", userName);
        return DBHelper.insertDataWithDict(TableName, initialValues);
    }

    public boolean deleteUsername(String TableName){
        // A null condition array leaves the where clause null, so every row of the table is
        // deleted.
        return DBHelper.deleteDataWithCondStr(TableName, null);
    }
    
    public Cursor readUsername(String TableName){
    	// With no condition and no order, this returns all rows in default order.
    	return DBHelper.queryDataWithCondStr(TableName, null, null);
    }

}
