/*
 * Tests a student's detail screen: payment history and balance, receipt printing over Bluetooth or
 * the system print, and payment deletion by role. start saves one school and a student with three
 * payments a day apart, the newest one cancelled. It optionally sets the last logged-in account,
 * launches, and sets the class fee through SchoolViewModel; openAwa then reaches the detail from
 * the payments tab. Printer tests save or bond a printer and read what was written to the shared
 * RFCOMM socket, decoded as windows-1252.
 */
package com.example

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.example.ui.SchoolViewModel
import com.google.firebase.firestore.FirebaseFirestore
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class StudentDetailTest : AppTest() {
    private val email = "ecole@exemple.org"
    private val mac = "00:11:22:33:44:55"
    /**
     * Milliseconds in one day, used to space the payments so their order by date is known.
     */
    private val day = 24L * 3600 * 1000
    /**
     * Set by start and read by the deletion test to query the repository.
     */
    private var schoolId = 0

    /** Awa Diallo (CM2) paid 25 000 and 10 000; a later 5 000 was cancelled; CM2's fee is 100 000. Opens the app as [login]. */
    private fun start(login: String? = null) {
        schoolId = saveAccount(account(email, displayName = "École Les Palmiers"))
        val awa = saveStudent(schoolId, "Awa", "Diallo", "CM2", "st-awa")
        val now = System.currentTimeMillis()
        savePayment(schoolId, awa, 25_000L, "p1", date = now - 2 * day)
        savePayment(schoolId, awa, 10_000L, "p2", date = now - day)
        savePayment(schoolId, awa, 5_000L, "p3", date = now, cancelled = true)
        // commit writes synchronously, so the account is stored before launch reads it; the
        // financier test passes a login prefixed with fin_.
        login?.let { app.getSharedPreferences("school_prefs", Context.MODE_PRIVATE).edit().putString("last_account", it).commit() }
        val scenario = launch()
        waitForText("Paiements")
        // The fee is set only after the first screen shows, through the activity's own view model.
        scenario.onActivity { ViewModelProvider(it)[SchoolViewModel::class.java].saveClassFee("CM2", 100_000L) }
    }

    /** From the dashboard's payments tab, a payment row opens its student's detail. */
    private fun openAwa() {
        compose.onNodeWithText("Paiements").performClick()
        waitForText("Awa Diallo")
        // Several nodes may carry the name, one per payment row; the first one is tapped.
        compose.onAllNodesWithText("Awa Diallo")[0].performClick()
        // The count of 3 includes the cancelled payment.
        waitForText("Historique des paiements (3)")
    }

    private fun savePrinter() {
        // BLUETOOTH_CONNECT is granted so the print path may use the saved device.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // commit, not apply, so the printer is stored before the screen reads it.
        app.getSharedPreferences("printer_prefs", Context.MODE_PRIVATE).edit()
            .putString("printer_mac", mac).putString("printer_name", "Ticket 58").commit()
    }

    /** Robolectric hands out one shared RFCOMM socket: the one the app writes to. */
    private fun printerSocket() = app.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(mac)
        .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))

    /**
     * Idles the main looper on each round so toasts posted from background work get shown.
     */
    private fun waitForToast(text: String) = compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(); ShadowToast.showedToast(text) }

    @Test
    fun historyShowsTheBalanceAgainstTheClassFeeAndTheReceiptGoesToTheSavedPrinter() {
        savePrinter()
        start()
        openAwa()
        // Cancelled 5 000 does not count: 35 000 paid, 65 000 left of 100 000.
        waitForText("35 000 GNF")
        compose.onNodeWithText("Reste à payer").assertExists()
        compose.onNodeWithText("65 000 GNF").assertExists()
        listOf("25 000 GNF", "10 000 GNF", "5 000 GNF").forEach { compose.onNodeWithText(it).assertExists() }

        // The sink is taken before printing, and whatever the app writes to the socket's output
        // stream can be read from it afterwards.
        val sink = shadowOf(printerSocket()).outputStreamSink
        compose.onAllNodesWithText("Imprimer")[1].performClick() // newest first: the 10 000 payment
        waitForToast("Ticket imprimé avec succès !")
        // Reads every byte available at that moment, decoded with the single-byte code page so
        // accented letters compare as text.
        val ticket = String(ByteArray(sink.available()).also { sink.read(it) }, charset("windows-1252"))
        assertTrue(ticket, ticket.contains("Awa Diallo"))
        // One or more spaces may pad between the label and the amount.
        assertTrue(ticket, Regex("Montant: +10 000 GNF").containsMatchIn(ticket))
        assertTrue(ticket, ticket.contains("REÇU DE PAIEMENT"))
        assertTrue(ticket, ticket.contains("École Les\nPalmiers\n")) // the name breaks between words
    }

    @Test
    fun aPairedPrinterChosenOnTheCardPrintsTheTicketWithNoBalanceItCannotKnow() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // Only a bonded device is set up and no printer is saved, so the printer has to come from
        // the chooser on the card.
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice(mac).also { shadowOf(it).setName("Ticket 58") }))
        start()
        openAwa()
        compose.onNodeWithText("Choisir une imprimante").performClick()
        compose.onNodeWithText("Ticket 58").performClick()
        waitForText("Imprimante Bluetooth : Ticket 58")

        val sink = shadowOf(printerSocket()).outputStreamSink
        compose.onAllNodesWithText("Imprimer")[1].performClick() // the 10 000 payment: 65 000 left, not 100 000 - 10 000
        waitForToast("Ticket imprimé avec succès !")
        val ticket = String(ByteArray(sink.available()).also { sink.read(it) }, charset("windows-1252"))
        assertTrue(ticket, Regex("Montant: +10 000 GNF").containsMatchIn(ticket))
        // Printing from the chooser yields a ticket without a remaining-balance line.
        assertFalse(ticket, ticket.contains("Reste à payer"))
    }

    @Test
    fun withoutAPrinterTheReceiptGoesToTheSystemPrintAndAFailingPrinterFallsBackToIt() {
        start()
        openAwa()
        compose.onAllNodesWithText("Imprimer")[1].performClick()
        // With no saved printer the system print is used, and under Robolectric it reports that it
        // is unavailable.
        waitForToast("Impression système indisponible sur cet appareil")

        savePrinter()
        // Robolectric's socket fails its connect once closed, with the exception set here.
        printerSocket().apply { close(); shadowOf(this).setConnectException(IOException("Imprimante éteinte")) }
        // Cleared so the checks below only see toasts from this second print.
        ShadowToast.reset()
        compose.onAllNodesWithText("Imprimer")[1].performClick()
        waitForToast("Erreur Bluetooth: Imprimante éteinte")
        // The last toast is the system print one, shown after the Bluetooth error, so the fallback
        // ran after the failure.
        assertEquals("Impression système indisponible sur cet appareil", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFinancierDeletesAPaymentAfterConfirmation() {
        start(login = "fin_$email")
        openAwa()
        // Index 1 is the second row in newest-first order, the 10 000 payment.
        compose.onAllNodesWithText("Supprimer")[1].performClick()
        compose.onNodeWithText("Supprimer le paiement").assertExists()
        compose.onNodeWithText("Confirmer").performClick()
        waitForText("Historique des paiements (2)")
        // 100 000 minus the 25 000 still paid leaves 75 000; the cancelled 5 000 is not counted.
        waitForText("75 000 GNF")
        assertEquals("Paiement supprimé", ShadowToast.getTextOfLatestToast())
        // The rows left in the repository are 25 000 and 5 000; sorting makes the check
        // independent of query order.
        assertEquals(listOf(25_000L, 5_000L), runBlocking { repository.getAllPaymentsDirect(schoolId) }.map { it.amount }.sortedDescending())
    }

    @Test
    fun anotherRolesDeletionBecomesARequestWithTheRefusalShown() {
        start()
        openAwa()
        // The default login is not a financier, so the row offers a deletion request instead of a
        // delete.
        compose.onAllNodesWithText("Demander la suppression")[1].performClick()
        compose.onNodeWithText("Envoyer la demande").performClick()
        waitForText("Suppression refusée (rôle FOUNDER)", substring = true)
        waitForText("Demande de suppression en attente", substring = true)
        // Reads the request documents written under the school's document in the deletionRequests
        // collection.
        val docs = FirebaseFirestore.getInstance().collection("schools").document(email).collection("deletionRequests").get().result.documents
        assertEquals(1, docs.size)
        assertEquals("Awa Diallo", docs[0].getString("studentName"))
        assertEquals(10_000L, docs[0].getLong("amount"))
        // The payment stays in the history while the request waits.
        compose.onNodeWithText("Historique des paiements (3)").assertExists()
        assertEquals(listOf("p2", "st-awa"), listOf(docs[0].getString("paymentRemoteId"), docs[0].getString("studentRemoteId")))
    }
}
