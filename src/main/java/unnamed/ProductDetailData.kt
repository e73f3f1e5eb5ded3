/*
 * Groups a code, name and Int product_id with a list of VarientsData entries.
 */
package unnamed

data class ProductDetailData(
    val code: String,
    val name: String,
    val product_id: Int,
    val varients: List<VarientsData>
)
