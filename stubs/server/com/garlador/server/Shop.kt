// The replacement server's cart, addresses, shipping, coupons, payment intents, orders, payment history and wallet.
package com.garlador.server

import com.garlador.mall.model.cart.CartListData
import com.garlador.mall.model.couponcode.CouponCodeApplyModel
import com.garlador.mall.model.couponcode.CouponCodeListModel
import com.garlador.mall.model.customer.AddressData
import com.garlador.mall.model.customer.WalletResponse
import com.garlador.mall.model.order.OrderByIdResponse
import com.garlador.mall.model.order.OrderResponse
import com.garlador.mall.model.order.PlaceOrderResponse
import com.garlador.mall.model.payment.PaymentHistoryData
import com.garlador.mall.model.payment.PaymentIntentResponse
import com.garlador.mall.model.shipping_discount.ShippingDiscountResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import unnamed.StripeCartListResponse
import java.util.UUID

fun walletNo(c: JsonObject) = "W%08d".format(c.i("id"))

/** A cart or order line (type 1 service, 2 product variant, 3 package) priced from the catalogue. */
fun Db.item(type: Int, id: String, qty: Int): JsonObject {
    val (title, price, img, productId) = when (type) {
        1 -> list("services").byId(id).let { listOf(it.s("name"), it.d("price"), pic("s$id"), 0) }
        2 -> (variant(id) ?: fail(404, "No variant $id")).let { listOf("${it.getAsJsonObject("product").s("product_name")} ${it.s("name")}", it.d("sale_price"), pic("v$id"), it.getAsJsonObject("product").i("id")) }
        3 -> list("packages").byId(id).let { listOf(it.s("name"), it.d("price"), pic("k$id"), 0) }
        else -> fail(400, "Bad item type $type")
    }
    return jsonOf("type" to type, "lnkmappingid" to id, "qty" to qty, "title" to title, "price" to price, "img" to img, "product_id" to productId,
        "sub_total" to (price as Double) * qty)
}

/** The customer's cart once signed in, taking over the cart this device kept as a guest; else the device's. */
private fun Db.cartKey(r: Req) = r.userOrNull?.let { c -> "c${c.i("id")}".also { k ->
    (1..2).forEach { m -> carts.remove("d${r.h("Device-Id")}-$m")?.let { carts["$k-$m"] = carts["$k-$m"].orEmpty() + it } } } } ?: "d${r.s("imei").ifEmpty { r.h("Device-Id") }}"
private fun Db.saveCart(key: String, r: Req, vararg lists: String) = lists.forEachIndexed { i, k ->
    carts["$key-${2 - i}"] = r.arr(k).map { item(it.i("type"), it.s("lnkmappingid"), it.i("qty")) }
}

private fun Db.addresses(c: JsonObject) = addresses.filter { it.i("cust") == c.i("id") }
private fun Db.setAddress(c: JsonObject, a: JsonObject, r: Req): JsonElement {
    a["address"] = r.s("address"); a["country_code"] = r.s("countryCode"); a["mobileno"] = r.s("mobile"); a["pincode"] = r.s("postalCode")
    a["city_id"] = r.s("cityId"); a["district_id"] = r.s("districtId")
    if (r.b("isDefault") || addresses(c).none { it.b("is_default_delivery_address") && it !== a }) setDefault(c, a)
    return msg("Address saved", "id" to a.i("id"))
}
private fun Db.setDefault(c: JsonObject, a: JsonObject) = addresses(c).forEach { it["is_default_delivery_address"] = it === a; it["default_val"] = if (it === a) 1 else 0 }

private fun Db.intent(r: Req, method: String): JsonElement {
    r.user
    if (r.d("amount") <= 0) fail(400, "Amount must be positive")
    val id = "pi_local${nextId()}"
    // Unlike Stripe, which registers a PaymentIntent on its own servers, this stub only adds a
    // record to the in-memory intents list, with an id and client secret made up locally, so
    // Stripe is never called and no payment takes place.
    intents += jsonOf("id" to id, "client_secret" to "${id}_secret_${UUID.randomUUID().toString().take(12)}", "amount" to Math.round(r.d("amount") * 100),
        "currency" to seed.getAsJsonObject("currency").s("code").lowercase(), "payment_method" to method, "items" to r.arr("saveList"), "status" to "requires_confirmation")
    return shape(PaymentIntentResponse::class.java, jsonOf("key" to intents.last().s("client_secret"), "pk" to seed.getAsJsonObject("stripe").s("pk")))
}

private fun Db.orders(c: JsonObject) = orders.filter { it.i("order_by") == c.i("id") }

