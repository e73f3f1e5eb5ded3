/*
 * Holds one variant's stock counts, sale price, image lists and nested attribute records as an
 * immutable data class with value-based equality.
 */
package unnamed

data class VarientsData(
    val code: String,
    val expiry_date: String,
    val flg: Boolean,
    val image: List<String>,
    val product_id: Int,
    val quantity: Int,
    val remain_qty: Int,
    val sale_price: Double,
    val thumb_image: List<String>,
    val total_qty_in_wallet: Int,
    val varient_attribute: List<VarientAttributeData>,
    val varient_id: Int
)
