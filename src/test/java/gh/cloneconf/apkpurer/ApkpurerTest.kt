/*
 * Runs Apkpurer's calls against the local server in StandIn, whose address becomes Apkpurer.site
 * before each test, and checks the parsed results against that server's catalog.
 */
package gh.cloneconf.apkpurer

import gh.cloneconf.apkpurer.api.Apkpurer
import org.jsoup.HttpStatusException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test

/** Apkpurer against the stand-in; MainActivityTest covers no match, no download link and no site. */
class ApkpurerTest {

    @Before
    fun pointAtStandIn() {
        Apkpurer.site = StandIn.url
    }

    @Test
    fun suggestionsAndResultsMatchTheCatalog() {
        assertEquals(listOf("Paper Notes", "Voice Notes"), Apkpurer.getSuggestions("notes"))
        // Matching ignores case, so the upper-case query still finds the one name that contains
        // it.
        assertEquals(listOf("Knight Chess"), Apkpurer.getSuggestions("CHESS"))
        val app = Apkpurer.search("paper").single()
        // abs:src resolves the relative logo path against the page address, so the expected value
        // carries StandIn.url.
        assertEquals(listOf("notes.paper", "Paper Notes", "Quiet Tools", "${StandIn.url}/img/logo.png?app=notes.paper"),
            listOf(app.id, app.name, app.dev, app.logo))
    }

    @Test
    fun pagesMatchTheCatalog() {
        val chess = Apkpurer.getApp("chess.knight")
        assertEquals(4, chess.images.size)
        assertEquals("${StandIn.url}/img/thumb.png?n=2", chess.images[1].thumb)
        assertEquals("${StandIn.url}/img/original.png?n=2", chess.images[1].original)
        assertEquals("<p>Play chess against the phone or a friend.</p>", chess.description)
        val weather = Apkpurer.getApp("weather.cloud")
        assertEquals(listOf(1, "6.5 MB", "/download/weather.cloud"), listOf(weather.images.size, weather.size, weather.download))
    }

    @Test
    fun unknownAppIsNotFound() {
        // Jsoup throws HttpStatusException for the 404 instead of returning a page, so getApp
        // fails for an unknown id.
        assertEquals(404, assertThrows(HttpStatusException::class.java) { Apkpurer.getApp("no.such") }.statusCode)
    }
}
