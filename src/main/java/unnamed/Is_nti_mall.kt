/*
 * Same six fields as Is_nti_garage, yet a distinct type, so instances never equal each other.
 */
package unnamed

data class Is_nti_mall(
    val convenience: Int,
    val selling_price: Int,
    val selling_time: Int,
    val validity: Int,
    val description: String,
    val title: String
)
