/*
 * Holds one customer record as immutable values. Apart from the nested Address, parts such as
 * metadata, shipping, sources and subscriptions are held as plain strings, not parsed objects.
 */
package unnamed

/**
 * As a data class, equality, hashCode and copy cover all 24 fields.
 */
data class Customer(
    val address: Address,
    val balance: Int,
    val created: Int,
    val currency: String,
    val default_source: String,
    val deleted: Boolean,
    val delinquent: Boolean,
    val description: String,
    val discount: String,
    val email: String,
    val id: String,
    val invoice_prefix: String,
    val invoice_settings: String,
    val livemode: Boolean,
    val metadata: String,
    val name: String,
    val next_invoice_sequence: Int,
    val phone: String,
    val preferred_locales: String,
    val shipping: String,
    val sources: String,
    val subscriptions: String,
    val tax_exempt: String,
    val tax_ids: String
)
