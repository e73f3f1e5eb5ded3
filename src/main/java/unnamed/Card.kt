package unnamed

/**
 * The saved card of a DataCartList entry; the card list shows its brand and last four digits.
 */
data class Card(
    val brand: String,
    val last4: String
)
