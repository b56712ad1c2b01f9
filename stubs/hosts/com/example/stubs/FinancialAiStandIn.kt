// Stands in for the Gemini AI service behind the financial AI dialog, for tests and the start command only.
// A small HTTP server on 127.0.0.1 (free port) speaking the JSON of com.example.utils.FinancialAiApi:
//   POST /ask {schoolName, financialContext, analysis, question} -> {answer}
// The answer is computed from what was sent: with no question, a summary of the context's figures; with a
// question, the context lines (with their figures) that the question's words name.
package com.example.stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.text.Normalizer

class FinancialAiStandIn {
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:" + checkNotNull(server) { "not started" }.address.port

    fun start(): FinancialAiStandIn {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/ask") { ex ->
                try {
                    val req = Json.parseToJsonElement(ex.requestBody.bufferedReader().readText()).jsonObject
                    fun field(k: String) = req[k]?.jsonPrimitive?.contentOrNull.orEmpty()
                    val answer = answer(field("schoolName"), field("financialContext"), field("question"))
                    val bytes = buildJsonObject { put("answer", answer) }.toString().toByteArray()
                    ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                    ex.sendResponseHeaders(200, bytes.size.toLong())
                    ex.responseBody.use { it.write(bytes) }
                } catch (e: Exception) {
                    ex.sendResponseHeaders(400, -1)
                } finally {
                    ex.close()
                }
            }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(school: String, context: String, question: String): String {
        val lines = context.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val figures = lines.filter { line -> line.any { it.isDigit() } }
        if (question.isBlank()) {
            if (figures.isEmpty()) return "Analyse de $school : aucun chiffre n'a été transmis."
            return "Analyse financière de $school (${figures.size} indicateurs) :\n" + figures.joinToString("\n") { "• $it" }
        }
        val words = fold(question).split(Regex("[^a-z0-9]+")).filter { it.length >= 4 && it !in stopWords }.map { it.removeSuffix("s") }
        val named = lines.filter { line -> val l = fold(line); words.any { l.contains(it) } }
        return if (named.isEmpty()) {
            "Pour « $question », aucun chiffre de $school ne correspond. Indicateurs disponibles : " +
                lines.joinToString { it.substringBefore(":").trim() } + "."
        } else {
            "Pour « $question », voici les chiffres de $school :\n" + named.joinToString("\n") { "• $it" }
        }
    }

    private fun fold(s: String) = Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")

    private val stopWords = setOf("quel", "quelle", "quels", "quelles", "comment", "combien", "pour", "dans", "avec", "sont", "notre",
        "votre", "nous", "vous", "cette", "mon", "mes", "est-ce", "faut", "peut", "actuel", "actuelle", "ecole")
}
