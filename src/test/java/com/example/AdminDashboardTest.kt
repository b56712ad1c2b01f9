package com.example

import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.*
import com.example.data.local.SchoolDatabase
import com.example.data.local.SchoolRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The administrator's sign-in, the schools list and every action on a school, as documents and local accounts. */
class AdminDashboardTest : AppTest() {
    private val db = FirebaseFirestore.getInstance()
    private val a = "a@ecole.org"
    private val b = "b@ecole.org"
    private val c = "c@ecole.org"
    private val day = 24 * 3_600_000L
    private val now = System.currentTimeMillis()
    private lateinit var admin: ActivityScenario<MainActivity>

    private fun start() {
        fun school(email: String, name: String, pending: Boolean, created: Long, vararg more: Pair<String, Any?>) =
            db.collection("schools").document(email).set(mapOf("displayName" to name, "isPendingValidation" to pending,
                "createdAt" to created, "founderPhone" to "+224 620 00 00 01") + more)
        school(a, "École Alpha", true, now - 1_000, "founderName" to "Mamadou", "unpaidCommission" to 5_000L,
            "onlinePaymentsCount" to 2L, "onlinePaymentsTotal" to 100_000L)
        school(b, "École Bêta", true, now - 2_000)
        school(c, "École Gamma", false, now - 3_000, "hasActiveSubscription" to true, "subscriptionExpiryDate" to now + 100 * day)
        saveAccount(account("admin@mail.example"))
        FirebaseAuth.getInstance().addAccount("admin@mail.example", "secret-42")
        admin = launch()
        waitForText("Connexion administrateur")
    }

    private fun doc(email: String) = db.collection("schools").document(email).get().result
    private fun local(email: String) = runBlocking { repository.getSchoolAccountByName(email) }
    private fun until(cond: () -> Boolean) = compose.waitUntil(5_000) { compose.waitForIdle(); cond() }
    private fun toast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

    /** The card of one school: the node holding its e-mail and no other school's. */
    private fun inCard(email: String) = hasAnyAncestor(listOf(a, b, c).filter { it != email }
        .fold(hasAnyDescendant(hasText(email))) { m, other -> m and !hasAnyDescendant(hasText(other)) })

