/*
 * Runs a search screen that suggests queries as the user types and opens results for the chosen
 * query. Each text change cancels the previous suggestion job and, unless the field is empty,
 * shows an hourglass and calls Apkpurer.getSuggestions on the IO dispatcher. It then switches to
 * the main thread to refill the list and set a status icon: a check for results, a not-interested
 * icon for none, or a wifi-off icon on any exception. The keyboard action or a tap on a suggestion
 * hands the query to ResultsFragment. The field is focused and the keyboard shown on resume, and
 * both are cleared and hidden on pause.
 */
package gh.cloneconf.apkpurer.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import gh.cloneconf.apkpurer.MainActivity
import gh.cloneconf.apkpurer.R
import gh.cloneconf.apkpurer.api.Apkpurer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchFragment : Fragment(R.layout.fragment_search), TextWatcher,
    TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    /**
     * The adapter is lazy because requireContext() fails before the fragment is attached; it backs
     * the suggestions ListView.
     */
    val adapter by lazy { ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1) }

    /**
     * Holds the in-flight suggestion fetch so the next text change can cancel it.
     */
    var job: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireContext() as MainActivity).let {
            it.setTitle("Search")
            it.back(false)
            it.settings(true)
        }
        requireView().findViewById<EditText>(R.id.searchEd).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.searchEd).setOnEditorActionListener(this)
        requireView().findViewById<ListView>(R.id.suggestionsLv).adapter = adapter
        requireView().findViewById<ListView>(R.id.suggestionsLv).onItemClickListener = this
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Cancels the fetch for the older text before anything else, so that the earlier request's
        // result does not replace the list for the current text.
        job?.cancel()
        // With empty text, no request is made; the idle icon returns and stale suggestions are
        // removed.
        if (requireView().findViewById<EditText>(R.id.searchEd).text.toString().isEmpty()) {
            requireView().findViewById<ImageView>(R.id.statusIv)
                .setImageResource(R.drawable.ic_baseline_tag_faces_24)
            adapter.clear()
            return
        }
        requireView().findViewById<ImageView>(R.id.statusIv)
            .setImageResource(R.drawable.ic_baseline_hourglass_bottom_24)
        job = lifecycleScope.launch(Dispatchers.IO) {
            try {
                val sug = Apkpurer.getSuggestions(
                    requireView().findViewById<EditText>(R.id.searchEd).text.toString()
                )
                // Adapter and ImageView changes must run on the main thread, so the IO coroutine
                // switches back to Main before touching them.
                withContext(Dispatchers.Main) {
                    // Clearing first means each successful fetch replaces the list rather than
                    // appending to it.
                    adapter.clear()
                    if (sug.isEmpty()) requireView().findViewById<ImageView>(R.id.statusIv)
                        .setImageResource(R.drawable.ic_baseline_not_interested_24)
                    else {
                        requireView().findViewById<ImageView>(R.id.statusIv)
                            .setImageResource(R.drawable.ic_baseline_check_24)
                        adapter.addAll(sug)
                    }
                }
            } catch (e: Exception) {
                // Any exception from the fetch only changes the icon, and the list keeps whatever
                // entries it had.
                withContext(Dispatchers.Main) {
                    requireView().findViewById<ImageView>(R.id.statusIv)
                        .setImageResource(R.drawable.ic_baseline_wifi_off_24)
                }
            }
        }
    }

    /**
     * Reacts to every editor action regardless of actionId, and returning true consumes the event.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        showResults(requireView().findViewById<EditText>(R.id.searchEd).text.toString())
        return true
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position comes from a row the adapter itself displayed, so getItem is expected to
        // return an item.
        showResults(adapter.getItem(position)!!)
    }

    /**
     * The query is passed to ResultsFragment as the "q" argument rather than through a
     * constructor.
     */
    fun showResults(q: String) {
        (requireActivity() as MainActivity).goTo(
            ResultsFragment().apply {
                arguments = Bundle().apply {
                    putString("q", q)
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // The soft keyboard is requested only when the field actually accepted focus.
        if (requireView().findViewById<EditText>(R.id.searchEd).requestFocus()) {
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(
                    requireView().findViewById(R.id.searchEd),
                    InputMethodManager.SHOW_IMPLICIT
                )
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the text fires onTextChanged with an empty string, which cancels any pending
        // fetch and resets the icon.
        requireView().findViewById<EditText>(R.id.searchEd).text.clear()
        adapter.clear()
        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.searchEd).windowToken, 0)
    }
}
