/*
 * Stores and reads one device configuration row and per-user records in the database from
 * DatabaseProvider, converting between JSONObject and table rows. Writes build INSERT or UPDATE
 * statements from the JSON keys and bind the values as parameters, so every key must name an
 * existing column. Reads turn the first matching row into a JSONObject, keeping a few named
 * columns as numbers or bytes. setUserData marks the written user as selected and clears the flag
 * on all other users, and getLastUserData returns the selected user. Each public method opens the
 * database and closes it before returning.
 */
package com.cyrofen.cams.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseService {
    private final String TAG = "DatabaseService";
    private final String CONFIG_TABLE = "config";
    private final String USER_TABLE = "users";

    // Database Provider
    private final DatabaseProvider mDbProvider;

    /**
     * Database Service
     */
    public DatabaseService(Context context) {
        mDbProvider = DatabaseProvider.getInstance(context);
    }

    /**
     * set Config Data by Gid
     *
     */
    public void setConfigData(String gid, JSONObject obj) {
        // SQLiteOpenHelper's readable handle is normally the same writable database, which is why
        // it is used for the writes below.
        SQLiteDatabase db = mDbProvider.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+CONFIG_TABLE+" where gid=?", new String[] { gid });
        // A gid not yet stored replaces the whole table: in one transaction all rows are deleted
        // and one row is inserted, with gid added to the caller's object, so the table keeps at
        // most one config row. If any step throws, the transaction ends unmarked, so the delete is
        // rolled back and only a log line remains. A known gid updates its row in place, outside a
        // transaction.
        if(!cursor.moveToNext()){
            db.beginTransaction();
            try{
                //if exist anyother config ,delete it
                db.execSQL("DELETE FROM "+CONFIG_TABLE);
                obj.put("gid",gid);
                _insertConfigData(db,obj);
                db.setTransactionSuccessful();
            }catch (Exception e){
                Log.e(TAG, "insert config failed", e);
            }finally {
                db.endTransaction();
            }
        }else{
            _updateConfigData(db,gid, obj);
        }
        cursor.close();
        db.close();
    }

    public JSONObject getConfigData(){
        SQLiteDatabase db = mDbProvider.getReadableDatabase();

        JSONObject jsonObj = new JSONObject();
        Cursor c = db.rawQuery("SELECT * FROM "+CONFIG_TABLE,null);

        // Only the first row is read, which is the single row setConfigData keeps, and the method
        // returns null when the table is empty. SQL NULL becomes an empty string, timestamp stays
        // a long and socket_port an int, and a column whose put fails is logged and left out.
        if(c.moveToFirst()){
            int nColumn = c.getColumnCount();
            for (int i = 0; i < nColumn; i++){
                String columnName = c.getColumnName(i);
                if(columnName != null){
                    try {
                        if(c.getString(i)!=null) {
                            if(columnName.equals("timestamp"))
                                jsonObj.put(columnName, c.getLong(i));
                            else if(columnName.equals("socket_port"))
                                jsonObj.put(columnName, c.getInt(i));
                            else
                                jsonObj.put(columnName, c.getString(i));
                        }else
                            jsonObj.put(columnName, "");
                    }catch (Exception e){
                        Log.d(TAG,e.getMessage());
                    }
                }
            }
        }else
            jsonObj = null;

        c.close();
        db.close();

        return jsonObj;
    }

    /**
     * Builds the column list and placeholders in key order: keys gid and name give "INSERT INTO
     * config (gid,name) VALUES (?,?)", with params in the same order. obj must hold at least one
     * key, or the trailing-comma substring throws.
     */
    private void _insertConfigData(SQLiteDatabase db,JSONObject obj){

        int length = obj.length();
        Iterator<String> nameItr = obj.keys();
        String sqlName = "";
        String sqlValue = "";
        Object[] params = new Object[length];
        int index = 0;
        while(nameItr.hasNext()) {
            String name = nameItr.next();
            Object value = obj.opt(name);
            // JSONObject.NULL is the only value whose equals matches null, so JSON nulls are bound
            // as empty strings.
            if(value.equals(null)) value = "";

            sqlName += name + ",";
            sqlValue += "?,";
            params[index] = value;
            index++;
        }

        sqlName = sqlName.substring(0, sqlName.length()-1);
        sqlValue = sqlValue.substring(0, sqlValue.length()-1);

        String sql = "INSERT INTO "+CONFIG_TABLE+" ("+sqlName+") VALUES ("+sqlValue+")";

        db.execSQL(sql, params);
    }

    /**
     * params has one slot after the values for the WHERE clause: keys a and b give "SET a=?,b=?"
     * and params {a, b, gid}.
     */
    private void _updateConfigData(SQLiteDatabase db,String gid,JSONObject obj){

        int length = obj.length();
        Iterator<String> nameItr = obj.keys();
        String sqlSetValue = "";
        Object[] params = new Object[length+1];
        int index = 0;

        while(nameItr.hasNext()) {
            String name = nameItr.next();
            Object value = obj.opt(name);
            if(value.equals(null)) value = "";

            sqlSetValue += name + "=?,";
            params[index] = value;

            index++;
        }
        sqlSetValue = sqlSetValue.substring(0, sqlSetValue.length()-1);

        // Gid = ?
        params[length] = gid;

        db.execSQL("UPDATE "+CONFIG_TABLE+" SET "+sqlSetValue+" WHERE gid = ?", params);
    }

    /**
     * set user data by userId
     *
     *
     * @param userId
     * @param obj
     */
    public void setUserData(String userId, JSONObject obj) {
        SQLiteDatabase db = mDbProvider.getReadableDatabase();
        // Exist User Record
        Cursor cursor =db.rawQuery("SELECT * FROM "+USER_TABLE+" WHERE userId = ?",new String[] { userId });

        // An unknown userId is added to obj and inserted, and any failure of that insert is
        // ignored. Both the insert and the update also put selected=true into obj. The UPDATE
        // below then clears selected on every other row, so after a successful write this user is
        // the only one selected.
        if(!cursor.moveToNext()){
            // New Record
            try{
                obj.put("userId",userId);
                _insertUserData(db,obj);
            }catch (Exception ignore){}
        }else{
            _updateUserData(db,userId, obj);
        }

        // Clear other user data selected flag = 0
        db.execSQL("UPDATE "+USER_TABLE+" SET selected = 0 WHERE userId != ?",new String[]{userId});

        cursor.close();
        db.close();
    }

    public String[] getConfigFields(){
        List<String> fields = new ArrayList<String>();
        SQLiteDatabase db = mDbProvider.getReadableDatabase();
        Cursor cursor = db.rawQuery("pragma table_info(config)", null);

        if (cursor.moveToNext()) {
            do {
                fields.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        String[] array = new String[ fields.size() ];
        fields.toArray( array );
        return array;
    }

    public String[] getUserFields(){
        List<String> fields = new ArrayList<String>();
        SQLiteDatabase db = mDbProvider.getReadableDatabase();
        // Works the same way as getConfigFields, for the users table.
        Cursor cursor = db.rawQuery("pragma table_info(users)", null);

        if(cursor.moveToNext())
            do{
                fields.add(cursor.getString(1));
            }while(cursor.moveToNext());
        cursor.close();
        db.close();

        String[] array = new String[ fields.size() ];
        fields.toArray( array );
        return array;
    }
    /**
     * get Last User Data
     *
     * @return
     */
    public JSONObject getLastUserData() {
        SQLiteDatabase db = mDbProvider.getReadableDatabase();

        JSONObject jsonObj = new JSONObject();

        // Returns the first row whose selected flag matches "1", or null if no user is selected.
        // Non-null face is returned as a byte array, timestamp as a long and the three gl columns
        // as ints; SQL NULL becomes an empty string.
        Cursor c = db.rawQuery("SELECT * FROM "+USER_TABLE+" WHERE selected = ?", new String[] { "1" });
        if (c.moveToFirst()) {
            int nColumn = c.getColumnCount();
            for (int i = 0; i < nColumn; i++) {
                String columnName = c.getColumnName(i);
                if(columnName!=null) {
                    try {
                        if(!c.isNull(i)) {
                            // Only this debug log skips blob columns, because getString is not
                            // applied to blob values such as face.
                            if (c.getType(i) != Cursor.FIELD_TYPE_BLOB) Log.d("TAG_NAME",c.getString(i));
                            if (columnName.equals("face"))
                                jsonObj.put(columnName, c.getBlob(i));
                            else if (columnName.equals("timestamp"))
                                jsonObj.put(columnName, c.getLong(i));
                            else if (columnName.equals("glState") || columnName.equals("glFailedCount") || columnName.equals("glFailedLockExpire"))
                                jsonObj.put(c.getColumnName(i), c.getInt(i));
                            else
                                jsonObj.put(c.getColumnName(i), c.getString(i));
                        }else
                            jsonObj.put(c.getColumnName(i),"");
                    }catch (Exception e){
                        Log.d(TAG,e.getMessage());
                    }
                }
            }
        } else {
            jsonObj = null;
        }

        c.close();
        db.close();

        return jsonObj;
    }

    /**
     * selected is put into obj before length is taken, so the params array has room for it, and
     * the Boolean true binds as 1, which makes the new row selected. A JSONException is printed
     * and nothing is inserted; SQL errors reach setUserData, which ignores them.
     */
    private void _insertUserData(SQLiteDatabase db, JSONObject obj) {

        try {
            obj.put("selected",true);
            int length = obj.length();
            Iterator<String> nameItr = obj.keys();
            String sqlName = "";
            String sqlValue = "";
            Object[] params = new Object[length];
            int index = 0;
            while (nameItr.hasNext()) {
                String name = nameItr.next();
                Object value = obj.opt(name);
                if (value.equals(null)) value = "";

                sqlName += name + ",";
                sqlValue += "?,";
                params[index] = value;
                index++;
            }

            sqlName = sqlName.substring(0, sqlName.length() - 1);
            sqlValue = sqlValue.substring(0, sqlValue.length() - 1);

            String sql = "INSERT INTO " + USER_TABLE + " (" + sqlName + ") VALUES (" + sqlValue + ")";

            db.execSQL(sql, params);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * update user data by userId
     *
     *
     * @param userId
     * @param obj
     */
    private void _updateUserData(SQLiteDatabase db, String userId, JSONObject obj) {

        // Mirrors _insertUserData for an existing row: selected is set to true, each key becomes
        // "name=?", and userId is bound last for the WHERE clause.
        try {
            obj.put("selected",true);
            int length = obj.length();
            Iterator<String> nameItr = obj.keys();
            String sqlSetValue = "";
            Object[] params = new Object[length + 1];
            int index = 0;

            while (nameItr.hasNext()) {
                String name = nameItr.next();
                Object value = obj.opt(name);
                if (value.equals(null)) value = "";

                sqlSetValue += name + "=?,";
                params[index] = value;

                index++;
            }
            sqlSetValue = sqlSetValue.substring(0, sqlSetValue.length() - 1);

            // userId = ?
            params[length] = userId;

            db.execSQL("UPDATE " + USER_TABLE + " SET " + sqlSetValue + " WHERE userId = ?", params);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

}
