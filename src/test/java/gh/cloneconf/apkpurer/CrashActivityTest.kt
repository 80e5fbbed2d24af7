/*
 * Drives the crash path under Robolectric. An uncaught exception in a background thread makes the
 * handler set in ApkpurerApplication start CrashActivity. Each test then builds that activity from
 * the captured intent and presses its buttons or reads its text.
 */
package gh.cloneconf.apkpurer

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashActivityTest {

    lateinit var crash: CrashActivity

    /** An exception that nothing catches, in the app started from MainActivity, opens the crash screen. */
    @Before
    fun crash() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // join waits until the handler has run, so the start request is recorded before it is
        // read.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val intent = shadowOf(main.application).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        crash = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheTrace() {
        val text = crash.findViewById<TextView>(R.id.msgTv).text
        assertTrue(text.startsWith("java.lang.IllegalStateException: boom") && "at gh.cloneconf" in text)
    }

    @Test
    fun sendSharesTheText() {
        crash.findViewById<TextView>(R.id.sendBtn).performClick()
        // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT, so the test unwraps it
        // before checking it.
        val send = shadowOf(crash).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", crash.message),
            listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun restartStartsTheAppAfresh() {
        crash.findViewById<TextView>(R.id.restartBtn).performClick()
        val restart = shadowOf(crash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The flags must match exactly, so any extra flag added in ClickListener fails this test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertTrue(crash.isFinishing)
    }

    @Test
    fun intentWithoutMessageIsRefused() {
        // The test expects setup to fail with NullPointerException when the intent carries no msg
        // extra.
        assertThrows(NullPointerException::class.java) { Robolectric.buildActivity(CrashActivity::class.java).setup() }
    }
}
