package com.brileria.jsq

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        assertFalse(helper.registerUser("alice", "other"))
        assertTrue(helper.checkUser("alice", "pw1"))
        assertFalse(helper.checkUser("alice", "other"))

        helper.saveCredentials("alice", "pw1")
        helper.saveCredentials("bob", "pw2")
        assertEquals("bob" to "pw2", helper.getCredentials())
        helper.clearCredentials()
        assertNull(helper.getCredentials())
    }
}
