/*
 * Holds one insurance entry as an id string and a url string.
 */
package unnamed

data class Insurance(
    val id: String,
    val url: String
)