    private fun tap(text: String, email: String) {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(email))
        compose.onNode(hasText(text) and inCard(email)).performScrollTo().performClick()
    }

    private fun dialogTap(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneSignsInSyncsAndListsTheSchools() {
        start()
        compose.onNodeWithText("Mot de passe Firebase du compte admin@mail.example :").assertExists()
        compose.onNodeWithText("Mot de passe").performTextInput("faux")
        dialogTap("Se connecter")
        waitForText("Échec : mot de passe incorrect.")
        assertNull(FirebaseAuth.getInstance().currentUser)
        compose.onNodeWithText("Mot de passe").performTextClearance()
        compose.onNodeWithText("Mot de passe").performTextInput("secret-42")
        dialogTap("Se connecter")
        toast("Connecté à Firebase ! Synchronisation réussie.")
        assertEquals("admin@mail.example", FirebaseAuth.getInstance().currentUser?.email)
        waitForText("Écoles (3)")
        listOf(a, b, c).forEach { assertNotNull(it, local(it)) }
        listOf("École Alpha", "École Bêta", "École Gamma").forEach {
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(it))
        }
    }

    @Test
    fun eachActionOnASchoolChangesItsDocumentAndLocalAccountAsItsToastSays() {
        start()
        compose.onNodeWithText("Annuler").performClick()
        until { listOf(a, b, c).all { local(it) != null } }
        tap("Supprimer", c)
        dialogTap("Supprimer")
        toast("École École Gamma supprimée")
        until { !doc(c).exists() && local(c) == null }
        waitForText("Écoles (2)")

        tap("Approuver", a)
        toast("Demande approuvée pour École Alpha")
        until { doc(a).getBoolean("isPendingValidation") == false && local(a)?.isPendingValidation == false }

        tap("Rejeter", b)
        compose.onNodeWithText("Motif").performTextInput("Dossier incomplet")
        dialogTap("Rejeter")
        toast("Demande rejetée pour École Bêta")
        until { doc(b).getString("rejectionReason") == "Dossier incomplet" && local(b)?.rejectionReason == "Dossier incomplet" }

        tap("Paiement en ligne", a)
        toast("Paiement en ligne bloqué pour École Alpha")
        until { doc(a).getBoolean("onlinePaymentEnabled") == false && local(a)?.onlinePaymentEnabled == false }
        until { compose.onAllNodes(hasText("Paiement en ligne") and inCard(a) and isOff()).fetchSemanticsNodes().isNotEmpty() }
        tap("Paiement en ligne", a)
        toast("Paiement en ligne activé pour École Alpha")
        until { doc(a).getBoolean("onlinePaymentEnabled") == true && local(a)?.onlinePaymentEnabled == true }

        tap("Application verrouillée", a)
        dialogTap("Verrouiller")
        toast("Le motif du verrouillage est obligatoire.")
        assertNull(doc(a).getBoolean("isAppLocked"))
        compose.onNodeWithText("Motif").performTextInput("Commission impayée")
        dialogTap("Verrouiller")
        toast("Application verrouillée pour École Alpha")
        until { doc(a).getString("lockReason") == "Commission impayée" && local(a)?.isAppLocked == true }
        assertEquals("Commission impayée", local(a)?.lockReason)
        waitForText("Verrouillée : Commission impayée")
        tap("Application verrouillée", a)
        toast("Application déverrouillée pour École Alpha")
        until { doc(a).getBoolean("isAppLocked") == false && local(a)?.isAppLocked == false }

        tap("Rappel", a)
        toast("Rappel envoyé à École Alpha")
        until { doc(a).getLong("commissionReminderAmount") == 5_000L }
        tap("Remettre à 0", a)
        toast("Commission réinitialisée à 0 pour École Alpha")
        until { doc(a).getLong("unpaidCommission") == 0L && local(a)?.unpaidCommission == 0L }

        tap("Activer", b)
        toast("Compte activé pour École Bêta")
        until { doc(b).getBoolean("hasActiveSubscription") == true && local(b)?.hasActiveSubscription == true }
        assertTrue(doc(b).getLong("subscriptionExpiryDate")!! > now + 364 * day)

    }

    @Test
    fun theWhatsAppActionsFireTheirIntentsWithTheMessage() {
        start()
        compose.onNodeWithText("Annuler").performClick()
        tap("WhatsApp", a)
        val message = "Bonjour Mamadou, nous n'avons pas encore reçu le règlement de École Alpha. " +
            "Merci de régulariser pour garder l'accès à l'application."
        compose.onAllNodes(hasText(message) and hasAnyAncestor(isDialog())).onFirst().performClick()
        dialogTap("Envoyer")
        val chat = shadowOf(app).nextStartedActivity.data!!
        assertEquals("https://api.whatsapp.com/send?phone=224620000001&text=" + Uri.encode(message), chat.toString())

        tap("Relevé WhatsApp", a)
        val statement = shadowOf(app).nextStartedActivity.data!!
        assertEquals("224620000001", statement.getQueryParameter("phone"))
        assertTrue(statement.getQueryParameter("text")!!.contains(" : *5000 GNF*"))
    }

    @Test
    fun subscriptionAndLockReachTheSchoolsOwnAppOnItsNextSync() {
        start()
        compose.onNodeWithText("Annuler").performClick()
        compose.onNodeWithText("Abonnements").performClick()
        tap("Forcer l'expiration", c)
        toast("Expiration simulée pour $c")
        until { doc(c).getBoolean("hasActiveSubscription") == false && local(c)?.hasActiveSubscription == false }
        assertTrue(doc(c).getLong("subscriptionExpiryDate")!! < now)
        until { compose.onAllNodes(hasText("Abonnement actif (1 an)") and inCard(c) and isOff()).fetchSemanticsNodes().isNotEmpty() }
        tap("Abonnement actif (1 an)", c)
        toast("Abonnement activé pour 1 an !")
        until { doc(c).getBoolean("hasActiveSubscription") == true && local(c)?.hasActiveSubscription == true }
        assertTrue(doc(c).getLong("subscriptionExpiryDate")!! > now + 364 * day)
        tap("Application verrouillée", c)
        compose.onNodeWithText("Motif").performTextInput("Commission impayée")
        dialogTap("Verrouiller")
        until { doc(c).getBoolean("isAppLocked") == true }

        // The school's own device: its stale account (trial over, unlocked), then a start that syncs the documents.
        admin.close()
        SchoolDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        repository = SchoolRepository(SchoolDatabase.getInstance(app).schoolDao())
        saveAccount(account(c, createdAt = now - 95 * day))
        launch()
        var synced = local(c)
        until { synced = local(c); synced?.lockReason == "Commission impayée" }
        synced!!.run { assertTrue(isAppLocked && hasActiveSubscription && subscriptionExpiryDate > now + 364 * day) }
    }
}
