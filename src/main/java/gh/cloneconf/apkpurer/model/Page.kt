package gh.cloneconf.apkpurer.model

/**
 * An app's page on the site. download is the path of its download page, or null when it has none.
 */
data class Page(val images: List<Image>, val description: String, val size: String, val download: String?)
