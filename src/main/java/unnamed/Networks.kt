/*
 * Pairs a list of available strings with one preferred string; neither may be null.
 */
package unnamed

data class Networks(
    val available: List<String>,
    val preferred: String
)
