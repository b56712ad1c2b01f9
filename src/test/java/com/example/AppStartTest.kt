/*
 * Checks which first screen the app opens on at launch for three kinds of saved account: an
 * ordinary school with a student and a payment, the administrator's account, and an account past
 * its trial.
 */
package com.example

import org.junit.Test

class AppStartTest : AppTest() {
    @Test
    fun startShowsTheDashboardOfTheLastSchoolThroughTheRealViewModel() {
        val id = saveAccount(account("ecole@exemple.org", displayName = "École Les Palmiers"))
        val student = saveStudent(id, "Awa", "Diallo", "CM2", "st-awa")
        savePayment(id, student, 25_000L, "pay-1")
        launch()
        waitForText("Bonjour, École Les Palmiers")
        waitForText("1 élèves", substring = true)
    }

    @Test
    fun theAdministratorsAccountOpensTheAdminDashboard() {
        saveAccount(account("admin@mail.example"))
        launch()
        waitForText("Connexion administrateur")
    }

    @Test
    fun anAccountPastItsTrialOpensTheSubscriptionScreen() {
        // createdAt is set 95 days back (95 × 24 × 3600 × 1000 ms), and the test expects that age
        // to be past the trial.
        saveAccount(account("vieille@exemple.org", createdAt = System.currentTimeMillis() - 95L * 24 * 3600 * 1000))
        launch()
        waitForText("Période d'essai terminée", substring = true)
    }
}
