/*
 * A screenshot: its thumbnail address and the address its link leads to.
 */
package gh.cloneconf.apkpurer.model

data class Image(val thumb: String, val original: String)
