/*
 * Hosts the app's screens as fragments in R.id.container. The search screen is placed once, on a
 * fresh start, and goTo swaps in each later screen on the back stack. Fragments call back,
 * settings and setImageViewer to set the Up arrow, the settings action and whether Back first
 * closes the image viewer. The options menu is rebuilt from settingsShown. Back hides the viewer's
 * two views when the flag is set, and otherwise pops the stack.
 */
package gh.cloneconf.apkpurer

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import gh.cloneconf.apkpurer.api.SettingsApi
import gh.cloneconf.apkpurer.ui.SearchFragment
import gh.cloneconf.apkpurer.ui.SettingsFragment

class MainActivity : AppCompatActivity() {

    val settings by lazy { SettingsApi(this) }

    private var settingsShown = false

    /** True while AppFragment's viewer is open: Back closes it first. */
    private var imageViewer = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The search screen is the first one and stays off the back stack, so Back from it leaves.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, SearchFragment()).commit()
        }
    }

    fun goTo(fragment: Fragment) {
        // The viewer's views go with the page that is left.
        setImageViewer(false)
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
            .addToBackStack(null).commit()
    }

    fun back(show: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(show)
    }

    fun settings(show: Boolean) {
        settingsShown = show
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the settings item appears
        // or goes away at once.
        invalidateOptionsMenu()
    }

    fun setImageViewer(open: Boolean) {
        imageViewer = open
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (settingsShown) {
            menu.add(R.string.settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up is routed through onBackPressed, so it also closes an open viewer first. The menu
        // holds at most the settings item, so any other item opens the settings screen.
        if (item.itemId == android.R.id.home) onBackPressed() else goTo(SettingsFragment())
        return true
    }

    override fun onBackPressed() {
        if (imageViewer) {
            findViewById<View>(R.id.viewerRl).visibility = View.GONE
            findViewById<View>(R.id.viewPager2).visibility = View.GONE
            setImageViewer(false)
        } else {
            super.onBackPressed()
        }
    }
}
