/*
 * Drives the financial AI dialog end to end under Robolectric. Setup stores one school with one
 * student, two payments and one expense, and points FinancialAiApi at a freshly started
 * FinancialAiStandIn server so the dialog's requests go there. openDialogOnAnalysis launches the
 * app, waits for the dashboard counts, then opens the dialog and waits for the first analysis: 40
 * 000 collected, 15 000 spent, balance 25 000. One test asks a suggested and a typed question and
 * checks the copied transcript and the share intent; the other stops the server to exercise the
 * error, regenerate and retry paths.
 */
package com.example

import android.os.Looper
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.example.data.models.Expense
import com.example.stubs.FinancialAiStandIn
import com.example.utils.FinancialAiApi
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FinancialAiDialogTest : AppTest() {
    /**
     * A var because the retry test replaces it with a new server after stopping this one; stopAi
     * then stops whichever instance is current.
     */
    private var ai = FinancialAiStandIn().start()
    /**
     * Expected amounts are formatted with the French locale's grouping, and that text is what the
     * assertions search for in the dialog.
     */
    private val nf = NumberFormat.getInstance(Locale.FRANCE)
    private val school = "École Les Palmiers"
    /**
     * 25 000 is the 40 000 collected from the two payments minus the 15 000 expense saved in
     * setup.
     */
    private val solde = "Solde : ${nf.format(25_000L)}"

    @Before
    fun schoolWithPaymentsAndExpenses() {
        FinancialAiApi.baseUrl = ai.baseUrl
        val id = saveAccount(account("ecole@exemple.org", displayName = school))
        val student = saveStudent(id, "Awa", "Diallo", "CM2", "st-awa")
        savePayment(id, student, 30_000L, "pay-1")
        savePayment(id, student, 10_000L, "pay-2")
        runBlocking {
            repository.insertExpense(Expense(schoolId = id, amount = 15_000L, reason = "Fournitures - cahiers", section = "LE PRIMAIRE",
                remoteId = "exp-1", schoolYear = "2026-2027"))
        }
    }

    @After
    fun stopAi() = ai.stop()

    /**
     * Polls for up to 10 s for a node whose text contains every part. The matchers are joined with
     * and, so all parts must sit on one node, not just anywhere on screen. Idling the main looper
     * on each round lets posted work run before the check.
     */
    private fun waitFor(vararg parts: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(parts.map { hasText(it, substring = true) }.reduce(SemanticsMatcher::and)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openDialogOnAnalysis() {
        launch()
        waitFor("Bonjour, $school")
        // Waiting for the counts means the saved rows have loaded before the analysis is asked
        // for, so its totals can be checked against them.
        waitFor("1 élèves · 2 paiements · 1 dépenses")
        compose.onNodeWithText("Analyse IA").performClick()
        waitFor("Analyse financière de $school", "Total encaissé : ${nf.format(40_000L)}", "Total des dépenses : ${nf.format(15_000L)}", solde)
    }

    @Test
    fun dashboardOpensTheAnalysisThenSuggestedAndTypedQuestionsAreAnsweredCopiedAndShared() {
        openDialogOnAnalysis()
        val q1 = "Quel est mon solde actuel ?"
        compose.onNodeWithText(q1).performClick()
        waitFor("Pour « $q1 »", solde)
        val q2 = "Combien avons-nous dépensé en fournitures ?"
        // Targets only the editable field inside the dialog, then sends the IME action to submit
        // the question.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).apply { performTextInput(q2); performImeAction() }
        waitFor("Pour « $q2 »", "Fournitures (${nf.format(15_000L)}")

        compose.onNodeWithText(" Copier").performClick()
        assertEquals("Texte copié", ShadowToast.getTextOfLatestToast())
        // Reads back what the copy button put on the system clipboard, so it can be compared with
        // the shared text below.
        val copied = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        listOf("Analyse financière de $school", "Question : $q1", "Réponse : Pour « $q1 »", solde, "Question : $q2",
            "Réponse : Pour « $q2 »").forEach { assertTrue("$it in $copied", copied.contains(it)) }

        compose.onNodeWithText("Partager").performClick()
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The share intent's text must equal the clipboard copy exactly.
        assertEquals(copied, sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun withTheServiceDownQuestionAndRegenerateShowTheErrorAndRetryAsksAgain() {
        openDialogOnAnalysis()
        // The server is stopped only after the first analysis arrived, so only the later requests
        // fail.
        ai.stop()
        compose.onNodeWithText("Quel est le total des dépenses ?").performClick()
        waitFor("Impossible d'obtenir une réponse : Service IA injoignable")

        compose.onNodeWithContentDescription("Régénérer").performClick()
        waitFor("L'analyse n'a pas pu être générée")
        waitFor("Service IA injoignable")
        // A new server has its own base URL, which must be set again before retrying.
        ai = FinancialAiStandIn().start()
        FinancialAiApi.baseUrl = ai.baseUrl
        compose.onNodeWithText("Réessayer").performClick()
        waitFor("Analyse financière de $school", solde)
    }
}
