package gh.cloneconf.apkpurer

import stubs.Site

/** The site's stand-in (stubs/Site.java), started once on a free port. */
object StandIn {
    /**
     * Lazy, so one server serves every test, started on first use.
     */
    val url by lazy { "http://127.0.0.1:" + Site.start(0).address.port }
}
