/*
 * Draws one entry of the payment history lazy list: it reads the payment at the given index, works
 * out whether the role may manage it, and passes its fields and two click actions to
 * PaymentHistoryItem. The delete and print actions are kept in the composer's remembered slots and
 * are rebuilt only when their inputs change. A recomposition with the same inputs therefore reuses
 * the same action instances. The lists, states and scope come from the constructor; only the
 * composer and change bits arrive with each call.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.data.models.ClassFee
import com.example.data.models.Payment
import com.example.data.models.Student
import kotlinx.coroutines.CoroutineScope

/**
 * Item content of the payment history list: one PaymentHistoryItem per payment.
 */
class PaymentHistoryItemContent(
    internal val payments: List<Payment>,
    internal val currency: String,
    internal val student: Student?,
    internal val classFees: State<List<ClassFee>>,
    internal val context: Context,
    internal val coroutineScope: CoroutineScope,
    internal val schoolName: State<String?>,
    internal val userRole: State<String?>,
    internal val paymentToDelete: MutableState<Payment?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Bits 1 and 2 of changed carry what the caller knows about scope. When both are 0, the
        // composer is asked, and it adds 4 for changed or 2 for unchanged.
        var dirty = if ((changed and 6) == 0) {
            changed or (if (composer.changed(scope)) 4 else 2)
        } else {
            changed
        }
        // The index is handled the same way in bits 16 and 32; for example, changed = 0 with an
        // unchanged index adds 16.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when dirty has bits 2, 16 and 128 set and bit 1 clear, and the
        // composer also allows skipping.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            val payment = payments[index]
            composer.startReplaceGroup(-1765635151)
            val canManage = studentDetailScreenUserRole(userRole) == "FINANCIER" ||
                studentDetailScreenUserRole(userRole) == "ADMIN"
            val paymentChanged = composer.changed(payment)
            // Each rememberedValue call reads the next slot, so the delete action must come before
            // the print action on every pass.
            var deleteAction = composer.rememberedValue()
            if (paymentChanged || deleteAction === Composer.Empty) {
                deleteAction = PaymentHistoryDeleteAction(payment, paymentToDelete)
                composer.updateRememberedValue(deleteAction)
            }
            // The non-short-circuit or makes every changed call run on each pass, which keeps the
            // slot sequence the same; context and scope are compared by instance.
            val printInputsChanged = composer.changed(student) or composer.changed(classFees) or
                composer.changedInstance(context) or composer.changedInstance(coroutineScope) or
                composer.changed(schoolName) or composer.changed(payment) or
                composer.changed(currency)
            var printAction = composer.rememberedValue()
            if (printInputsChanged || printAction === Composer.Empty) {
                printAction = PrintReceiptAction(
                    student,
                    context,
                    coroutineScope,
                    payment,
                    currency,
                    classFees,
                    schoolName
                )
                composer.updateRememberedValue(printAction)
            }
            // The casts hold because these two slots only ever receive the actions stored just
            // above.
            @Suppress("UNCHECKED_CAST")
            PaymentHistoryItem(
                payment.amount,
                payment.reason,
                payment.date,
                payment.paymentMethod,
                payment.isCancelled,
                payment.cancellationReason,
                payment.cancelledBy,
                canManage,
                currency,
                deleteAction as () -> Unit,
                printAction as () -> Unit,
                composer,
                0,
                0,
                0
            )
            // Closes the group opened before the role check, so the two calls must stay paired.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
