/*
 * Pairs one card with its billing details, owning customer id and type.
 */
package unnamed

data class DataCartList(
    val billing_details: Billing_details,
    val card: Card,
    val created: Int,
    val customer: String,
    val id: String,
    val livemode: Boolean,
    val type: String
)
