/*
 * Holds an attribute and its value as strings, plus the integer ids attribute_value_id and
 * lnkvarientid.
 */
package unnamed

data class VarientAttributeData(
    val attribute: String,
    val attribute_value: String,
    val attribute_value_id: Int,
    val lnkvarientid: Int
)
