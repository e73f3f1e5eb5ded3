/*
 * Immutable pair of contact-number strings; equality and hashing compare both fields.
 */
package unnamed

data class WhatsAppSupport(
    val cs_whatsappno_1: String,
    val contact_no: String
)
