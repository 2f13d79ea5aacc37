/*
 * Supplies one shared SQLiteOpenHelper for cams.db, and seeds it by copying a prebuilt file of
 * that name from the app's assets when no database file exists yet. getInstance sets the database
 * directory path, creates the instance on the application context and calls createDataBase once.
 * Later getReadableDatabase and getWritableDatabase calls on the returned helper open the copied
 * file. When the file already exists, opening it writably lets SQLiteOpenHelper compare the stored
 * version with DB_VERSION and run onUpgrade.
 */
package com.cyrofen.cams.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Database Provider
 */
public class DatabaseProvider extends SQLiteOpenHelper {

    private static String TAG = "DatabaseProvider";

    // Database Name
    private static String DB_NAME = "cams.db";
    /**
     * A file whose stored version is lower than this is brought up to it through onUpgrade the
     * next time the helper opens it.
     */
    private static int DB_VERSION = 1002;
    // Database path
    private static String DB_PATH;
    private static DatabaseProvider sInstance;

    private final Context myContext;

    /**
     * DB_PATH is set only on the first call, before the instance is built, and createDataBase,
     * checkDataBase and copyDataBase all depend on it.
     */
    public static DatabaseProvider getInstance(Context context) {
        if (sInstance == null) {
            // 取得資料庫儲存路徑
            DB_PATH = context.getFilesDir().getParentFile().getPath()+"/databases/";

            // Create New Instance
            sInstance = new DatabaseProvider(context.getApplicationContext());
            sInstance.createDataBase();
        }
        return sInstance;
    }

    public DatabaseProvider(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        int toVersion = oldVersion;
        // Steps one version at a time and runs each upgrade whose starting version falls in the
        // range. From 1001 to 1002 the loop runs once with toVersion 1001 and adds the two user
        // columns; a file at 1000 passes through 1000 doing nothing, then through 1001.
        while(toVersion < newVersion) {
            // Version update
            if (toVersion == 1001)
                upgradeToVersion1002(db);

            toVersion++;
        }

    }


    private void upgradeToVersion1002(SQLiteDatabase db) {

        db.execSQL(
                "ALTER TABLE users ADD COLUMN nickName TEXT");
        db.execSQL(
                "ALTER TABLE users ADD COLUMN realName TEXT");

    }

    /**
     * 開啟目前的DATABASE
     *
     * @return
     */
    private SQLiteDatabase openDataBase() {

        String myPath = DB_PATH + DB_NAME;
        return SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * 建立資料庫
     */
    public void createDataBase() {

        boolean dbExist = checkDataBase();
        if (dbExist) {
            // Opening writably is what makes SQLiteOpenHelper run onUpgrade on an older existing
            // file. The handle is closed right away because callers open their own.
            SQLiteDatabase newDB = getWritableDatabase();
            if(newDB!=null)
                newDB.close();
        }
        if (!dbExist) {
            // By calling this method an empty database will be created into
            // the default system path
            // of your application so we are gonna be able to overwrite that
            // database with our database.
            try {

                // With no file present, this makes the helper create an empty database at the
                // default path, with no tables because onCreate is empty. copyDataBase then
                // overwrites that file with the asset.
                SQLiteDatabase newDB = getReadableDatabase();
                if(newDB!=null)
                    newDB.close();
                copyDataBase();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                // An IOException from the copy is logged and rethrown as an unchecked Error, so
                // createDataBase never returns with the asset missing from disk.
                throw new Error("Error copyingdatabase");
            }
        }
    }

    /**
     * 確認是否存在資料庫
     *
     * @return
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            // Returns true only if the file exists and opens read-only. A file that fails to open
            // is logged and counts as absent, so createDataBase copies the asset over it.
            if (fileIsExists(myPath)) {
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY);
                int cversion = checkDB.getVersion();
                Log.d(TAG, "Database version:" + cversion);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
        }

        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * 搬移外部資料庫至內部程式環境
     *
     * @throws IOException
     */
    private void copyDataBase() throws IOException {
        // 實際取得assets下的原始資料庫檔案
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        // 指向目前資料庫路徑
        String outFileName = DB_PATH + DB_NAME;
        // 複製至目前內部資料庫路徑
        OutputStream myOutput = new FileOutputStream(outFileName);
        // 複製資料
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1 KB chunks until read returns 0 or -1 at the end of the asset.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // 關閉檔案
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * 檔案是否存在
     * @param strFile
     * @return
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            // Any exception while checking is logged and treated as the file being missing.
            if (!f.exists()) {
                Log.d(TAG,"数据库文件不存在");
                return false;
            }
        } catch (Exception e) {
            Log.d(TAG,"读取数据库文件是出错" + e.getMessage());
            return false;
        }
        return true;
    }

}
