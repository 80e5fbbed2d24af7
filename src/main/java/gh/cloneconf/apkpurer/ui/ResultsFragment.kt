/*
 * Lists the search results for the query passed in its arguments. It sets the title, Up arrow and
 * settings action, then runs Apkpurer.search on the IO dispatcher and switches to Main to fill the
 * list. A failed fetch and an empty result both leave an empty list; they differ only in the
 * message text. Tapping a row opens AppFragment with that App as JSON. The fetch runs in job,
 * which onPause cancels.
 */
package gh.cloneconf.apkpurer.ui

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import gh.cloneconf.apkpurer.MainActivity
import gh.cloneconf.apkpurer.R
import gh.cloneconf.apkpurer.api.Apkpurer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResultsFragment : Fragment(R.layout.fragment_results) {
    /**
     * Cancelling does not stop a blocking Jsoup request, but withContext then throws on entry, so
     * a cancelled fetch never touches the views.
     */
    var job: Job? = null

    override fun onPause() {
        super.onPause()
        job?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // SearchFragment passes the query under "q".
        val q = requireArguments().getString("q")!!
        (requireActivity() as MainActivity).let {
            it.setTitle(q)
            it.back(true)
            it.settings(true)
        }
        // A failed fetch leaves apps null. Every view change is made on Main.
        job = lifecycleScope.launch(Dispatchers.IO) {
            val apps = try {
                Apkpurer.search(q)
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) {
                requireView().findViewById<View>(R.id.cProgress).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.msgTv).text = when {
                    apps == null -> getString(R.string.unreachable)
                    apps.isEmpty() -> getString(R.string.no_results)
                    else -> ""
                }
                val list = requireView().findViewById<ListView>(R.id.resultsLv)
                // orEmpty lets a failed fetch set an empty adapter as well. Adapter row i is
                // apps[i], which the click handler indexes.
                list.adapter = SimpleAdapter(requireContext(), apps.orEmpty().map { mapOf("name" to it.name, "dev" to it.dev) },
                    android.R.layout.simple_list_item_2, arrayOf("name", "dev"), intArrayOf(android.R.id.text1, android.R.id.text2))
                list.setOnItemClickListener { _, _, position, _ ->
                    // AppFragment reads the App back from this JSON.
                    (requireActivity() as MainActivity).goTo(AppFragment().apply {
                        arguments = Bundle().apply { putString("app", Gson().toJson(apps!![position])) }
                    })
                }
            }
        }
    }
}
