/*
 * Owns the servers database (otp.db, schema version 2) and the default shared preferences, exposed
 * through a static instance that other classes read. When the database is first created, it
 * migrates a single server kept in preferences and an encrypted temp file into a table row. After
 * a successful migration it removes the address and offset preferences and deletes the temp file.
 */
package app.syrotro;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.crash.IoUtils;

import java.io.File;
import java.io.FileInputStream;

public class ServerStore
{
    public static ServerStore    instance;

    public Context context;
    public SharedPreferences prefs;
    public ServerDbHelper        dbHelper;

    public static final String PREF_SERVER_ADDRESS = "PREF_SERVER_ADDRESS";
    private static final String PREF_TIME_DIFFER = "PREF_TIME_DIFFER";
    private static final String PREF_INTERVAL = "PREF_INTERVAL";

    public ServerStore(Context context)
    {
        super();
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The listener has an empty body, so preference changes trigger nothing here.
        SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
            {
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        this.dbHelper = new ServerDbHelper(this.context);
    }

    /**
     * Adds one server row. The key is encrypted with AesCipher when it is non-empty, and otherwise
     * stored as null. A failed encryption also stores null. A duplicate address breaks the
     * unique_address constraint, and insertOrThrow then throws, which is logged with no row added.
     */
    public void insertServer(SQLiteDatabase db, ServerAddress si)
    {
        try{
            byte[] data = null;
            ContentValues values = new ContentValues();
            values.put("address", si.url);
            byte[] keyBytes = si.keyBytes;
            if(keyBytes != null && keyBytes.length >= 1){
                try{
                    data = new AesCipher().encrypt(keyBytes);
                }catch(Exception e1){
                    e1.printStackTrace();
                }
            }
            values.put("data", data);
            values.put("time_differ", si.timeDiffer);
            values.put("dynamic_interval", si.interval);
            // No id is put, so SQLite assigns the row id.
            long insert_id = db.insertOrThrow("servers", null, values);
            if(-1 == insert_id){
                Log.e("ServerStore", "insertServer failed, unknown error!");
            }
        }catch(SQLiteConstraintException e){
            Log.e("ServerStore", "insertServer " + e.getMessage());
        } catch(Exception e){
            Log.e("ServerStore", "insertServer " + e.getMessage());
        }
    }

    /**
     * Non-static inner class, so onCreate can read the outer store's prefs and context.
     */
    public class ServerDbHelper extends SQLiteOpenHelper
    {
        public ServerDbHelper(Context context){
            super(context, "otp.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            // The unique constraint on address prevents the same server from being stored twice.
            db.execSQL("CREATE TABLE servers (id INTEGER PRIMARY KEY,address TEXT,data BLOB,time_differ INTEGER,dynamic_interval INTEGER,CONSTRAINT unique_address UNIQUE (address) )");
            String previousServer = prefs.getString(PREF_SERVER_ADDRESS, "");
            int previousTimeDiffer = prefs.getInt(PREF_TIME_DIFFER, 0);
            int previousInterval = prefs.getInt(PREF_INTERVAL, 30);
            File file = DynamicCodeClient.getTempFile(context);
            // 读取旧版本保存在临时文件中的数据
            byte[] previousData;
            FileInputStream stream = null;
            try {
                // Reads the file in 17-byte chunks, growing the array each time. For example, a
                // 40-byte file is read as 17, 17 and 6 bytes into one 40-byte array.
                byte[] buffer = new byte[17];
                stream = new FileInputStream(file);
                byte[] content = null;
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    int length = content == null ? 0 : content.length;
                    byte[] grown = new byte[length + read];
                    if (content != null) {
                        System.arraycopy(content, 0, grown, 0, length);
                    }
                    System.arraycopy(buffer, 0, grown, length, read);
                    content = grown;
                }
                // Any read or decryption error sets the key to null, which skips the migration
                // below.
                previousData = AesCipher.decrypt(content);
            } catch (Exception e) {
                Log.e("DynamicCode", "init " + e.getMessage());
                previousData = null;
            } finally {
                IoUtils.closeQuietly(stream);
            }
            // Migration runs only when both a saved address and a decrypted key exist.
            if(!TextUtils.isEmpty(previousServer) && null != previousData){
                // The id is -1 only in memory, because insertServer does not write it.
                ServerAddress address = new ServerAddress(-1, AddressFormat.normalize(previousServer));
                address.keyBytes = previousData;
                address.timeDiffer = previousTimeDiffer;
                address.interval = previousInterval;
                insertServer(db, address);

                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(PREF_SERVER_ADDRESS);
                editor.remove(PREF_TIME_DIFFER);
                editor.commit();
                File oldFile = DynamicCodeClient.getTempFile(context);
                if (oldFile != null){
                    oldFile.delete();
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
            // Version 1 databases lack dynamic_interval. Rows gain the column with 30 as the
            // default, while new databases get it from onCreate.
            if (oldVersion < 2){
                db.execSQL("ALTER TABLE servers ADD COLUMN dynamic_interval INTEGER DEFAULT 30 ");
            }
        }
    }
}