fun shopRoutes(db: Db): Map<String, (Req) -> JsonElement> = with(db) { mapOf(
    "postAddToCartWithLogin" to { r -> saveCart(cartKey(r.apply { user }), r, "cartList", "productCartList"); msg("Cart saved") },
    "postAddToCartWithoutLogin" to { r -> saveCart(cartKey(r), r, "cartList", "productCartList"); msg("Cart saved") },
    "getCartDetailList" to { r -> shape(CartListData::class.java, carts["${cartKey(r)}-${r.s("mode")}"].orEmpty().mapIndexed { i, it -> it.copy("id" to i + 1, "isSelect" to true) }) },
    "getShippingCharge" to { _ -> shape(ShippingDiscountResponse::class.java, seed["shipping"]) },
    "getAddressList" to { r -> shape(AddressData::class.java, addresses(r.user).map {
        it.copy("city" to place("cities", it.s("city_id"))?.s("city_name"), "district" to place("districts", it.s("district_id"))?.s("area_name"), "state" to "Hong Kong")
    }) },
    "postAddAddress" to { r -> r.user.let { c -> setAddress(c, jsonOf("id" to nextId(), "cust" to c.i("id")).also { addresses += it }, r) } },
    "putUpdateAddress" to { r -> r.user.let { c -> setAddress(c, addresses(c).byId(r.s("id")), r) } },
    "setDefaultAddress" to { r -> r.user.let { c -> setDefault(c, addresses(c).byId(r.s("id"))) }; msg("Default address set") },
    "deleteAddress" to { r ->
        val c = r.user
        addresses.remove(addresses(c).byId(r.s("id")))
        if (addresses(c).none { it.b("is_default_delivery_address") }) addresses(c).firstOrNull()?.let { setDefault(c, it) }
        msg("Address deleted")
    },
    "getCouponList" to { _ -> shape(CouponCodeListModel::class.java, list("coupons").filter { it.i("status") == 1 && now("yyyy-MM-dd") in it.s("start_date")..it.s("end_date") }) },
    "postCouponVerify" to { r ->
        r.user
        val cp = list("coupons").firstOrNull { it.s("coupon_code").equals(r.s("coupon_code"), true) } ?: fail(404, "No such coupon")
        if (cp.i("status") != 1 || now("yyyy-MM-dd") !in cp.s("start_date")..cp.s("end_date")) fail(400, "Coupon expired")
        if (r.d("cart_total") < cp.d("min_total")) fail(400, "Cart total below ${cp.s("min_total")}")
        val off = if (cp.i("discount_type") == 1) cp.d("discount_amount") else r.d("cart_total") * cp.d("discount_amount") / 100
        shape(CouponCodeApplyModel::class.java, jsonOf("coupon_id" to cp.i("id"), "disc_amnt" to cp.i("discount_amount"),
            "discount_amount" to minOf(off, r.d("cart_total")).toInt(), "discount_type" to cp.i("discount_type")))
    },
    "createPaymentIntent" to { r -> intent(r, r.s("paymentMethodId")) },
    "createPaymentIntentWithPSP" to { r -> intent(r, r.s("paymentMethodId")) },
    "createPaymentIntentWithPSPAliPay" to { r -> intent(r, r.s("alipay")) },
    "createPaymentIntentNew" to { r -> intent(r, r.s("stripeKey")) },
    "createEphemeralKey" to { r -> (System.currentTimeMillis() / 1000).let { t -> jsonOf("id" to "ephkey_local_${nextId()}", "object" to "ephemeral_key", "created" to t, "expires" to t + 3600,
        "livemode" to false, "secret" to "ek_test_local_${UUID.randomUUID()}", "associated_objects" to listOf(mapOf("id" to "cus_local_${r.user.i("id")}", "type" to "customer"))) } },
    "postPlaceOrder" to { r ->
        val c = r.user
        val lines = r.arr("orderList").map { item(it.i("type"), it.s("id"), it.i("qty")) }.ifEmpty { fail(400, "Empty order") }
        val stripe = r.s("stripeJson").let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() } ?: JsonObject()
        val card = stripe.getAsJsonObject("paymentMethod")?.getAsJsonObject("card") ?: JsonObject()
        val store = list("stores").firstOrNull { it.i("branch_id") == r.i("storeId") && r.i("storeId") > 0 }
        val id = nextId()
        val order = jsonOf("order_id" to id, "orderno" to "GM${now("yyMMdd")}$id", "order_at" to now("dd-MM-yyyy hh:mm a"), "app_date" to now("dd-MM-yyyy"),
            "year_month" to now("MMMM yyyy"), "order_by" to c.i("id"), "amount" to lines.sumOf { it.d("sub_total") },
            "address" to (store?.s("address") ?: addresses(c).firstOrNull { it.i("id") == r.i("addressId") }?.s("address").orEmpty()),
            "shipping_charge" to r.d("shippingCharge").toString(), "discount_amount" to r.d("discount").toString(), "coupon_code" to r.s("coupon_code"), "cart_total" to r.i("cart_total"),
            "is_store_pickup" to (store != null), "store_pickup_name" to store?.s("name"), "store_pickup_address" to store?.s("address"),
            "qr_code" to "GM${now("yyMMdd")}$id", "card_data" to card.s("last4"), "type" to card.s("brand").ifEmpty { "card" },
            "transaction_no" to stripe.s("id"), "paid" to stripe.s("status").equals("succeeded", true),
            "order_detail" to lines.mapIndexed { i, l -> l.copy("id" to i + 1, "amount" to l.d("sub_total"), "created_by" to c.i("id"), "posting_date" to now("dd-MM-yyyy"),
                "posting_name" to c.s("name"), "description" to l.s("title"), "master_type" to mapOf(1 to 1, 2 to 3, 3 to 2)[l.i("type")]) })
        orders += order
        if (order.b("paid")) payments += order.copy("amount" to order.d("amount") + r.d("shippingCharge") - r.d("discount"), "datetime" to order.s("order_at"), "mchntorderno" to order.s("orderno"))
        notify(c, "Orders", "Order ${order.s("orderno")}", "Your order ${order.s("orderno")} was placed.", jsonOf(*mapOf("service" to 1, "product" to 2, "package" to 3).map { (k, t) -> k to lines.filter { it.i("type") == t } }.toTypedArray()).toString())
        shape(PlaceOrderResponse::class.java, jsonOf("order_id" to "$id"))
    },
    "getOrderList" to { r -> shape(OrderResponse::class.java, byMonth(orders(r.user))) },
    "getOrderById" to { r -> orders(r.user).byId(r.s("id"), "order_id").let { shape(OrderByIdResponse::class.java, it.copy("order_info" to listOf(it))) } },
    "getPaymentHistoryList" to { r -> shape(PaymentHistoryData::class.java, payments.filter { it.i("order_by") == r.user.i("id") }.reversed()) },
    "getStripeCardList" to { r -> shape(PaymentHistoryData::class.java, payments.filter { it.i("order_by") == r.user.i("id") && it.s("card_data").isNotEmpty() }.reversed()) },
    "getStripeCartList" to { r -> shape(StripeCartListResponse::class.java, jsonOf("data" to r.user.objs("cards"))) },
    "getWallet" to { r ->
        val c = r.user
        val bought = orders(c).filter { it.b("paid") }.flatMap { o -> o.objs("order_detail").map { it.copy("expiry_date" to o.s("app_date").dropLast(4) + (o.s("app_date").takeLast(4).toInt() + 1)) } }
        fun of(type: Int) = bought.filter { it.i("type") == type }
        val base = { l: JsonObject -> l.copy("id" to l.i("lnkmappingid"), "name" to l.s("title"), "image" to listOf(l.s("img")), "thumb_image" to listOf(l.s("img")),
            "remain_qty" to l.i("qty"), "total_qty_in_wallet" to l.i("qty"), "total_pkg_qty" to l.i("qty"), "wallet_id" to c.i("id"), "wallet_detail_id" to l.i("id")) }
        shape(WalletResponse::class.java, jsonOf("wallet_id" to c.i("id"), "walletno" to walletNo(c), "wallet_amount" to c.d("wallet_amount"),
            "expiry_date" to bought.lastOrNull()?.s("expiry_date"),
            "service_detail" to of(1).map(base),
            "product_detail" to of(2).map { l -> base(l).copy("varients" to listOf(base(l).copy("varient_id" to l.i("lnkmappingid"), "quantity" to l.i("qty"), "sale_price" to l.d("price")))) },
            "package_detail" to of(3).map { l -> list("packages").byId(l.s("lnkmappingid")).let { k -> base(l).copy("pkg_id" to k.i("id"), "code" to k.s("code"), "price" to k.s("price"), "package_quantity" to l.i("qty"),
                "package_product_list" to k["products"].asJsonArray.map { p -> base(item(2, variants(list("products").byId(p.asString)).first().s("id"), l.i("qty"))) },
                "package_service_list" to k["services"].asJsonArray.map { s -> base(item(1, s.asString, l.i("qty"))) }) } }))
    },
) }
