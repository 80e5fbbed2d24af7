/*
 * Shows the detail page for one app, whose JSON arrives in the "app" argument. download() runs on
 * an IO coroutine and fetches the app page through Apkpurer. Back on the main thread it fills the
 * description, the button's size text and both image adapters. It then fetches the download page
 * and reads its iframe link, which enables the button and opens the link with ACTION_VIEW. Both
 * adapters hold the same image list, so the thumbnail strip can open the full-screen pager at the
 * same position. The fetch job is cancelled in onPause and started again in onResume.
 */
package gh.cloneconf.apkpurer.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.gson.Gson
import com.jsibbold.zoomage.ZoomageView
import com.squareup.picasso.Picasso

import gh.cloneconf.apkpurer.MainActivity
import gh.cloneconf.apkpurer.R
import gh.cloneconf.apkpurer.api.Apkpurer
import gh.cloneconf.apkpurer.model.App
import gh.cloneconf.apkpurer.model.Image

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.nodes.Document

class AppFragment: Fragment(R.layout.fragment_app) {
    /**
     * Holds the running fetch. It is null until the first download() call and is replaced by each
     * later call.
     */
    var job: Job? = null
    /**
     * Casts the host activity to MainActivity, so the fragment can only be hosted by it.
     */
    val settings by lazy { (requireActivity() as MainActivity).settings }
    val app by lazy {
        // Parsed once, on first access. The "app" argument must be present, or !! throws.
        Gson().fromJson(requireArguments().getString("app")!!, App::class.java)
    }
    val adapter by lazy { ImagesAdapter() }
    /**
     * Created eagerly, unlike the lazy thumbnail adapter. Both inner adapters reach the fragment's
     * layoutInflater and requireView().
     */
    val viewPagerAdapter = ViewPagerAdapter()

    override fun onPause() {
        super.onPause()
        // Cancellation takes effect at the coroutine's suspension points, such as the withContext
        // switches to Main, so later UI updates are skipped.
        job?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // a fetch cut short by a pause runs again
        if (job?.isCancelled == true) download()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val act = requireContext() as MainActivity
        act.setTitle(app.name)
        act.back(true)
        act.settings(true)
        // Attached while still empty, and filled once the page has been fetched.
        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter = viewPagerAdapter
        requireView().findViewById<TextView>(R.id.titleTv).text = app.name
        download()
    }

    private fun download() {
        if (settings.liteMode) {
            // In lite mode the logo is hidden and the thumbnail strip gets no layout manager or
            // adapter, so no thumbnails are loaded.
            requireView().findViewById<ImageView>(R.id.logoIv).visibility = View.GONE
        } else {
            // translucent grey square shown until the logo has loaded
            val loadingBitmap = Bitmap.createBitmap(170, 170, Bitmap.Config.ARGB_8888)
            Canvas(loadingBitmap).drawColor(Color.argb(100, 221, 221,221))

            // Picasso shows the placeholder until the logo loads. A new placeholder bitmap is made
            // on each download() call.
            Picasso.get().load(app.logo).placeholder(BitmapDrawable(requireContext().resources, loadingBitmap))
                .into(requireView().findViewById<ImageView>(R.id.logoIv))

            requireView().findViewById<RecyclerView>(R.id.imagesRv).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.imagesRv).adapter = adapter
        }

        requireView().findViewById<TextView>(R.id.devTv).text = app.dev

