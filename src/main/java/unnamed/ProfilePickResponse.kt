/*
 * Immutable triple of an Int id, a name and a profile_image string.
 */
package unnamed

data class ProfilePickResponse(
    val id: Int,
    val name: String,
    val profile_image: String
)
