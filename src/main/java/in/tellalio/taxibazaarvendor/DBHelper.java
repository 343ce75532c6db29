/*
 * Keeps a single-table SQLite store of vendor profile rows, opened through SQLiteOpenHelper at
 * schema version 1. onCreate builds the table, and onUpgrade drops and rebuilds it, so any version
 * bump discards every stored row. insertProfile writes the identity and bank columns, and
 * updatelogin later fills the token and a salted password hash. The update and delete methods
 * filter rows with a bound "phone = ?" argument, so every row holding that value is touched. Each
 * method opens the database itself and none closes it.
 */
package in.tellalio.taxibazaarvendor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DBHelper extends SQLiteOpenHelper
{

    public static final String DATABASE_NAME = "tellalio.db";
    public static final String TABLE_NAME = "profile";

    public static final String PROFILE_NAME = "name";
    public static final String PROFILE_PHONE = "phone";
    public static final String PROFILE_EMAIL = "email";
    public static final String PROFILE_REGISTERED = "registered";
    public static final String PROFILE_AADHAR = "aadhar";
    public static final String PROFILE_PAN = "pan";
    public static final String PROFILE_CATEGORY = "category";
    public static final String PROFILE_PASSWORD = "password";
    public static final String PROFILE_TOKEN = "token";
    public static final String PROFILE_BANKNAME = "bank_name";
    public static final String PROFILE_ACCOUNT = "account_no";
    public static final String PROFILE_IFSCCODE = "ifsc_code";
    public static final String PROFILE_BRANCHNAME = "branch_name";
    public static final String PROFILE_ACCOUNTHOLDER = "account_holder";
    public static final String PROFILE_DATE = "date_";


    private HashMap hp;

    public DBHelper(Context context) {
        // Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade on the next
        // open. The null factory means default cursors are used.
        super(context, DATABASE_NAME , null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key or unique constraint, so several rows may share one phone. date_
        // has no declared type, so SQLite gives it no affinity. Column names here must stay equal
        // to the PROFILE_ constants used as ContentValues keys.
        db.execSQL(
                "create table profile " +
                        "(name text,phone text,email text, registered text,aadhar text, pan text, category  text, password  text, token  text, bank_name text, account_no text, ifsc_code  text, branch_name  text, account_holder text, date_)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop-then-create means an upgrade keeps no profile data, only the empty schema.
        db.execSQL("DROP TABLE IF EXISTS profile");
        onCreate(db);
    }

    /**
     * Password and token are not written here, so a new row holds null in both until updatelogin
     * runs. true is returned whatever db.insert reports (row id, or -1 on failure).
     */
    public boolean insertProfile  (String date_, String name, String phone,String email, String registered,String aadhar, String pan, String category, String bank_name, String account_no, String ifsc_code, String branch_name, String account_holder)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(PROFILE_DATE, date_);
        contentValues.put(PROFILE_NAME, name);
        contentValues.put(PROFILE_PHONE, phone);
        contentValues.put(PROFILE_EMAIL, email);
        contentValues.put(PROFILE_REGISTERED, registered);
        contentValues.put(PROFILE_AADHAR, aadhar);
        contentValues.put(PROFILE_PAN, pan);
        contentValues.put(PROFILE_CATEGORY, category);
        contentValues.put(PROFILE_BANKNAME, bank_name);
        contentValues.put(PROFILE_ACCOUNT, account_no);
        contentValues.put(PROFILE_IFSCCODE, ifsc_code);
        contentValues.put(PROFILE_BRANCHNAME, branch_name);
        contentValues.put(PROFILE_ACCOUNTHOLDER, account_holder);
        db.insert("profile", null, contentValues);
        return true;
    }

    public Cursor getData(String phone)
    {
        // The returned cursor stays open; the caller owns it and must close it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (phone == null) {
            // a null phone never matches any row
            return db.rawQuery("select * from profile where 0", null);
        }
        // The phone is passed as a bound argument rather than spliced into the SQL text.
        return db.rawQuery( "select * from profile where phone=?", new String[] { phone } );
    }

    public int numberOfRows()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
    }

    /**
     * Rewrites every column except password and token on the rows whose phone equals the phone
     * argument. Because phone is both the new value and the match key, this cannot move a row to a
     * different phone.
     */
    public boolean updateProfile (String date_, String name, String phone,String email, String registered,String aadhar, String pan, String category, String bank_name, String account_no, String ifsc_code, String branch_name, String account_holder)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PROFILE_DATE, date_);
        contentValues.put(PROFILE_NAME, name);
        contentValues.put(PROFILE_PHONE, phone);
        contentValues.put(PROFILE_EMAIL, email);
        contentValues.put(PROFILE_REGISTERED, registered);
        contentValues.put(PROFILE_AADHAR, aadhar);
        contentValues.put(PROFILE_PAN, pan);
        contentValues.put(PROFILE_CATEGORY, category);
        contentValues.put(PROFILE_BANKNAME, bank_name);
        contentValues.put(PROFILE_ACCOUNT, account_no);
        contentValues.put(PROFILE_IFSCCODE, ifsc_code);
        contentValues.put(PROFILE_BRANCHNAME, branch_name);
        contentValues.put(PROFILE_ACCOUNTHOLDER, account_holder);
        db.update("profile", contentValues, "phone=? ", new String[] { phone } );
        return true;
    }

    /**
     * Only the five bank columns change.
     */
    public boolean updateAccount  (String name, String bank_name,String account_no, String ifsc_code, String branch_name,String account_holder)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PROFILE_BANKNAME, bank_name);
        contentValues.put(PROFILE_ACCOUNT, account_no);
        contentValues.put(PROFILE_IFSCCODE, ifsc_code);
        contentValues.put(PROFILE_BRANCHNAME, branch_name);
        contentValues.put(PROFILE_ACCOUNTHOLDER, account_holder);
        // The name argument is what gets bound to the phone column, so a caller must pass the
        // phone number as name for any row to match.
        db.update("profile", contentValues, "phone=? ", new String[] { name } );
        return true;
    }

    /**
     * Writing phone back with the same value it was matched on leaves it unchanged; only token and
     * the password hash are replaced.
     */
    public boolean updatelogin  (String phone,String token,String password)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PROFILE_PHONE, phone);
        contentValues.put(PROFILE_TOKEN, token);
        contentValues.put(PROFILE_PASSWORD, passwordHash(password));
        db.update("profile", contentValues, "phone=? ", new String[] { phone } );
        return true;
    }

    /** Salted PBKDF2 of the password ("salt:key", Base64), so the password itself is never stored. */
    private static String passwordHash(String password) {
        try {
            // A fresh 16-byte random salt per call means hashing the same password twice gives
            // different stored strings.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // 10000 iterations with a 256-bit output, giving 32 key bytes. A null password throws
            // NullPointerException from toCharArray.
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // NO_WRAP keeps the result on one line. The 16 salt bytes encode to 24 Base64
            // characters before the colon, and the 32 key bytes encode to 44 characters after it.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception (e.g. the algorithm being absent) as unchecked, so
            // callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    public Integer deleteProfile (String phone)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, 0 when no row has that phone.
        return db.delete("profile",
                "phone = ? ",
                new String[] { phone });
    }
}