        // lifecycleScope also cancels this job when the fragment's lifecycle is destroyed. The IO
        // dispatcher keeps the network calls off the main thread.
        job = lifecycleScope.launch(Dispatchers.IO) {
            val page = Apkpurer.getApp(app.id)
            withContext(Dispatchers.Main) {
                // The button becomes visible here but stays disabled until the download link is
                // found.
                requireView().findViewById<CircularProgressIndicator>(R.id.cProgress).visibility = View.GONE
                requireView().findViewById<MaterialButton>(R.id.downloadBtn).visibility = View.VISIBLE
                // The pager is filled even in lite mode, where the thumbnail strip that opens it
                // is never attached.
                // The adapters outlive the view, so a page shown again starts them empty.
                viewPagerAdapter.images.clear()
                viewPagerAdapter.images.addAll(page.images)
                viewPagerAdapter.notifyDataSetChanged()
                // The description arrives as HTML and is shown as styled text.
                requireView().findViewById<TextView>(R.id.descTv).text = Html.fromHtml(page.description)
                adapter.images.clear()
                adapter.images.addAll(page.images)
                adapter.notifyDataSetChanged()
                requireView().findViewById<MaterialButton>(R.id.downloadBtn).text = page.size
            }
            // The download button is enabled only after the download page has been fetched.
            // Without a link, on either page, it shows an error text instead of the size.
            if (page.download != null) {
                // page.download is a path that is appended to the site base. This second request
                // still runs on the IO dispatcher.
                val doc: Document = Apkpurer.getDoc("${Apkpurer.site}${page.download}")
                withContext(Dispatchers.Main) {
                    // the real file link sits in the download page's iframe
                    val url = doc.select("#iframe_download").attr("src")
                    // jsoup's attr returns an empty string when no element or no src matches. The
                    // button then stays disabled, so the listener below only fires for a non-empty
                    // url.
                    if (url.isEmpty()) requireView().findViewById<MaterialButton>(R.id.downloadBtn).text = "ERROR!"
                    else requireView().findViewById<MaterialButton>(R.id.downloadBtn).isEnabled = true
                    requireView().findViewById<MaterialButton>(R.id.downloadBtn).setOnClickListener {
                        startActivity(Intent(Intent.ACTION_VIEW).apply {
                            // ACTION_VIEW hands the link to whichever installed app handles it,
                            // such as a browser.
                            data = Uri.parse(url)
                        })
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    requireView().findViewById<MaterialButton>(R.id.downloadBtn).text = "ERROR!"
                }
            }
        }
    }

    /**
     * Thumbnail strip. Its list is replaced on each successful fetch.
     */
    inner class ImagesAdapter: RecyclerView.Adapter<ImagesAdapter.ViewHolder>() {
        val images = arrayListOf<Image>()

        inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_image, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Placeholder of 200 by 360 pixels, made anew for every bind.
            val loadingBitmap = Bitmap.createBitmap(200, 360, Bitmap.Config.ARGB_8888)
            Canvas(loadingBitmap).drawColor(Color.argb(100, 221, 221,221))

            Picasso.get().load(images[position].thumb).placeholder(BitmapDrawable(requireContext().resources, loadingBitmap)).into(holder.itemView.findViewById<ImageView>(R.id.imageIv))

            // opens the full-screen viewer at the tapped image
            holder.itemView.findViewById<ImageView>(R.id.imageIv).setOnClickListener {
                requireView().findViewById<RelativeLayout>(R.id.viewerRl).visibility = View.VISIBLE
                requireView().findViewById<ViewPager2>(R.id.viewPager2).visibility = View.VISIBLE
                // The strip position matches the pager position because both lists receive
                // page.images in the same order. Passing false jumps straight to the page without
                // scrolling.
                requireView().findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(position, false)
                (requireActivity() as MainActivity).setImageViewer(true)
            }
        }

        override fun getItemCount(): Int = images.size
    }

    /**
     * Full-screen, zoomable pages that load each image's original URL without a placeholder.
     */
    inner class ViewPagerAdapter: RecyclerView.Adapter<ViewPagerAdapter.ViewHolder>() {
        val images = arrayListOf<Image>()

        inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val image: ZoomageView = itemView.findViewById(R.id.zoomView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.item_zoom_image, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            Picasso.get().load(images[position].original).into(holder.image)
        }

        override fun getItemCount(): Int = images.size
    }
}
