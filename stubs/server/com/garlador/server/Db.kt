// The replacement server's data: seed.json (catalogue) plus in-memory state, and the JSON helpers that shape answers to the app's models.
package com.garlador.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

val gson = Gson()

fun jsonOf(vararg kv: Pair<String, Any?>) = JsonObject().apply { kv.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }
operator fun JsonObject.set(k: String, v: Any?) = add(k, gson.toJsonTree(v))
fun JsonObject.s(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
fun JsonObject.i(k: String) = s(k).toDoubleOrNull()?.toInt() ?: 0
fun JsonObject.d(k: String) = s(k).toDoubleOrNull() ?: 0.0
fun JsonObject.b(k: String) = s(k) == "true"
fun JsonObject.objs(k: String): MutableList<JsonObject> = getAsJsonArray(k)?.map { it.asJsonObject }?.toMutableList() ?: ArrayList()
fun JsonObject.copy(vararg kv: Pair<String, Any?>) = deepCopy().apply { kv.forEach { (k, v) -> set(k, v) } }
fun <T> List<T>.page(offset: Int, size: Int = 10) = drop(offset).take(size)
fun List<JsonObject>.byId(id: String, key: String = "id") = firstOrNull { it.s(key) == id } ?: fail(404, "No $key $id")
fun msg(text: String, vararg kv: Pair<String, Any?>) = jsonOf("status" to 1, "message" to text, *kv)
fun now(pattern: String): String = SimpleDateFormat(pattern, Locale.ENGLISH).format(Date())
fun hash(password: String) = MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

/** Shapes [v] to the app's model [type]: every key the model declares (its @SerializedName, else the field name), "" / 0 / false / [] where absent. */
fun shape(type: Type, v: JsonElement?): JsonElement {
    val raw = ((type as? WildcardType)?.upperBounds?.get(0) ?: type).let { (it as? ParameterizedType)?.rawType ?: it } as Class<*>
    val p = v?.takeIf { it.isJsonPrimitive }?.asString
    return when {
        raw == String::class.java -> JsonPrimitive(p ?: "")
        raw == Boolean::class.javaPrimitiveType || raw == java.lang.Boolean::class.java -> JsonPrimitive(p == "true" || p == "1")
        raw == Double::class.javaPrimitiveType || raw == Float::class.javaPrimitiveType || raw == java.lang.Double::class.java || raw == java.lang.Float::class.java ->
            JsonPrimitive(p?.toDoubleOrNull() ?: 0.0)
        raw.isPrimitive || Number::class.java.isAssignableFrom(raw) ->
            JsonPrimitive((p?.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(0, RoundingMode.DOWN).toBigInteger())
        Collection::class.java.isAssignableFrom(raw) -> JsonArray().apply {
            val elem = (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java
            v?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { add(shape(elem, it)) }
        }
        raw == Any::class.java -> v ?: JsonPrimitive("")
        else -> JsonObject().apply {
            val src = v?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            generateSequence(raw) { it.superclass }.takeWhile { it != Any::class.java }.flatMap { it.declaredFields.asSequence() }
                .filter { !it.isSynthetic && it.modifiers and (Modifier.STATIC or Modifier.TRANSIENT) == 0 }
                .forEach { f -> (f.getAnnotation(SerializedName::class.java)?.value ?: f.name).let { add(it, shape(f.genericType, src[it])) } }
        }
    }
}

fun shape(cls: Class<*>, rows: List<JsonObject>) = JsonArray().apply { rows.forEach { add(shape(cls, it)) } }

class Session(val id: Int, val full: Boolean)

class Db(val img: String) {
    val seed: JsonObject = JsonParser.parseString(Db::class.java.getResource("seed.json")!!.readText().replace("{img}", img)).asJsonObject
    val customers = seed.objs("customers").onEach { it["password"] = hash(it.s("password")) }
    val sessions = ConcurrentHashMap<String, Session>()
    val otps = ConcurrentHashMap<String, String>()
    val verified = HashSet<String>()
    val socialPending = HashMap<String, JsonObject>()
    val uploads = ConcurrentHashMap<String, ByteArray>()
    val ads = seed.objs("ads")
    val addresses = ArrayList<JsonObject>()
    val vehicles = ArrayList<JsonObject>()
    val carts = HashMap<String, List<JsonObject>>()
    val intents = ArrayList<JsonObject>()
    val orders = ArrayList<JsonObject>()
    val payments = ArrayList<JsonObject>()
    val notifications = ArrayList<JsonObject>()
    val inquiries = ArrayList<JsonObject>()
    val appointments = ArrayList<JsonObject>()
    val topics = ArrayList<JsonObject>()
    val subscriptions = HashMap<String, Boolean>()
    val recent = HashMap<Int, MutableList<Int>>()
    private var next = 1000

    fun nextId() = ++next
    fun customer(id: Int) = customers.firstOrNull { it.i("id") == id }
    fun findCustomer(cc: Any, mobile: Any) = customers.firstOrNull { it.s("country_code") == "$cc" && it.s("mobile_no") == "$mobile" }
    fun list(key: String) = seed.objs(key)
    fun text(key: String) = jsonOf("description" to seed.getAsJsonObject("texts").s(key))

    fun login(c: JsonObject, full: Boolean = true) = UUID.randomUUID().toString().replace("-", "").also { sessions[it] = Session(c.i("id"), full) }

    /** Saves an uploaded file under a new name and returns its URL. */
    fun save(u: Upload, prefix: String): String {
        val name = "$prefix${nextId()}.${u.fileName.substringAfterLast('.', "png").lowercase()}"
        uploads[name] = u.bytes
        return "$img/$name"
    }

    fun notify(c: JsonObject, type: String, title: String, text: String, stuff: String) {
        notifications += jsonOf("id" to nextId(), "cust" to c.i("id"), "type" to type, "title" to title, "notification_msg" to text,
            "notification_stuff" to stuff, "created_at" to now("dd-MM-yyyy hh:mm a"), "c_app_date" to now("dd-MM-yyyy"),
            "year_month" to now("MMMM yyyy"), "read" to false)
    }

    /** Rows grouped by their year_month key, newest first: [{year_month, data:[…]}]. */
    fun byMonth(rows: List<JsonObject>) = rows.reversed().groupBy { it.s("year_month") }.map { (m, d) -> jsonOf("year_month" to m, "data" to d) }
}
