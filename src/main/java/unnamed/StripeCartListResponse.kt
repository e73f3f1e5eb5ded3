/*
 * Wraps a non-null list of DataCartList entries in a single data field.
 */
package unnamed

data class StripeCartListResponse(
    val data: List<DataCartList>
)
