/*
 * Starts both servers, points ChapChapPayApi and FinancialAiApi at them, and saves one school
 * account, one student and one payment through SchoolRepository before launching MainActivity.
 * Each insert needs the local id of the row before it, which is read back by name or by remote id.
 * Once the dashboard shows its student count, it walks the unmerged semantics tree to print every
 * text. It then draws the window into a bitmap and writes it as a PNG, and finally stops the
 * servers.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.SchoolDatabase
import com.example.data.local.SchoolRepository
import com.example.data.models.Payment
import com.example.data.models.SchoolAccount
import com.example.data.models.Student
import com.example.stubs.ChapChapGatewayStandIn
import com.example.stubs.FinancialAiStandIn
import com.example.utils.ChapChapPayApi
import com.example.utils.FinancialAiApi
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): runs MainActivity in its host, Robolectric, with the stand-ins up,
 * on a school saved through the app's own repository; prints the texts of the first screen and saves
 * target/screenshots/start.png. Not a test (no *Test name): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    /**
     * An empty rule: it drives Compose inside the activity that ActivityScenario launches below
     * instead of creating its own.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val gateway = ChapChapGatewayStandIn().start()
        val ai = FinancialAiStandIn().start()
        ChapChapPayApi.baseUrl = gateway.baseUrl
        FinancialAiApi.baseUrl = ai.baseUrl
        // The rows are written before launch, so the first screen already has data to show.
        val repository = SchoolRepository(SchoolDatabase.getInstance(ApplicationProvider.getApplicationContext()).schoolDao())
        runBlocking {
            repository.insertSchoolAccountDirect(
                SchoolAccount(
                    schoolName = "ecole@exemple.org", passwordHash = "", financierPasswordHash = "",
                    hasActiveSubscription = false, isPendingValidation = false, paymentPhoneNumber = null,
                    transactionId = null, displayName = "École Les Palmiers", rejectionReason = null,
                    createdAt = System.currentTimeMillis(), address = "", founderPhone = "",
                    subscriptionExpiryDate = 0L, logoBase64 = null, onlinePaymentEnabled = false,
                    isAppLocked = false, unpaidCommission = 0L, onlinePaymentsCount = 0,
                    onlinePaymentsTotal = 0L, lockReason = null
                )
            )
            // The account's local id is looked up by name; !! throws at once if the account was
            // not stored.
            val schoolId = repository.getSchoolAccountByName("ecole@exemple.org")!!.id
            repository.insertStudent(
                Student(
                    schoolId = schoolId, firstName = "Awa", lastName = "Diallo", grade = "CM2",
                    section = "LE PRIMAIRE", remoteId = "st-awa", parentWhatsApp = "+2250700000000",
                    registrationFee = 0L, reenrollmentFee = 0L, photoBase64 = null, schoolYear = "2026-2027"
                )
            )
            // The student's local id is found the same way, from the remote id given at insert.
            val studentId = repository.getStudentIdByRemoteId("st-awa")!!
            repository.insertPayment(
                Payment(
                    schoolId = schoolId, studentId = studentId, amount = 25000L, date = System.currentTimeMillis(),
                    reason = "Scolarité", remoteId = "pay-1", paymentMethod = "Espèces", isCancelled = false,
                    cancellationReason = null, cancelledBy = null, cancelledAt = null
                )
            )
        }
        // use closes the scenario when the block ends, which happens before the servers are
        // stopped.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Room answers on its own threads: let the lists and totals arrive before reading the screen.
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("1 élèves", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            val texts = mutableListOf<String>()
            fun collect(node: SemanticsNode) {
                // Each node with Text adds all its strings, and the recursion goes depth first, so
                // texts print in tree order.
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.children.forEach(::collect)
            }
            // The unmerged tree keeps texts that merging would fold into their parent nodes.
            collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            println("=== Texts on the first screen ===")
            texts.forEach { println(it) }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out size, which the qualifiers set to 411
                // by 891 dp at xhdpi, so 822 by 1782 pixels. The NATIVE graphics mode lets draw
                // fill it with real pixels.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working directory of the run, and missing parent
                // directories are created.
                val out = File("target/screenshots/start.png").apply { parentFile?.mkdirs() }
                // PNG is lossless, so the quality value of 100 is ignored.
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("=== Screenshot: ${out.absolutePath} ===")
            }
        }
        gateway.stop()
        ai.stop()
    }
}
