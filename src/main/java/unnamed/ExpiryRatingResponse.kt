/*
 * Holds the is_nti_garage and is_nti_mall parts of one response, both non-null.
 */
package unnamed

data class ExpiryRatingResponse(
        val is_nti_garage: Is_nti_garage,
        val is_nti_mall: Is_nti_mall
)
