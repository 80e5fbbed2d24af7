/*
 * One search result: the site's data-id, name, developer and logo address.
 */
package gh.cloneconf.apkpurer.model

data class App(val id: String, val name: String, val dev: String, val logo: String)
