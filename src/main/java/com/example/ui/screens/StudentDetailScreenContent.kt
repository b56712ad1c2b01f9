/*
 * Packs everything the student detail body needs into one function object that the scaffold calls
 * with its padding. The constructor captures the student, payments, formats, view model, printer
 * launcher and the screen's state holders. invoke adds the padding, composer and change bits and
 * forwards all of it to studentDetailScreenContent. Because paymentToDelete, showDeleteDialog,
 * deleteError and choosePrinter are MutableState instances, writes made by the body reach every
 * holder of the same instances. Plain values such as canDelete or classFee stay fixed for this
 * instance.
 */
package com.example.ui.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.models.ClassFee
import com.example.data.models.DeletionRequest
import com.example.data.models.Payment
import com.example.data.models.Student
import com.example.ui.SchoolViewModel
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Scaffold content of StudentDetailScreen, invoked with the padding values.
 */
class StudentDetailScreenContent(
    val deletionRequest: DeletionRequest?,
    val viewModel: SchoolViewModel,
    val canDelete: Boolean,
    val userRole: State<String>,
    val student: Student?,
    val classFees: State<List<ClassFee>>,
    val classFee: Long,
    val printerLauncher: ManagedActivityResultLauncher<String, Boolean>,
    val currencyFormat: NumberFormat,
    val currency: String,
    val payments: List<Payment>,
    val schoolName: State<String>,
    val context: Context,
    val savedMac: State<String?>,
    val choosePrinter: MutableState<Boolean>,
    val coroutineScope: CoroutineScope,
    val paymentToDelete: MutableState<Payment?>,
    val showDeleteDialog: MutableState<Boolean>,
    val deleteError: MutableState<String?>
) : Function3<PaddingValues, Composer, Int, Any?> {
    /**
     * Receives the padding the enclosing scaffold supplies and renders the whole detail body;
     * every other value was captured when this instance was built, so a later change to a captured
     * plain value only shows up after a new instance is created.
     */
    override fun invoke(
        paddingValues: PaddingValues,
        composer: Composer,
        changed: Int
    ): Any? {
        // Named arguments leave the order here free. The change bits pass through untouched, so
        // their meaning is set by the scaffold's call, and the body's result is returned as it is.
        return studentDetailScreenContent(
            deletionRequest = deletionRequest,
            viewModel = viewModel,
            canDelete = canDelete,
            userRole = userRole,
            student = student,
            classFees = classFees,
            classFee = classFee,
            printerLauncher = printerLauncher,
            currencyFormat = currencyFormat,
            currency = currency,
            payments = payments,
            schoolName = schoolName,
            context = context,
            savedMac = savedMac,
            choosePrinter = choosePrinter,
            coroutineScope = coroutineScope,
            paymentToDelete = paymentToDelete,
            showDeleteDialog = showDeleteDialog,
            deleteError = deleteError,
            paddingValues = paddingValues,
            composer = composer,
            changed = changed
        )
    }
}
