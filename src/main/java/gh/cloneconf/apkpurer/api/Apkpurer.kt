package gh.cloneconf.apkpurer.api

import com.google.gson.Gson
import gh.cloneconf.apkpurer.model.App
import gh.cloneconf.apkpurer.model.Image
import gh.cloneconf.apkpurer.model.Page
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Reads the app-download site. Every call blocks, so callers run it on Dispatchers.IO; a failed
 * fetch throws.
 */
object Apkpurer {

    /** The site's base address; a test points it at the stand-in in stubs/. */
    var site = "https://apkpure.com"

    fun getDoc(url: String): Document = Jsoup.connect(url).get()

    fun getSuggestions(q: String): List<String> {
        // ignoreContentType lets Jsoup return the JSON reply; without it Jsoup refuses types that
        // aren't HTML or XML.
        val json = Jsoup.connect("$site/suggest").data("q", q).ignoreContentType(true).execute().body()
        return Gson().fromJson(json, Array<String>::class.java).toList()
    }

    fun search(q: String): List<App> =
        Jsoup.connect("$site/search").data("q", q).get().select(".app").map {
            // abs:src resolves the image path against the page URL, e.g. /img/logo.png becomes
            // $site/img/logo.png.
            App(it.attr("data-id"), it.select(".name").text(), it.select(".dev").text(),
                it.select("img").attr("abs:src"))
        }

    fun getApp(id: String): Page {
        val doc = getDoc("$site/app/$id")
        return Page(
            doc.select("a.shot").map { Image(it.select("img").attr("abs:src"), it.attr("abs:href")) },
            doc.select("#desc").html(),
            doc.select("#size").text(),
            doc.selectFirst("#download")?.attr("href")
        )
    }
}
