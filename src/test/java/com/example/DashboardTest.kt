/*
 * Exercises the school dashboard through the running MainActivity. It covers overview totals and
 * filters, class fee editing, the payment deletion request passed between founder and financier
 * sessions, expenses and subjects, WhatsApp reminders and the logo picker. Each test seeds Room
 * through the repository, launches, acts on the Compose UI, then checks on-screen text,
 * SchoolViewModel state or Room rows, and Firestore documents under schools/{email}. Room writes,
 * cloud calls and toasts finish on other threads or as posted main-looper work. Checks therefore
 * go through the polling helper until, which idles the main looper on every pass.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.util.Base64
import androidx.compose.ui.test.*
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.data.models.Expense
import com.example.data.models.ClassFee
import com.example.ui.SchoolViewModel
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.NumberFormat
import java.util.Locale

class DashboardTest : AppTest() {
    private val email = "ecole@exemple.org"
    private fun fr(v: Long) = NumberFormat.getInstance(Locale.FRANCE).format(v)
    private fun vm(s: ActivityScenario<MainActivity>): SchoolViewModel {
        var vm: SchoolViewModel? = null
        // onActivity runs the block on the main thread before returning, so vm is set by the time
        // it is read. The provider hands back the activity's own instance.
        s.onActivity { vm = ViewModelProvider(it)[SchoolViewModel::class.java] }
        return vm!!
    }
    /**
     * hasClickAction picks the tab itself rather than other nodes with the same text; scrolling
     * first makes an off-screen tab clickable.
     */
    private fun tab(t: String) = compose.onNode(hasText(t) and hasClickAction()).performScrollTo().performClick()
    private fun click(t: String) { waitForText(t); compose.onNodeWithText(t).performClick() }
    /** Waits, running the main looper's posted work too (compose.waitUntil alone leaves it queued here). */
    private fun until(what: String, c: () -> Boolean) {
        // The deadline is 10 s. Each pass runs the posted main-looper work, lets Compose settle
        // and sleeps 20 ms before checking again.
        val end = System.currentTimeMillis() + 10_000
        while (!c()) {
            if (System.currentTimeMillis() > end) throw AssertionError("not seen: $what")
            shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle(); Thread.sleep(20)
        }
    }
    private fun seen(t: String) = until(t) { compose.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(t: String) = until("no $t") { compose.onAllNodesWithText(t).fetchSemanticsNodes().isEmpty() }
    /**
     * ShadowToast only exposes the latest toast, so a toast already replaced by another before the
     * check passes is never seen.
     */
    private fun toast(t: String) = until("toast $t") { ShadowToast.getTextOfLatestToast() == t }
    /** Scrolls whichever lazy list holds a node matching [m] until it shows. */
    private fun reveal(m: SemanticsMatcher) {
        // Counts the lazy lists, meaning nodes that can scroll to an index, and tries each in
        // turn; any() stops at the first one that brings the match into view. The assertion fails
        // when no list holds it.
        val n = compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().size
        assertTrue((0 until n).any { runCatching { compose.onAllNodes(hasScrollToIndexAction())[it].performScrollToNode(m) }.isSuccess })
    }
    /**
     * Returns the account id and the id of the single CM2 student.
     */
    private fun school(): Pair<Int, Int> {
        val id = saveAccount(account(email, displayName = "École Les Palmiers"))
        return id to saveStudent(id, "Awa", "Diallo", "CM2", "st-awa")
    }

    @Test
    fun overviewShowsTotalsFeeRecoveryAndRecentPaymentsNarrowedByFilters() {
        val (id, awa) = school()
        // This nursery student belongs to the previous school year, so the section filter and the
        // year filter can each exclude one of the two students.
        val kofi = saveStudent(id, "Kofi", "Mensah", "PS", "st-kofi", section = "LA MATERNELLE", year = "2025-2026")
        savePayment(id, awa, 30_000L, "pay-1")
        savePayment(id, awa, 10_000L, "pay-2", cancelled = true)
        savePayment(id, kofi, 20_000L, "pay-3", reason = "Inscription")
        runBlocking { repository.insertExpense(Expense(schoolId = id, amount = 5_000L, reason = "Loyer", section = "LE PRIMAIRE", remoteId = "ex-1", schoolYear = "2026-2027")) }
        val s = launch()
        waitForText("Bonjour, École Les Palmiers")
        // The fee is set after launch through the live view model, and the summary is expected to
        // recompute from it.
        s.onActivity { ViewModelProvider(it)[SchoolViewModel::class.java].saveClassFee("CM2", 60_000L) }
        // Collected leaves the cancelled payment out; tuition recovery counts only tuition (30 000 of 60 000).
        waitForText(fr(50_000)); waitForText(fr(5_000)); waitForText(fr(45_000))
        // Collected is 30 000 + 20 000 = 50 000, with the cancelled 10 000 left out; minus the 5
        // 000 expense that gives a 45 000 balance.
        waitForText("Solde : ${fr(45_000)} GNF")
        compose.onNodeWithText("Recouvrement des frais").assertExists()
        waitForText("50 %")
        reveal(hasText("Payé (50 %)"))
        reveal(hasText("Paiements récents"))
        reveal(hasText("Mensah Kofi"))
        // Section filter: the nursery shows Kofi's payment only, and not the primary school's expense.
        reveal(hasText("LA MATERNELLE")); compose.onNodeWithText("LA MATERNELLE").performClick()
        // The nursery section has 20 000 collected and no expense, so its balance is 20 000 and 0
        // % is spent.
        seen("Solde : ${fr(20_000)} GNF"); seen("1 élèves · 1 paiements · 0 dépenses · 0 % dépensés"); gone("Diallo Awa")
        reveal(hasText("Toutes les sections")); compose.onNodeWithText("Toutes les sections").performClick()
        // Year filter: 2026-2027 leaves Kofi (2025-2026) out.
        compose.onNodeWithContentDescription("Année scolaire").performClick()
        click("2026-2027")
        // In 2026-2027, 30 000 collected minus 5 000 spent gives 25 000. The spent share is 5 000
        // / 30 000 = 16.7 %, expected as 16 %, so the percentage is truncated, not rounded.
        seen("Solde : ${fr(25_000)} GNF"); seen("1 élèves · 1 paiements · 1 dépenses · 16 % dépensés"); gone("Mensah Kofi")
        reveal(hasText("Diallo Awa"))
    }

    @Test
    fun classFeeEditRefusesABadAmountThenSavesAndUpdatesTheSummary() {
        val (id, awa) = school()
        savePayment(id, awa, 30_000L, "pay-1")
        val s = launch()
        waitForText("Bonjour, École Les Palmiers")
        tab("Frais")
        click("Modifier")
        waitForText("Frais de scolarité : CM2")
        // Non-numeric input must bring up a message and leave classFees empty.
        compose.onNodeWithText("Montant annuel").performTextInput("douze")
        click("Enregistrer")
        waitForText("Veuillez saisir un montant valide")
        assertTrue(vm(s).classFees.value.isEmpty())
        compose.onNodeWithText("Montant annuel").performTextClearance()
        compose.onNodeWithText("Montant annuel").performTextInput("75000")
        click("Enregistrer")
        toast("Frais enregistrés pour CM2")
        // The view model holds a single ClassFee for the grade, with the typed amount.
        assertEquals(listOf(ClassFee("CM2", 75_000L)), vm(s).classFees.value)
        waitForText("${fr(75_000)} GNF")
        tab("Accueil")
        // 30 000 of tuition against the new 75 000 fee is 40 %.
        waitForText("40 %")
        reveal(hasText("Payé (40 %)"))
    }

    @Test
    fun aFoundersDeletionBecomesARequestThatTheFinancierApprovesAndTheFinancierDeletesAfterConfirmation() {
        val (id, awa) = school()
        savePayment(id, awa, 30_000L, "pay-1")
        savePayment(id, awa, 12_000L, "pay-2", date = System.currentTimeMillis() - 86_400_000L)
        launch()
        waitForText("Bonjour, École Les Palmiers")
        tab("Paiements")
        seen("Paiements (2)")
        // The first delete button belongs to today's payment pay-1, the one removed later, so the
        // newer payment is listed first.
        compose.onAllNodesWithContentDescription("Supprimer le paiement")[0].performClick()
        seen("Demander la suppression ?")
        // In the founder's session the delete goes out as a request and the local row is not
        // removed.
        click("Envoyer la demande")
        toast("Demande de suppression envoyée")
        val requests = FirebaseFirestore.getInstance().collection("schools").document(email).collection("deletionRequests")
        // One request document is expected in Firestore while both local rows are still there, as
        // checked next.
        until("request document") { requests.get().result.documents.size == 1 }
        assertEquals(2, runBlocking { repository.getAllPaymentsDirect(id) }.size)
        // On the financier's device the same payments have other local ids.
        runBlocking { repository.getAllPaymentsDirect(id).forEach { repository.deletePaymentById(it.id); repository.insertPayment(it.copy(id = 0)) } }
        // The financier's session (restored from the last account) answers it, then deletes the other payment itself.
        closeActivity()
        // commit() writes synchronously, so the relaunched activity reads the new last_account
        // value.
        app.getSharedPreferences("school_prefs", 0).edit().putString("last_account", "fin_$email").commit()
        launch()
        waitForText("Bonjour, École Les Palmiers")
        tab("Paiements")
        seen("Demandes de suppression (1)")
        click("Approuver")
        // Local ids were regenerated, so the approval must find the payment by its remoteId. It
        // removes both the local row and the request document.
        until("request approved") { requests.get().result.documents.isEmpty() && runBlocking { repository.getAllPaymentsDirect(id) }.size == 1 }
        // The row left is the older payment, the one that was not requested.
        assertEquals("pay-2", runBlocking { repository.getAllPaymentsDirect(id) }.single().remoteId)
        seen("Paiements (1)")
        // The financier's own delete asks for confirmation and then removes the row directly, with
        // no request.
        compose.onNodeWithContentDescription("Supprimer le paiement").performClick()
        seen("Supprimer ce paiement ?")
        click("Supprimer")
        toast("Paiement supprimé")
        until("row deleted") { runBlocking { repository.getAllPaymentsDirect(id) }.isEmpty() }
        seen("Paiements (0)")
    }

    @Test
    fun expenseIsAddedLocallyAndInTheCloudAndDefaultSubjectsAreSeededEditedAndDeleted() {
        val (id, _) = school()
        val s = launch()
        waitForText("Bonjour, École Les Palmiers")
        tab("Dépenses")
        click("Ajouter une dépense")
        compose.onNodeWithText("Montant (GNF)").performTextInput("5000")
        click("Enregistrer")
        toast("Dépense ajoutée")
        // The total line shows the sum of expenses followed by their count.
        waitForText("Total : ${fr(5_000)} GNF (1)")
        val expense = runBlocking { repository.getAllExpenses(id).first() }.single()
        assertEquals(5_000L, expense.amount)
        // The cloud copy is keyed by the expense's remoteId under the school's email.
        val doc = FirebaseFirestore.getInstance().collection("schools").document(email).collection("expenses").document(expense.remoteId)
        until("state") { doc.get().result.exists() }
        assertEquals(5_000L, doc.get().result.getLong("amount"))

        // Picking the primary section filter is expected to set the section the subjects tab works
        // in.
        reveal(hasText("LE PRIMAIRE")); compose.onNodeWithText("LE PRIMAIRE").performClick()
        tab("Matières")
        waitForText("Section : LE PRIMAIRE")
        compose.onNodeWithText("Classe").performTextInput("CM2")
        click("Ajouter les matières par défaut")
        val subjects = { runBlocking { repository.getAllSubjects(id).first() } }
        toast("Matières ajoutées pour CM2")
        // The default subject set gives seven rows, all tagged with the typed grade and the
        // selected section.
        until("state") { subjects().size == 7 }
        assertTrue(subjects().all { it.grade == "CM2" && it.section == "LE PRIMAIRE" })
        compose.onNodeWithContentDescription("Modifier Français").performClick()
        waitForText("Modifier la matière")
        compose.onNodeWithText("Nom").performTextClearance()
        compose.onNodeWithText("Nom").performTextInput("Français écrit")
        click("Enregistrer")
        toast("Matière modifiée")
        waitForText("Français écrit")
        compose.onNodeWithContentDescription("Supprimer EPS").performClick()
        toast("Matière supprimée")
        // The edit renames one row in place and the delete removes one: 7 − 1 = 6 names, with the
        // renamed subject among them.
        until("state") { subjects().map { it.name }.let { it.size == 6 && "EPS" !in it && "Français écrit" in it } }
        gone("EPS")
    }

    @Test
    fun reminderTemplateOpensWhatsAppWithTheStudentsBalanceDue() {
        val (id, awa) = school()
        // A student in another grade, expected to be filtered out once CM2 is picked.
        saveStudent(id, "Kofi", "Mensah", "CE1", "st-kofi")
        savePayment(id, awa, 25_000L, "pay-1")
        savePayment(id, awa, 5_000L, "pay-2", cancelled = true)
        savePayment(id, awa, 10_000L, "pay-3", reason = "Inscription")
        val s = launch()
        waitForText("Bonjour, École Les Palmiers")
        vm(s).saveClassFee("CM2", 60_000L)
        tab("Communication")
        click("Rappel de paiement")
        toast("Modèle sélectionné")
        click("CM2")
        gone("Kofi Mensah")
        // A 60 000 fee minus 25 000 of tuition leaves 35 000; the cancelled 5 000 and the 10 000
        // "Inscription" payment do not count.
        waitForText("Reste à payer : ${fr(35_000)} GNF")
        click("WhatsApp")
        // WhatsApp is opened as ACTION_VIEW on an api.whatsapp.com URL. Its phone parameter is the
        // parent's number without the "+", and its text parameter carries the student, grade and
        // balance.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("api.whatsapp.com", intent.data!!.host)
        assertEquals("2250700000000", intent.data!!.getQueryParameter("phone"))
        val text = intent.data!!.getQueryParameter("text")!!
        assertTrue(text, text.contains("Awa Diallo (CM2)") && text.contains("${fr(35_000)} GNF"))
    }

    @Test
    fun pickedLogoIsStoredOnTheAccountAndShown() {
        school()
        val s = launch()
        waitForText("Bonjour, École Les Palmiers")
        compose.onNodeWithContentDescription("Ajouter un logo").performClick()
        // A 4×4 PNG is written to the cache and handed back as the picked image's file URI.
        val bytes = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val f = File(app.cacheDir, "logo.png").apply { writeBytes(bytes) }
        s.onActivity { a ->
            val request = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            assertEquals("image/*", request.intent.type)
            shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        }
        toast("Logo mis à jour")
        // The account must end up holding the Base64, without line breaks, of exactly the picked
        // file's bytes.
        val expected = Base64.encodeToString(bytes, Base64.NO_WRAP)
        until("state") { runBlocking { repository.getSchoolAccountByName(email) }?.logoBase64 == expected }
        until("state") { compose.onAllNodesWithContentDescription("Logo de l'école").fetchSemanticsNodes().isNotEmpty() }
    }
}
