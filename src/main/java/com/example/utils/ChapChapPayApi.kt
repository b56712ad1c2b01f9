package com.example.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Status of one payment at the gateway; success is false when the gateway gave no answer for it. */
data class ChapChapStatusResult(val success: Boolean, val isPaid: Boolean, val status: String?)

/**
 * Client for the ChapChap Pay gateway (Orange/MTN mobile money): creates hosted payments and reads their
 * status over HTTP and JSON. Statuses: "PENDING", "SUCCESS", "FAILED".
 */
object ChapChapPayApi {
    var baseUrl: String = System.getProperty("chapchap.baseUrl") ?: "http://localhost:8089"

    /** Creates a payment; null when the gateway refuses or cannot be reached. */
    suspend fun createPayment(amount: Double, title: String, orderId: String): ChapChapPaymentResult? {
        val body = buildJsonObject { put("amount", amount); put("title", title); put("order_id", orderId) }
        val json = request("POST", "/payments", body.toString()) ?: return null
        val url = json.text("payment_url") ?: return null
        return ChapChapPaymentResult(url, json.text("operation_id"), json.text("order_id") ?: orderId)
    }

    suspend fun checkStatus(operationId: String): ChapChapStatusResult = status("/payments/" + encode(operationId))

    suspend fun checkByIdentifier(identifier: String): ChapChapStatusResult = status("/payments/order/" + encode(identifier))

    /** Looks each id up as an order id, then as an operation id: "SUCCESS" if one is paid, "PENDING" if one waits, else "FAILED". */
    suspend fun checkMultipleIds(vararg ids: String): String {
        val results = ids.filter { it.isNotBlank() }.map { id -> checkByIdentifier(id).takeIf { it.success } ?: checkStatus(id) }
        return when {
            results.any { it.isPaid } -> "SUCCESS"
            results.any { it.success && it.status == "PENDING" } -> "PENDING"
            else -> "FAILED"
        }
    }

    private suspend fun status(path: String): ChapChapStatusResult {
        val status = request("GET", path, null)?.text("status")?.uppercase()
        return ChapChapStatusResult(status != null, status == "SUCCESS", status)
    }

    private fun encode(id: String) = URLEncoder.encode(id, "UTF-8")

    private fun JsonObject.text(key: String) = get(key)?.jsonPrimitive?.contentOrNull

    /** One JSON exchange on the IO dispatcher; null on a network error or a non-2xx answer. */
    private suspend fun request(method: String, path: String, body: String?): JsonObject? = withContext(Dispatchers.IO) {
        try {
            val conn = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = 10_000
                conn.readTimeout = 15_000
                conn.setRequestProperty("Accept", "application/json")
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    conn.outputStream.use { it.write(body.toByteArray()) }
                }
                if (conn.responseCode !in 200..299) null
                else Json.parseToJsonElement(conn.inputStream.bufferedReader().use { it.readText() }).jsonObject
            } finally {
                conn.disconnect()
            }
        } catch (e: java.io.IOException) {
            null
        } catch (e: IllegalArgumentException) {
            null // malformed JSON (SerializationException is one) or a non-object answer
        }
    }
}
