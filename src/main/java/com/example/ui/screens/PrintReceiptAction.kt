/*
 * Handles the print click for one payment. With a student present, it looks up the fee for the
 * student's grade and then either sends an ESC/POS ticket to the saved Bluetooth printer in a
 * coroutine or calls ReceiptPrinter directly when no printer is saved. If the Bluetooth send
 * fails, an error toast is shown and ReceiptPrinter runs. The fee and printer settings are read at
 * click time.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.example.data.models.ClassFee
import com.example.data.models.Payment
import com.example.data.models.Student
import com.example.ui.ReceiptPrinter
import com.example.ui.printer.BluetoothPrinterManager
import com.example.ui.printer.EscPosTicketBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Prints the receipt of a payment on the saved Bluetooth printer, falling back to
 * the system receipt printer when none is saved or the Bluetooth print fails.
 */
internal class PrintReceiptAction(
    val student: Student?,
    val context: Context,
    val coroutineScope: CoroutineScope,
    val payment: Payment,
    val currency: String,
    val classFees: State<List<ClassFee>>,
    val schoolName: State<String?>
) : () -> Unit {
    override fun invoke() {
        // A null student ends the call with no output and no toast.
        if (student != null) {
            // The first fee whose grade matches wins. With no match the fee is 0; for example, a
            // student in a grade absent from classFees prints with fee 0.
            val classFee = studentDetailScreenClassFees(classFees).firstOrNull { it.grade == student.grade }?.feeAmount ?: 0L
            // Only the MAC decides the path; the name is shown only in the toast, which falls back
            // to the MAC.
            val (savedMac, savedName) = BluetoothPrinterManager.getSavedPrinter(context)
            if (savedMac != null) {
                // This is read before the launch, so a terminal type changed while printing does
                // not affect this ticket.
                val terminalType = BluetoothPrinterManager.getTerminalType(context)
                Toast.makeText(context, "Impression en cours sur ${savedName ?: savedMac}...", Toast.LENGTH_SHORT)
                    .show()
                // Building and sending the ticket runs in the coroutine, so the click returns at
                // once and the result toast arrives later.
                // Main: the result toasts need the main thread, whatever the scope's dispatcher.
                coroutineScope.launch(Dispatchers.Main) {
                    val ticket = EscPosTicketBuilder.buildPaymentReceipt(
                        terminalType,
                        studentDetailScreenSchoolName(schoolName) ?: "",
                        student,
                        payment,
                        classFee,
                        currency
                    )
                    val result = BluetoothPrinterManager.printDataViaBluetooth(savedMac, ticket)
                    if (result.isSuccess) {
                        Toast.makeText(context, "Ticket imprim\u00e9 avec succ\u00e8s !", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            context,
                            "Erreur Bluetooth: ${result.exceptionOrNull()?.message}",
                            Toast.LENGTH_LONG
                        ).show()
                        // The fallback reuses the fee computed at click time and reads the school
                        // name state again.
                        ReceiptPrinter.printReceipt(
                            context,
                            student,
                            payment,
                            studentDetailScreenSchoolName(schoolName) ?: "",
                            classFee,
                            currency
                        )
                    }
                }
                // Returning here keeps the system printer from also running while the Bluetooth
                // attempt is still under way.
                return
            }
            ReceiptPrinter.printReceipt(
                context,
                student,
                payment,
                studentDetailScreenSchoolName(schoolName) ?: "",
                classFee,
                currency
            )
            return
        }
    }
}
