/*
 * Runs the app under Robolectric against the local server in StandIn. Each test points
 * Apkpurer.site there, starts MainActivity, drives the screens through their views, and checks
 * titles, list contents, status icons and the intents started. The screens fetch on the IO
 * dispatcher and post results back to the main thread. So every check that follows a fetch or a
 * navigation goes through waitFor, which keeps advancing the main looper until a condition holds.
 */
package gh.cloneconf.apkpurer

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import gh.cloneconf.apkpurer.api.Apkpurer
import gh.cloneconf.apkpurer.ui.AppFragment
import gh.cloneconf.apkpurer.ui.ResultsFragment
import gh.cloneconf.apkpurer.ui.SearchFragment
import gh.cloneconf.apkpurer.ui.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    lateinit var controller: ActivityController<MainActivity>
    lateinit var activity: MainActivity

    @Before
    fun start() {
        Apkpurer.site = StandIn.url
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    /**
     * The cast is unchecked, so a view of another type fails only where the caller uses it.
     * view<X?> lets a poll run before the view exists.
     */
    private fun <T : View?> view(id: Int): T = activity.findViewById<View>(id) as T

    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun upShown() = activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0

    /**
     * Finds the settings action by its visible text and keeps only a clickable view, which skips
     * the same word in the settings screen's title. Null means the menu item is absent.
     */
    private fun settingsAction() = ArrayList<View>().also {
        activity.window.decorView.findViewsWithText(it, "Settings", View.FIND_VIEWS_WITH_TEXT)
    }.firstOrNull { it.hasOnClickListeners() }

    /**
     * Drawables loaded from one resource share a constant state, so this tells which icon the
     * status view shows.
     */
    private fun statusIs(icon: Int) =
        view<ImageView>(R.id.statusIv).drawable.constantState == activity.getDrawable(icon)!!.constantState

    private fun type(text: String) = view<EditText>(R.id.searchEd).setText(text)

    /**
     * Opens the results, by default with the keyboard's search action, and returns the list once
     * its adapter is set.
     */
    private fun results(open: () -> Unit = { view<EditText>(R.id.searchEd).onEditorAction(EditorInfo.IME_ACTION_SEARCH) }): ListView {
        open()
        waitFor { view<ListView?>(R.id.resultsLv)?.adapter != null }
        return view(R.id.resultsLv)
    }

    private fun openApp(name: String) {
        type(name)
        results().performItemClick(null, 0, 0)
        pageLoaded()
    }

    private fun pageLoaded() = waitFor { view<View?>(R.id.downloadBtn)?.visibility == View.VISIBLE }

    private fun back() {
        activity.onBackPressed()
        // waitFor { true } runs the main looper once, so the back-stack pop is done before the
        // next check.
        waitFor { true }
    }

    private fun openSettings() {
        settingsAction()!!.performClick()
        waitFor { screen() is SettingsFragment }
    }

    /** Runs the main looper until the IO work that the screens started has come back. */
    private fun waitFor(done: () -> Boolean) {
        // Each of up to 250 rounds advances the looper clock by 20 ms, checks the condition, then
        // sleeps 20 ms of real time for the IO thread. About 5 s of real waiting passes before the
        // AssertionError.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun startsOnTheSearchScreen() {
        assertTrue(screen() is SearchFragment)
        assertTrue(activity.title == "Search" && !upShown() && settingsAction() != null)
    }

    @Test
    fun searchSuggestsThenListsResultsThatOpenAnApp() {
        type("notes")
        val suggestions = view<ListView>(R.id.suggestionsLv)
        // Typing alone fetches suggestions, and the check icon shows that some were found.
        waitFor { suggestions.count == 2 }
        assertEquals("Voice Notes", suggestions.getItemAtPosition(1))
        assertTrue(statusIs(R.drawable.ic_baseline_check_24))
        type("")
        // Clearing the field empties the suggestions without a wait and shows the face icon.
        assertTrue(statusIs(R.drawable.ic_baseline_tag_faces_24) && suggestions.count == 0)
        type("notes")
        assertEquals(2, results().count)
        back()
        assertTrue(screen() is SearchFragment)
        type("knight")
        waitFor { view<ListView>(R.id.suggestionsLv).count == 1 }
        // Tapping a suggestion opens the results for it, titled with the suggestion.
        val found = results { view<ListView>(R.id.suggestionsLv).performItemClick(null, 0, 0) }
        assertEquals("Knight Chess", activity.title)
        found.performItemClick(null, 0, 0)
        waitFor { screen() is AppFragment }
        assertEquals("Knight Chess", view<TextView>(R.id.titleTv).text)
    }

    @Test
    fun searchWithoutMatchSaysSo() {
        type("zzz")
        waitFor { statusIs(R.drawable.ic_baseline_not_interested_24) }
        assertEquals(0, results().count)
        assertEquals("No results", view<TextView>(R.id.msgTv).text)
    }

    @Test
    fun unreachableSiteSaysSo() {
        // No server is expected on port 1, so the suggestions show the offline icon and the
        // results show the unreachable message.
        Apkpurer.site = "http://127.0.0.1:1"
        type("notes")
        waitFor { statusIs(R.drawable.ic_baseline_wifi_off_24) }
        results()
        assertEquals(activity.getString(R.string.unreachable), view<TextView>(R.id.msgTv).text)
    }

    @Test
    fun appPagesShowTheirDetailsAndDownload() {
        for ((id, texts) in mapOf(
            "notes.paper" to listOf("Paper Notes", "Quiet Tools", "Write notes and keep them in folders.", "4.2 MB", 3),
            "chess.knight" to listOf("Knight Chess", "Board Room", "Play chess against the phone or a friend.", "18.7 MB", 4)
        )) {
            openApp(texts[0] as String)
            assertEquals(texts[0], activity.title)
            assertEquals(texts, listOf(R.id.titleTv, R.id.devTv, R.id.descTv, R.id.downloadBtn)
                .map { view<TextView>(it).text.toString().trim() } + view<RecyclerView>(R.id.imagesRv).adapter!!.itemCount)
            // The expected address is the file that the server's download page points to, not the
            // page's own /download/ link, so the click waits until the button is enabled.
            waitFor { view<View>(R.id.downloadBtn).isEnabled }
            view<View>(R.id.downloadBtn).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(Uri.parse("${StandIn.url}/files/$id.apk"), started.data)
            back()
            back()
        }
    }

    @Test
    fun backClosesTheViewerBeforeLeavingThePage() {
        openApp("Knight Chess")
        val tap = { view<RecyclerView>(R.id.imagesRv).let { waitFor { it.getChildAt(1) != null }; it.getChildAt(1).performClick() } }
        tap()
        assertEquals(1, view<ViewPager2>(R.id.viewPager2).currentItem)
        // leaving the page with the viewer open, then coming back, shows the page as it first was
        openSettings()
        back()
        pageLoaded()
        assertEquals(4, view<RecyclerView>(R.id.imagesRv).adapter!!.itemCount)
        assertEquals(View.GONE, view<View>(R.id.viewerRl).visibility)
        tap()
        assertEquals(View.VISIBLE, view<View>(R.id.viewerRl).visibility)
        // With the viewer open, the first Back only hides it; the next one leaves the page.
        back()
        assertEquals(View.GONE, view<View>(R.id.viewerRl).visibility)
        assertTrue(screen() is AppFragment)
        back()
        assertTrue(screen() is ResultsFragment)
    }

    @Test
    fun pageLeftWhileLoadingLoadsOnReturn() {
        type("Paper Notes")
        results().performItemClick(null, 0, 0)
        // Runs the pending navigation so AppFragment exists, then pauses and resumes it while its
        // fetch may still be running. The page must load anyway.
        activity.supportFragmentManager.executePendingTransactions()
        controller.pause().resume()
        pageLoaded()
    }

    @Test
    fun appWithoutDownloadLinkShowsError() {
        for (name in listOf("Voice Notes", "Cloud Weather")) {
            openApp(name)
            // Cloud Weather's page does carry a /download/ link, as ApkpurerTest checks, so the
            // error is not shown only for a missing link.
            waitFor { view<TextView>(R.id.downloadBtn).text == "ERROR!" }
            assertTrue(!view<View>(R.id.downloadBtn).isEnabled)
            back(); back()
        }
    }

    @Test
    fun liteModeIsSetInSettingsAndKept() {
        openSettings()
        assertTrue(activity.title == "Settings" && upShown() && settingsAction() == null)
        view<SwitchCompat>(R.id.liteSwitch).performClick()
        back()
        assertTrue(screen() is SearchFragment && settingsAction() != null)
        // A new MainActivity reads the same preferences, so the switch tapped above must have been
        // saved.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openSettings()
        assertTrue(view<SwitchCompat>(R.id.liteSwitch).isChecked)
    }

    @Test
    fun liteModeLeavesOutLogoAndScreenshots() {
        activity.settings.liteMode = true
        openApp("Paper Notes")
        assertEquals(View.GONE, view<View>(R.id.logoIv).visibility)
        assertNull(view<RecyclerView>(R.id.imagesRv).adapter)
    }
}
