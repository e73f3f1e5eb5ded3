/*
 * Pairs an id string with a url string, both non-null.
 */
package unnamed

data class Roadside(
    val id: String,
    val url: String
)
