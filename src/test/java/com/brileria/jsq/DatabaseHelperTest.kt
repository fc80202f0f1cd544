/*
 * Tests DatabaseHelper's login store under Robolectric. It covers registering and checking users,
 * that a password is not stored as typed, and the single remembered credential pair. It also opens
 * a version-1 database file built by hand and checks that every old user still logs in.
 */
package com.brileria.jsq

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseHelperTest {
    @Test
    fun registerCheckAndRememberCredentials() {
        val helper = DatabaseHelper(ApplicationProvider.getApplicationContext())
        assertTrue(helper.registerUser("alice", "pw1"))
        // A second registration of the same username is refused.
        assertFalse(helper.registerUser("alice", "other"))
        assertTrue(helper.checkUser("alice", "pw1"))
        assertFalse(helper.checkUser("alice", "other"))
        helper.readableDatabase.rawQuery("SELECT password FROM user", null).use {
            it.moveToFirst()
            // The stored password must differ from the plain text that was registered.
            assertNotEquals("pw1", it.getString(0))
        }

        helper.saveCredentials("alice", "pw1")
        helper.saveCredentials("bob", "pw2")
        // Saving again replaces the earlier pair, so only the last one is returned.
        assertEquals("bob" to "pw2", helper.getCredentials())
        helper.clearCredentials()
        assertNull(helper.getCredentials())
    }

    @Test
    fun upgradeFromVersion1KeepsEveryUser() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Builds LoginDB before DatabaseHelper opens it, with the old schema, plain-text passwords
        // and user_version 1, so the helper finds an older version on open.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("LoginDB").apply { parentFile!!.mkdirs() }, null).apply {
            execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE, password TEXT)")
            execSQL("INSERT INTO user (username, password) VALUES ('alice', 'pw1'), ('bob', 'pw2')")
            version = 1
            close()
        }
        val helper = DatabaseHelper(context)
        // Plain-text passwords from version 1 must still match after opening, and a wrong password
        // must still fail.
        assertTrue(helper.checkUser("alice", "pw1"))
        assertTrue(helper.checkUser("bob", "pw2"))
        assertFalse(helper.checkUser("bob", "pw1"))
    }
}
