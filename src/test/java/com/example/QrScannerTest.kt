/*
 * Checks that the QR scanner screen opens the right student's detail. Setup saves three students
 * with card codes and shows the dashboard; QrCameraStandIn.feed then injects decoded text as if
 * the camera had read it. waitForDetailOf first waits for the scanner title to disappear, then
 * looks for the detail texts.
 */
package com.example

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.camera.QrCameraStandIn
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class QrScannerTest : AppTest() {
    @Before
    fun students() {
        val id = saveAccount(account("ecole@exemple.org", displayName = "École Les Palmiers"))
        saveStudent(id, "Awa", "Diallo", "CM2", "a1b2c3d4")
        saveStudent(id, "Fatou", "Ndiaye", "CE1", "k9x8y7w6")
        saveStudent(id, "Moussa", "Traoré", "CM1", "m5n6p7q8")
        launch()
        waitForText("Bonjour, École Les Palmiers")
    }

    private fun openScanner() {
        compose.onNodeWithText("Scanner").performClick()
        waitForText("Scanner la carte d'un élève")
    }

    /**
     * runOnIdle feeds the text once Compose is idle; feed's result is asserted true, so a rejected
     * feed fails right here.
     */
    private fun feed(text: String) = compose.runOnIdle { assertTrue(QrCameraStandIn.feed(text)) }

    private fun waitForDetailOf(name: String) {
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); compose.onAllNodesWithText("Scanner la carte d'un élève").fetchSemanticsNodes().isEmpty() }
        waitForText("Historique des paiements", substring = true)
        waitForText(name)
    }

    @Test
    fun aScannedCodeAndATappedRowEachOpenTheRightStudentsDetail() {
        openScanner()
        // Only the first five characters, upper-cased, are fed, yet they match a code saved in
        // lower case.
        feed("K9X8Y")
        waitForDetailOf("Fatou Ndiaye")

        compose.onNodeWithContentDescription("Retour").performClick()
        waitForText("Bonjour, École Les Palmiers")
        openScanner()
        // Rows show the code after a #, and tapping a row opens the same detail as a scan would.
        compose.onNodeWithText("#M5N6P", substring = true).performClick()
        waitForDetailOf("Moussa Traoré")
    }

    @Test
    fun aCodeOfNobodySaysSoAndScanningGoesOnUntilACardTextHoldingACodeMatches() {
        openScanner()
        // A code that matches no student leaves the scanner open with a message, so the next feed
        // still works.
        feed("ZZZZZ")
        waitForText("Aucun élève ne correspond au code « ZZZZZ »")
        // The code is found inside a longer URL text rather than given alone.
        feed("https://ecole.example/carte/A1B2C")
        waitForDetailOf("Awa Diallo")
    }
}
