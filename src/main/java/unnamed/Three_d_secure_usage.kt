/*
 * Carries one boolean flag, supported, as its only field.
 */
package unnamed

data class Three_d_secure_usage(
    val supported: Boolean
)
