/*
 * Shows a settings screen with the back action enabled and the settings action hidden. It binds
 * one switch to the activity's SettingsApi.liteMode: the switch starts from the stored value, and
 * each toggle writes back.
 */
package gh.cloneconf.apkpurer.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import gh.cloneconf.apkpurer.MainActivity
import gh.cloneconf.apkpurer.R
import gh.cloneconf.apkpurer.api.SettingsApi

class SettingsFragment : Fragment(R.layout.fragment_settings) {

    /**
     * Uses the SettingsApi instance owned by MainActivity instead of creating its own.
     */
    val settings: SettingsApi by lazy { (requireActivity() as MainActivity).settings }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MainActivity).let {
            it.setTitle(getString(R.string.settings))
            it.back(true)
            it.settings(false)
        }
        // The initial state is set before the listener is attached, so loading the stored value
        // does not write it back.
        requireView().findViewById<SwitchCompat>(R.id.liteSwitch).isChecked = settings.liteMode
        requireView().findViewById<SwitchCompat>(R.id.liteSwitch).setOnCheckedChangeListener { _, isChecked ->
            settings.liteMode = isChecked
        }
    }
}
