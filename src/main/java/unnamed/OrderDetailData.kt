/*
 * Twelve non-null fields; amount is a Double, while is_void and master_type are Ints and
 * posting_date stays a plain String.
 */
package unnamed

data class OrderDetailData(
    val amount: Double,
    val created_by: Int,
    val description: String,
    val id: Int,
    val img: String,
    val is_void: Int,
    val master_type: Int,
    val posting_date: String,
    val posting_name: String,
    val qty: Int,
    val title: String,
    val vehicle_info: String
)
