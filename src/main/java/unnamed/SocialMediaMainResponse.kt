/*
 * Describes an account match by name and icon; socialMediaList is mutable and null until assigned.
 */
package unnamed

data class SocialMediaMainResponse(
    val accountMatchType: String,
    val accountName: String,
    val accountIcon: Int,
    var socialMediaList: SocialMediaList? = null
)
