package gh.cloneconf.apkpurer

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.Site
import java.time.Duration

/** The site's stand-in (stubs/Site.java), started once on a free port. */
object StandIn {
    val url by lazy { "http://127.0.0.1:" + Site.start(0).address.port }
}

/** Runs the main looper until the IO work that the screens started has come back. */
fun waitFor(done: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}
