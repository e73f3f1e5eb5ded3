/*
 * Groups a contact string and two more strings with a list of Roadside entries.
 */
package unnamed

data class RoadSideAssResponse(
    val contact: String,
    val cs1: String,
    val cs2: String,
    val roadside: List<Roadside>
)
