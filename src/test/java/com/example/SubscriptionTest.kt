/*
 * Covers the subscription and commission payment flows against ChapChapGatewayStandIn. Each test
 * starts the gateway, points ChapChapPayApi at it, and restores the previous base URL afterwards.
 * pay clicks a pay button, waits for the VIEW intent that opens the gateway's page, and returns
 * the single order the gateway recorded. A test then marks that order paid, asks the app to
 * verify, and checks the toast, the screen and the stored account.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.stubs.ChapChapGatewayStandIn
import com.example.utils.ChapChapPayApi
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

// A text field in a dialog never idles under Robolectric in a window wider than 320dp (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class SubscriptionTest : AppTest() {
    /**
     * Created for each test instance and started in startGateway; the down-gateway test stops it
     * early, and stopGateway then stops it again.
     */
    private val gateway = ChapChapGatewayStandIn()
    /**
     * Captured when the instance is built, before startGateway changes it, so stopGateway can put
     * it back.
     */
    private val savedBaseUrl = ChapChapPayApi.baseUrl
    private val name = "vieille@exemple.org"
    /**
     * 95 days before now in milliseconds; accounts created then get the trial-ended screen.
     */
    private fun pastTrial() = System.currentTimeMillis() - 95L * 24 * 3600 * 1000

    @Before fun startGateway() { ChapChapPayApi.baseUrl = gateway.start().baseUrl }
    @After fun stopGateway() { gateway.stop(); ChapChapPayApi.baseUrl = savedBaseUrl }

    private fun click(text: String, substring: Boolean = false) = compose.onNodeWithText(text, substring).performClick()
    /**
     * Matches by prefix only, so text after the expected start does not fail the wait.
     */
    private fun waitForToast(text: String) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper() // the answer comes back through the main looper
        ShadowToast.getTextOfLatestToast()?.startsWith(text) == true
    }

    /** Clicks the pay button and returns the order created at the gateway, after its payment page was opened. */
    private fun pay(button: String): ChapChapGatewayStandIn.Payment {
        click(button, substring = true)
        var intent: Intent? = null
        // nextStartedActivity consumes the intent it returns, so it is polled until the app has
        // fired one.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); intent = shadowOf(app).nextStartedActivity; intent != null }
        // single fails unless exactly one order reached the gateway.
        val payment = gateway.payments.single()
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        // The page URL is the gateway's base URL followed by /pay/ and the order's operation id.
        assertEquals("${gateway.baseUrl}/pay/${payment.operationId}", intent!!.dataString)
        return payment
    }

    @Test
    fun payingPastTheTrialStaysPendingUntilTheGatewayConfirmsThenStoresTheSubscriptionAndOpensTheDashboard() {
        val id = saveAccount(account(name, createdAt = pastTrial(), displayName = "École Ancienne"))
        launch()
        waitForText("Période d'essai terminée")
        val payment = pay("Payer avec ChapChap Pay")
        // 300 000 is the subscription amount sent to the gateway.
        assertEquals(300000.0, payment.amount, 0.0)

        click("J'ai payé : vérifier mon paiement")
        waitForToast("Paiement en cours")
        // Before the order is paid, verifying leaves the trial screen in place and the stored
        // account without a subscription.
        compose.waitForIdle()
        waitForText("Période d'essai terminée")
        assertTrue(runBlocking { !repository.getSchoolAccountByName(name)!!.hasActiveSubscription })

        // markPaid takes the order id, while the page URL used the operation id.
        gateway.markPaid(payment.orderId)
        click("J'ai payé : vérifier mon paiement")
        waitForToast("Abonnement activé avec succès ! Accès débloqué.")
        waitForText("Bonjour, ", substring = true)
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); runBlocking { repository.getSchoolAccountByName(name)!!.hasActiveSubscription } }
        // The flag is also kept in preferences, under a key ending with the account's local id.
        assertTrue(app.getSharedPreferences("school_prefs", 0).getBoolean("sub_active_$id", false))
        val doc = FirebaseFirestore.getInstance().collection("schools").document(name)
        // The document this payment created carries the school's name, which the next sync reads back
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); doc.get().result.getString("displayName") == "École Ancienne" }
        assertEquals(true, doc.get().result.getBoolean("hasActiveSubscription"))
    }

    @Test
    fun aPaidOrderOfOneSchoolGrantsNothingToAnotherSchoolOnThePhone() {
        saveAccount(account(name, createdAt = pastTrial()))
        val other = "autre@exemple.org"
        saveAccount(account(other, createdAt = pastTrial()))
        launch()
        waitForText("Compte : $name")
        // The order is created by, and paid for, the first school.
        gateway.markPaid(pay("Payer avec ChapChap Pay").orderId)
        closeActivity()
        // commit before the second launch, so it opens the other account.
        app.getSharedPreferences("school_prefs", 0).edit().putString("last_account", other).commit()
        launch()
        waitForText("Compte : $other")
        click("J'ai payé : vérifier mon paiement")
        // Verifying from the other school must not pick up the first school's paid order.
        waitForToast("Paiement non confirmé.")
        assertTrue(runBlocking { !repository.getSchoolAccountByName(other)!!.hasActiveSubscription })
    }

    @Test
    fun aTypedReferenceIsCheckedAtTheGatewayNotFoundThenFound() {
        saveAccount(account("reference@exemple.org", createdAt = pastTrial(), displayName = "École Ancienne"))
        launch()
        waitForText("Période d'essai terminée")
        click("Saisir ma référence ChapChap")
        // This reference matches no payment known to the gateway.
        compose.onNodeWithText("Référence de la transaction").performTextReplacement("OP-INCONNUE")
        click("Vérifier")
        waitForToast("Référence non trouvée ou non confirmée.")
        waitForText("Période d'essai terminée")

        // A payment made and paid elsewhere: only its reference reaches this app.
        val reference = runBlocking { ChapChapPayApi.createPayment(300000.0, "Abonnement", "SUB_AILLEURS") }!!.paymentId!!
        gateway.markPaid(reference)
        click("Saisir ma référence ChapChap")
        compose.onNodeWithText("Référence de la transaction").performTextReplacement(reference)
        click("Vérifier")
        waitForToast("Paiement confirmé ! Abonnement activé.")
        waitForText("Bonjour, ", substring = true)
    }

    @Test
    fun aLockedAccountWithADebtPaysItsCommissionAndIsUnlocked() {
        saveAccount(account(name, displayName = "École Verrouillée", isAppLocked = true,
            lockReason = "Commission impayée", unpaidCommission = 15_000L))
        launch()
        waitForText("Application verrouillée")
        // Substring match, because the button text goes on after the opening parenthesis.
        val payment = pay("Payer la commission (")
        // The order amount equals the 15 000 unpaid commission.
        assertEquals(15_000.0, payment.amount, 0.0)

        click("Vérifier le paiement de la commission")
        waitForToast("Paiement de la commission en cours")
        waitForText("Application verrouillée")

        gateway.markPaid(payment.orderId)
        click("Vérifier le paiement de la commission")
        waitForToast("Commission réglée ! Application déverrouillée.")
        waitForText("Bonjour, ", substring = true)
        // The unlock must clear both the lock flag and the debt in the stored account.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); runBlocking { repository.getSchoolAccountByName(name)!!.let { !it.isAppLocked && it.unpaidCommission == 0L } } }
    }

    @Test
    fun aGatewayThatIsDownGivesTheErrorToastAndNoPaymentPage() {
        saveAccount(account("panne@exemple.org", createdAt = pastTrial()))
        // Stopped before launch, so creating the payment link fails.
        gateway.stop()
        launch()
        waitForText("Période d'essai terminée")
        click("Payer avec ChapChap Pay")
        waitForToast("Erreur lors de la création du lien de paiement Chap Chap Pay.")
        // No payment page was opened.
        assertNull(shadowOf(app).nextStartedActivity)
        waitForText("Période d'essai terminée")
    }
}
