/*
 * Stores login accounts in an SQLite database with two tables. The user table holds each username
 * once, with a salted PBKDF2 hash of its password. The remember table holds the credentials of a
 * remembered login exactly as given. Registration hashes the password under a fresh random salt.
 * Checking a login reads the stored value back, splits off its salt and recomputes the hash so the
 * two strings can be compared. Every public method opens the database, does its work and closes
 * it, so calls never share an open handle. onUpgrade brings older schemas forward step by step
 * before any of these methods runs against them.
 */
package com.brileria.jsq

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class DatabaseHelper(context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {

    companion object {
        private const val DATABASE_NAME = "LoginDB"
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade with the installed version,
         * which runs each migration block whose threshold lies above that version.
         */
        private const val DATABASE_VERSION = 3

        // 表名和列名常量
        private const val TABLE_USER = "user"
        private const val COLUMN_ID = "id"
        private const val COLUMN_USERNAME = "username"
        private const val COLUMN_PASSWORD = "password"

        // 定义记住账号的表
        private const val TABLE_REMEMBER = "remember"
        private const val COLUMN_REMEMBER_ID = "id"
        private const val COLUMN_REMEMBER_USERNAME = "username"
        private const val COLUMN_REMEMBER_PASSWORD = "password"
    }

    /**
     * Runs only when no database file exists yet, so it builds the version 3 layout directly and
     * needs no hashing step.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // 创建用户表
        val createUserTable = """CREATE TABLE $TABLE_USER (
            $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,
            $COLUMN_USERNAME TEXT UNIQUE,
            $COLUMN_PASSWORD TEXT
        )"""
        db.execSQL(createUserTable)

        // 创建记住账号表
        val createRememberTable = """
            CREATE TABLE $TABLE_REMEMBER (
                $COLUMN_REMEMBER_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COLUMN_REMEMBER_USERNAME TEXT,
                $COLUMN_REMEMBER_PASSWORD TEXT
            )
        """
        db.execSQL(createRememberTable)
    }

    /**
     * Steps are cumulative. A database at version 1 runs the version 2 block and then the version
     * 3 block, while one at version 2 runs only the hashing block.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // 添加版本检查，确保只在必要时执行升级
        if (oldVersion < 2) {
            try {
                // 创建记住账号表
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS $TABLE_REMEMBER (
                        $COLUMN_REMEMBER_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                        $COLUMN_REMEMBER_USERNAME TEXT,
                        $COLUMN_REMEMBER_PASSWORD TEXT
                    )
                """)

                // 尝试从现有表迁移数据（如果有的话）
                val cursor = db.query(TABLE_USER, null, null, null, null, null, null)
                // Only the first user row is copied into remember. It is copied before the version
                // 3 block hashes user passwords, so that row keeps the value it had in user.
                if (cursor.moveToFirst()) {
                    try {
                        val username = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_USERNAME))
                        val password = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PASSWORD))

                        // 保存到记住账号表
                        val values = ContentValues()
                        values.put(COLUMN_REMEMBER_USERNAME, username)
                        values.put(COLUMN_REMEMBER_PASSWORD, password)
                        db.insert(TABLE_REMEMBER, null, values)
                    } catch (e: Exception) {
                        // 如果迁移失败，忽略错误继续
                    }
                }
                // The rebuild below copies rows with SELECT *, so it depends on the old user table
                // having exactly id, username and password in that order. INSERT OR IGNORE drops
                // any row whose username repeats one already copied.
                cursor.close()

                // 安全地重建用户表
                try {
                    // 创建临时表
                    db.execSQL("CREATE TABLE temp_user (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE, password TEXT)")

                    // 复制数据
                    db.execSQL("INSERT OR IGNORE INTO temp_user SELECT * FROM $TABLE_USER")

                    // 删除原表
                    db.execSQL("DROP TABLE $TABLE_USER")

                    // 重命名临时表
                    db.execSQL("ALTER TABLE temp_user RENAME TO $TABLE_USER")
                } catch (e: Exception) {
                    // 如果重建表失败，至少确保表结构正确
                    db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_USER ($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_USERNAME TEXT UNIQUE, $COLUMN_PASSWORD TEXT)")
                }
            } catch (e: Exception) {
                // 如果升级过程出错，重新创建表
                db.execSQL("DROP TABLE IF EXISTS $TABLE_USER")
                // Any failure above discards both tables with all their rows and recreates them
                // empty through onCreate, already at the version 3 layout.
                db.execSQL("DROP TABLE IF EXISTS $TABLE_REMEMBER")
                onCreate(db)
            }
        }
        // Rewrites each stored password as the "salt:hash" string that hashPassword produces, one
        // row at a time. Rows whose password is null are passed over by the continue below.
        if (oldVersion < 3) {
            // 旧版本的明文密码改存为加盐哈希
            val cursor = db.query(TABLE_USER, arrayOf(COLUMN_ID, COLUMN_PASSWORD), null, null, null, null, null)
            while (cursor.moveToNext()) {
                val password = cursor.getString(1) ?: continue
                val values = ContentValues()
                values.put(COLUMN_PASSWORD, hashPassword(password))
                // Each update targets a single row through its id, which is read back as text to
                // serve as the selection argument.
                db.update(TABLE_USER, values, "$COLUMN_ID = ?", arrayOf(cursor.getString(0)))
            }
            cursor.close()
        }
    }

    // 密码加盐哈希（PBKDF2），存为 "盐:哈希"
    private fun hashPassword(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
        // The default salt is evaluated on every call, so a call without a salt gets 16 new random
        // bytes, while checkUser passes the stored salt to reproduce a hash. PBKDF2 with 10000
        // iterations and a 256-bit key yields 32 bytes. The result is therefore 24 Base64
        // characters of salt, a colon and 44 characters of hash, 69 in all.
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10000, 256)).encoded
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    // 注册用户
    fun registerUser(username: String, password: String): Boolean {
        // 如果用户已存在，返回false
        if (isUserExists(username)) return false

        // isUserExists has already closed its handle, so this reopens one for the insert.
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_USERNAME, username)
        values.put(COLUMN_PASSWORD, hashPassword(password))
        // insert returns -1 on failure, for example when the UNIQUE constraint rejects a username.
        val result = db.insert(TABLE_USER, null, values)
        db.close()
        return result != -1L
    }

    // 检查用户是否存在
    fun isUserExists(username: String): Boolean {
        val db = readableDatabase
        val cursor = db.query(
            TABLE_USER,
            arrayOf(COLUMN_ID),
            "$COLUMN_USERNAME = ?",
            arrayOf(username),
            null, null, null
        )
        // Only the id column is fetched, since the row count alone answers the question.
        val exists = cursor.count > 0
        cursor.close()
        db.close()
        return exists
    }

    // 检查用户名密码是否正确
    fun checkUser(username: String, password: String): Boolean {
        val db = readableDatabase
        val cursor = db.query(
            TABLE_USER,
            arrayOf(COLUMN_PASSWORD),
            "$COLUMN_USERNAME = ?",
            arrayOf(username),
            null, null, null
        )
        // 用存储的盐重算输入密码的哈希再比对
        val stored = if (cursor.moveToFirst()) cursor.getString(0) else null
        // For an unknown username, stored is null and the short-circuit returns false without
        // hashing. Otherwise the salt before the colon is decoded and the input is hashed with it.
        // The result matches only if the whole "salt:hash" string comes out equal.
        val result = stored != null &&
            hashPassword(password, Base64.decode(stored.substringBefore(':'), Base64.NO_WRAP)) == stored
        cursor.close()
        db.close()
        return result
    }

    // 保存用户名和密码到"记住账号"表
    fun saveCredentials(username: String, password: String) {
        // Deleting every row first keeps the table at one row at most, and that row is the one
        // getCredentials reads.
        val db = writableDatabase
        // 删除之前保存的记录
        db.delete(TABLE_REMEMBER, null, null)
        // 插入新记录
        val values = ContentValues()
        values.put(COLUMN_REMEMBER_USERNAME, username)
        values.put(COLUMN_REMEMBER_PASSWORD, password)
        db.insert(TABLE_REMEMBER, null, values)
        db.close()
    }

    // 获取保存的用户名和密码
    fun getCredentials(): Pair<String, String>? {
        val db = readableDatabase
        try {
            val cursor = db.query(
                TABLE_REMEMBER,
                null, null, null, null, null, null
            )
            // An empty table yields null. Any exception while querying or reading columns also
            // yields null, after the database is closed.
            if (cursor.moveToFirst()) {
                val username =
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_REMEMBER_USERNAME))
                val password =
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_REMEMBER_PASSWORD))
                cursor.close()
                db.close()
                return Pair(username, password)
            }
            cursor.close()
            db.close()
            return null
        } catch (e: Exception) {
            db.close()
            return null
        }
    }

    // 清除"记住账号"表中的数据
    fun clearCredentials() {
        // Removes every remembered row, so getCredentials returns null until saveCredentials runs
        // again.
        val db = writableDatabase
        db.delete(TABLE_REMEMBER, null, null)
        db.close()
    }
}
