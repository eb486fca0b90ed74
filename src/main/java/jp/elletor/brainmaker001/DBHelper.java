/*
 * Keeps a local SQLite file that is a copy of a database shipped in the app's assets, and runs raw
 * SQL against it. createEmptyDataBase should run before executeSQL: it copies the asset over the
 * file whenever the file is absent or its stored version differs from the configured one, then
 * writes the configured version into the copy. checkDataBaseExists is the gate for both creating
 * and querying, and it deletes a file whose version does not match, so raising the version passed
 * to the constructor forces a fresh copy. The version and both names are static, so every instance
 * shares the values set by the latest constructor.
 */
package jp.elletor.brainmaker001;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    // データベース情報
    private static int DATABASE_VERSION = 2;                       // データベースバージョン
    private static String DB_NAME_ASSET;          // asset上のDB
    private static String DATABASE_NAME;

    //Database保存ルート
    private final File mDatabasePath;

    private final Context mContext;

    // DBHelperを作成する
    //コンストラクタ
    DBHelper(Context context,int DBversion,String DBasset,String DBinsert) {
        super(context, DATABASE_NAME, null , DBversion);

        // These statics are overwritten by each new instance, so all instances use the version and
        // file names of the most recently built one.
        DATABASE_VERSION = DBversion;
        DB_NAME_ASSET = DBasset;
        DATABASE_NAME = DBinsert;

        mContext = context;

        // Absolute location of DBinsert in the app's databases directory; the existence check, the
        // first copy and every query use this path.
        mDatabasePath = context.getDatabasePath(DBinsert);
        Log.d(">>>",mDatabasePath +  ">>" );
    }

    //以下Create Upgrade今のところ何もなし
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No schema is created here; tables come only from the copied asset file.
        Log.d("debug", "onCreate(SQLiteDatabase db)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("debug", "onUpgrade(SQLiteDatabase db)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades get the same log-only handling, so the framework's default downgrade
        // exception is not raised.
        onUpgrade(db, oldVersion, newVersion);

    }

    /**
     * データベースファイルが存在しない場合はassetからコピーして作成し、
     * すでに存在する場合は何もしない
     */
    public void createEmptyDataBase() throws IOException{
        boolean dbExist = checkDataBaseExists();
        Log.d(">>>", "createEmptyDataBase start");

        if (dbExist) {
            //既にDatabaseが作成されている
            Log.d("データベース", "：既に作成済み");
        } else {
            //まだDatabaseが作成されていない為今から作成する
            Log.d("データベース", "：今から作成する");

            // Lets the helper create the databases directory and a file before the asset is copied
            // over it.
            this.getReadableDatabase();
            try {
                // Overwrites the file with the asset bytes, then reopens it to write
                // DATABASE_VERSION into its header. Without that step the next checkDataBaseExists
                // would see a version mismatch and delete the copy.
                copyDataBaseFromAsset();
                String myPath = mDatabasePath.getAbsolutePath();
                SQLiteDatabase checkDb = null;
                try {
                    // An open failure is swallowed, and the version is then left unset.
                    checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
                } catch (SQLiteException e) {

                }
            
                if (checkDb != null) {
                    checkDb.setVersion(DATABASE_VERSION);
                    Log.d("DATABASE_VERSION(新規設定)", "" + checkDb.getVersion());
                    checkDb.close();
                }
                
            } catch (IOException e1) {
                // Recovery path: drop whatever the first copy left, let the helper recreate the
                // file, and copy again after making the parent directories.
                deleteDataBase();
                this.getReadableDatabase();
                try {
                    // 保存先ディレクトリを作成してから再コピー
                    Log.d(">>>>","IOException");
                    copyDataBaseFromAsset2();

                    //バージョン設定
                    String myPath = mDatabasePath.getAbsolutePath();
                    SQLiteDatabase checkDb = null;
                    try {
                        checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
                    } catch (SQLiteException e) {
                    }
                    if (checkDb != null) {
                            checkDb.setVersion(DATABASE_VERSION);
                            Log.d("DATABASE_VERSION(新規設定)", "" + checkDb.getVersion());
                            checkDb.close();
                    }
                } catch (IOException e) {
                    // A second copy failure surfaces as an unchecked Error, not an IOException.
                    throw new Error("Error copying database");
                }
            }
        }
        Log.d(">>>", "createEmptyDataBase end");
    }

    /*
     * データベースがすでに作成済みかを調べる
     */
    private boolean checkDataBaseExists() {
        String myPath = mDatabasePath.getAbsolutePath();
        SQLiteDatabase checkDb = null;
        try {
            // Opening read-write fails with SQLiteException when the file is missing or cannot be
            // opened; checkDb then stays null and the method returns false.
            checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            //database does't exist yet.
        }

        if (checkDb != null) {
            int checkVERSION = 0;
            try{
                checkVERSION = checkDb.getVersion();
            }catch(Exception e){
                Log.d("DBgetversion","error");
            }
            // Example: DATABASE_VERSION is 2 and the file reports 1, so the file is closed and
            // deleted and false is returned, which makes createEmptyDataBase copy a fresh asset. A
            // getVersion failure leaves 0, which is handled the same way unless the configured
            // version is 0.
            if (checkVERSION == DATABASE_VERSION) {
                checkDb.close();
                return true;
            } else {
                // バージョン違いのファイルは閉じてから削除する
                checkDb.close();
                (new File(myPath)).delete();
                return false;
            }
        }else{
            return false;
        }

    }

    /*
     * DBのデータを全て削除する
     */
    public void deleteDataBase(){
        // checkDataBaseExists already deletes a file with the wrong version, so only a matching
        // file reaches the delete below; a file that cannot be opened is left in place.
        boolean dbExist = checkDataBaseExists();
        Log.d(">>>", "deleteDataBase start:" + dbExist);
        if (dbExist) {
            String myPath = mDatabasePath.getAbsolutePath();
            Log.d(">>>", "deleteDataBase start" + myPath);
            (new File(myPath)).delete();
            Log.d(">>>", "deleteDataBase end");
            return;
        }
    }

    /**
     * assetsからテンプレートのデータベースファイルをコピーする
     */
    private void copyDataBaseFromAsset()  throws IOException{
        Log.d(">>>", "copyDataBaseFromAsset start");

        InputStream myInput;
        //ファイル名
        myInput = mContext.getAssets().open(DB_NAME_ASSET);

        OutputStream myOutput = new FileOutputStream(mDatabasePath);
        // Copies in 1024-byte chunks until read reports the end of the stream; the streams are not
        // closed if a read or write throws.
        byte[] buffer = new byte[1024];
        int size;
        while ((size = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, size);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        Log.d(">>>", "copyDataBaseFromAsset end");
    }

    private void copyDataBaseFromAsset2()  throws IOException{
        Log.d(">>>", "copyDataBaseFromAsset2 start");

        // mkdirs creates the databases directory if it is absent; this is the same target as
        // mDatabasePath when DATABASE_NAME still equals this instance's DBinsert.
        File mdatabase2Path = mContext.getDatabasePath(DATABASE_NAME);
        new File(mdatabase2Path.getParent()).mkdirs();

        InputStream myInput;
        //ファイル名
        myInput = mContext.getAssets().open(DB_NAME_ASSET);

        OutputStream myOutput = new FileOutputStream(mdatabase2Path);
        byte[] buffer = new byte[1024];
        int size;
        while ((size = myInput.read(buffer)) >= 0) {
            myOutput.write(buffer, 0, size);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        Log.d(">>>", "copyDataBaseFromAsset2 end");
    }

    public ArrayList<String[]> executeSQL(String sql){

        ArrayList<String[]> rows = new ArrayList<>();

        // Returns an empty list when the file is missing or has another version, and in the
        // mismatch case this call also deletes the file.
        if(checkDataBaseExists()) {
            String myPath = mDatabasePath.getAbsolutePath();
            SQLiteDatabase myDB = null;
            try {
                // Any SQLiteException from the query or the reads is swallowed, and rows read
                // before it are still returned.
                myDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
                Cursor c = myDB.rawQuery(sql, null);
                c.moveToFirst();
                // Walks the cursor by its count; each row becomes an array of column strings, with
                // SQL NULL stored as an empty string.
                for(int i=0;i<c.getCount();i++){
                    String[] row = new String[c.getColumnCount()];
                    for(int ii=0;ii<c.getColumnCount();ii++){
                        if(c.getString(ii)!=null)row[ii] = c.getString(ii);
                        else row[ii] = "";
                    }
                    c.moveToNext();
                    rows.add(row.clone());
                }
                c.close();
            } catch (SQLiteException e) {
            }
            if (myDB != null) {
                myDB.close();
            }
        }
        return rows;
    }
}
