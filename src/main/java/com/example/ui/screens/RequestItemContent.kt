/*
 * Renders one school registration row of a lazy list and connects each card action either to the
 * view model or to dialog state held by the caller. The list calls this object with an index, and
 * it hands SchoolRequestCard callbacks built around items[index]. Reject, delete, WhatsApp
 * composition and locking only fill the shared MutableState holders with the chosen school and a
 * blank input, then raise the matching show flag. Approve, activate, payment toggling, unlocking,
 * commission reset and reminders call view-model functions directly, most of them followed by a
 * toast. The payment summary opens WhatsApp through an intent.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.ui.SchoolAdminItem
import com.example.ui.SchoolViewModel
import com.example.ui.activateSchool
import com.example.ui.approveSchool
import com.example.ui.resetSchoolCommission
import com.example.ui.sendCommissionReminder
import com.example.ui.toggleSchoolAppLock
import com.example.ui.toggleSchoolOnlinePayment

/**
 * Each group of MutableState arguments holds, for one dialog, the selected school, its text input
 * (where there is one) and a show flag; this class only writes to them.
 */
internal class RequestItemContent(
    private val items: List<SchoolAdminItem>,
    private val viewModel: SchoolViewModel,
    private val localContext: Context,
    private val schoolToReject: MutableState<SchoolAdminItem?>,
    private val rejectionReason: MutableState<String>,
    private val showRejectDialog: MutableState<Boolean>,
    private val schoolToDelete: MutableState<SchoolAdminItem?>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val whatsappSuggestions: List<String>,
    private val schoolForWhatsApp: MutableState<SchoolAdminItem?>,
    private val whatsappMessage: MutableState<String>,
    private val showWhatsAppDialog: MutableState<Boolean>,
    private val schoolToLock: MutableState<SchoolAdminItem?>,
    private val lockReasonInput: MutableState<String>,
    private val showLockDialog: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must be within the bounds of items, so the list's item count has to come from this
        // same list or the lookup throws.
        val reg = items[index]
        SchoolRequestCard(
            reg = reg,
            onApprove = {
                viewModel.approveSchool(
                    email = reg.email,
                    schoolName = reg.displayName.ifEmpty { reg.schoolName },
                    phone = reg.mobileNumber,
                    city = reg.region,
                    ownerPhone = reg.founderPhone,
                    schoolCode = reg.schoolCode
                )
            },
            onReject = {
                schoolToReject.value = reg
                rejectionReason.value = ""
                showRejectDialog.value = true
            },
            onDelete = {
                schoolToDelete.value = reg
                showDeleteDialog.value = true
            },
            onWhatsApp = {
                val template = whatsappSuggestions.randomOrNull() ?: ""
                val itemName = reg.displayName.ifEmpty { reg.schoolName }
                val agentName = reg.founderName.ifEmpty { reg.creatorEmail.split("@").first() }
                val dynamicMessage = template.replace("{annuel}", "2 500 000")
                        .replace("{name}", agentName)
                        .replace("{agent}", agentName)
                        .replace("{school}", itemName)
                schoolForWhatsApp.value = reg
                whatsappMessage.value = dynamicMessage
                showWhatsAppDialog.value = true
            },
            onActivate = {
                val itemName = reg.displayName.ifEmpty { reg.schoolName }
                viewModel.activateSchool(reg.email, itemName)
                Toast.makeText(localContext, "Compte activé pour $itemName", Toast.LENGTH_SHORT).show()
            },
            onToggleOnline = { enabled ->
                val itemName = reg.displayName.ifEmpty { reg.schoolName }
                viewModel.toggleSchoolOnlinePayment(reg.email, itemName, enabled)
                if (enabled) {
                   // The wording depends only on the enabled value passed to the toggle, and the
                   // toast shows right after the call.
                   Toast.makeText(localContext, "Paiement en ligne activé pour $itemName", Toast.LENGTH_SHORT).show()
                } else {
                   Toast.makeText(localContext, "Paiement en ligne bloqué pour $itemName", Toast.LENGTH_SHORT).show()
                }
            },
            onLock = { lock ->
                if (lock) {
                    // Locking does not call the view model here: it selects the school, clears any
                    // earlier reason and raises the lock dialog flag.
                    schoolToLock.value = reg
                    lockReasonInput.value = ""
                    showLockDialog.value = true
                } else {
                    // Unlocking skips the dialog and calls toggleSchoolAppLock at once, with lock
                    // false and an empty reason.
                    val itemName = reg.displayName.ifEmpty { reg.schoolName }
                    viewModel.toggleSchoolAppLock(reg.email, itemName, false, "")
                    Toast.makeText(localContext, "Application déverrouillée pour $itemName", Toast.LENGTH_SHORT).show()
                }
            },
            onResetCommission = {
                val itemName = reg.displayName.ifEmpty { reg.schoolName }
                viewModel.resetSchoolCommission(reg.email, itemName)
                Toast.makeText(localContext, "Commission réinitialisée à 0 pour $itemName", Toast.LENGTH_SHORT).show()
            },
            onSendWhatsApp = {
                val normalizedPhone = reg.founderPhone.trim().replace(" ", "").replace("+", "")
                val itemName = reg.displayName.ifEmpty { reg.schoolName }
                val reminderMessage = "Bonjour Direction de *$itemName*,\n\n" +
                        "Voici le point de vos paiements de scolarité perçus en ligne via ScolaPay :\n" +
                        "• Nombre de paiements : ${reg.onlinePaymentsCount}\n" +
                        "• Total des règlements : ${reg.onlinePaymentsTotal} GNF\n" +
                        "• Commission due à ScolaPay : *${reg.unpaidCommission} GNF*\n\n" +
                        "Merci d'effectuer le reversement de la commission par Orange Money / Mobile Money " +
                        "pour maintenir le service actif.\n\n" +
                        "Cordialement,\n" +
                        "Service Financier ScolaPay / Bluemont"
                try {
                    // The number is founderPhone trimmed, with spaces and + removed, so " +224 620
                    // 11 22 33" becomes "224620112233"; any other characters stay. Uri.encode
                    // percent-encodes the message so its newlines, asterisks and & characters
                    // cannot break the query string.
                    val intent = Intent(Intent.ACTION_VIEW)
                    val waUrl = "https://api.whatsapp.com/send?phone=$normalizedPhone&text=${Uri.encode(reminderMessage)}"
                    intent.data = Uri.parse(waUrl)
                    localContext.startActivity(intent)
                } catch (e: Exception) {
                   // startActivity throws ActivityNotFoundException when no app handles the VIEW
                   // intent; that and any other exception end in this toast rather than a crash.
                   Toast.makeText(localContext, "Impossible d'ouvrir WhatsApp", Toast.LENGTH_SHORT).show()
                }
            },
            onSendReminder = {
                val itemName = reg.displayName.ifEmpty { reg.schoolName }
                viewModel.sendCommissionReminder(reg.email, itemName, reg.unpaidCommission)
                Toast.makeText(localContext, "Rappel envoyé à $itemName", Toast.LENGTH_SHORT).show()
            }
        )
    }
}
