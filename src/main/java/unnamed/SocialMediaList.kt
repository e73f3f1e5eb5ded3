/*
 * Holds one social account record: string ids, tokens and username, plus integer type and status
 * codes.
 */
package unnamed

data class SocialMediaList(
    val created_at: String,
    val cust_id: Int,
    val email: String,
    val id: Int,
    val mobile_type: Int,
    val notification_token: String,
    val open_id: String,
    val profile_image: String,
    val social_type: Int,
    val status: Int,
    val username: String
)
