// Stands in for the ChapChap Pay billing gateway (mobile-money payments), for tests and the start command only.
// A small HTTP server on 127.0.0.1 (free port) speaking the JSON of com.example.utils.ChapChapPayApi:
//   POST /payments {amount, title, order_id}  -> {payment_url, operation_id, order_id}
//   GET  /payments/{operationId}              -> {operation_id, order_id, status}
//   GET  /payments/order/{orderId}            -> the same, 404 for an unknown id
// Every payment stays "PENDING" until the test's own call markPaid(...).
package com.example.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class ChapChapGatewayStandIn {
    data class Payment(val orderId: String, val operationId: String, val amount: Double, val title: String, @Volatile var status: String = "PENDING")

    /** Every payment created so far, oldest first. */
    val payments = CopyOnWriteArrayList<Payment>()
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:" + checkNotNull(server) { "not started" }.address.port

    fun start(): ChapChapGatewayStandIn {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/payments") { ex -> try { handle(ex) } finally { ex.close() } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun markPaid(orderIdOrOperationId: String) {
        val id = orderIdOrOperationId
        checkNotNull(payments.find { it.orderId == id || it.operationId == id }) { "no payment $id" }.status = "SUCCESS"
    }

    private fun handle(ex: HttpExchange) {
        val rest = ex.requestURI.rawPath.removePrefix("/payments").trim('/').split('/').filter { it.isNotEmpty() }
            .map { URLDecoder.decode(it, "UTF-8") }
        when {
            ex.requestMethod == "POST" && rest.isEmpty() -> {
                val body = Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject
                val orderId = body["order_id"]?.jsonPrimitive?.contentOrNull ?: "ORD_${payments.size + 1}"
                val payment = Payment(orderId, "OP${100000 + payments.size}", body.getValue("amount").jsonPrimitive.double,
                    body["title"]?.jsonPrimitive?.contentOrNull ?: "")
                payments += payment
                reply(ex, 201, buildJsonObject {
                    put("payment_url", "$baseUrl/pay/${payment.operationId}")
                    put("operation_id", payment.operationId)
                    put("order_id", payment.orderId)
                }.toString())
            }
            ex.requestMethod == "GET" && rest.size == 1 -> status(ex, payments.find { it.operationId == rest[0] })
            ex.requestMethod == "GET" && rest.size == 2 && rest[0] == "order" -> status(ex, payments.find { it.orderId == rest[1] })
            else -> reply(ex, 404, """{"error":"not found"}""")
        }
    }

    private fun status(ex: HttpExchange, payment: Payment?) {
        if (payment == null) return reply(ex, 404, """{"error":"unknown payment"}""")
        reply(ex, 200, buildJsonObject {
            put("operation_id", payment.operationId)
            put("order_id", payment.orderId)
            put("status", payment.status)
        }.toString())
    }

    private fun reply(ex: HttpExchange, code: Int, json: String) {
        val bytes = json.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
