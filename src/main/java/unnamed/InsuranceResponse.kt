/*
 * Immutable value holder pairing a contact string and two further strings with an Insurance list.
 */
package unnamed

data class InsuranceResponse(
    val contact: String,
    val cs1: String,
    val cs2: String,
    val insurance: List<Insurance>
)
