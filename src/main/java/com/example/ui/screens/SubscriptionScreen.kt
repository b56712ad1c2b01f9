package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.data.models.SchoolAccount
import com.example.ui.SchoolViewModel
import com.example.utils.ChapChapPayApi
import com.example.utils.PaymentLauncher
import java.text.NumberFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shown while the access gate refuses (trial over, no subscription, pending validation, lock):
 * says why, and pays the yearly subscription or the unpaid commission through ChapChap Pay.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubscriptionScreen(viewModel: SchoolViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val accountState = viewModel.schoolAccount.collectAsState()
    val account = accountState.value
    val isSubscribed by viewModel.isSubscriptionActive.collectAsState()
    val hasAccess by viewModel.hasAppAccess.collectAsState()
    val schoolName by viewModel.schoolName.collectAsState()
    val isSyncing = remember { mutableStateOf(false) }
    val isLoadingChapChap = remember { mutableStateOf(false) }
    val isCheckingStatus = remember { mutableStateOf(false) }
    // Set once the pay button opened a payment page: coming back to the app then polls the status.
    val paymentOpened = remember { mutableStateOf(false) }

    DisposableEffect(lifecycleOwner) {
        val pollingJob = Ref.ObjectRef<Job?>()
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && paymentOpened.value) {
                pollingJob.element?.cancel()
                pollingJob.element = scope.launch(Dispatchers.Main) { pollSubscriptionStatus(viewModel, context) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        PollingDisposable(pollingJob, lifecycleOwner, observer)
    }

    val body = SubscriptionScreenBody(
        isSubscribed,
        hasAccess == null,
        schoolName,
        account?.paymentPhoneNumber?.takeIf { it.isNotBlank() } ?: account?.founderPhone.orEmpty(),
        accountState,
        context,
        {
            isLoadingChapChap.value = true
            paymentOpened.value = true
            scope.launch(Dispatchers.Main) { startChapChapPayment(viewModel, context, scope, isLoadingChapChap) }
        },
        account?.transactionId.orEmpty(),
        scope,
        viewModel,
        isSyncing,
        isLoadingChapChap,
        isCheckingStatus
    )
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(title = { Text("Abonnement", fontWeight = FontWeight.Bold, color = Color(0xFF1E3A8A)) })
        }
    ) { padding -> body(padding, currentComposer, 0) }
}

/** Scaffold body, taking the composer and changed flags last, that SubscriptionScreenBody calls. */
fun subscriptionScreenBody(
    isSubscribed: Boolean,
    isLoading: Boolean,
    schoolId: String,
    phoneNumber: String,
    subscriptionState: State<*>,
    context: Context,
    onClick: () -> Unit,
    orderId: String,
    scope: CoroutineScope,
    viewModel: SchoolViewModel,
    isSyncing: MutableState<Boolean>,
    isLoadingChapChap: MutableState<Boolean>,
    isCheckingStatus: MutableState<Boolean>,
    padding: PaddingValues,
    composer: Composer,
    changed: Int
): Any? {
    val content: @Composable () -> Unit = {
        SubscriptionContent(
            isSubscribed, isLoading, schoolId, phoneNumber, subscriptionState.value as SchoolAccount?, context, onClick, orderId,
            scope, viewModel, isSyncing, isLoadingChapChap, isCheckingStatus, padding
        )
    }
    return uncheckedCast<Function2<Composer, Int, Any?>>(content).invoke(composer, changed)
}

@Composable
private fun SubscriptionContent(
    isSubscribed: Boolean,
    isLoading: Boolean,
    schoolId: String,
    phoneNumber: String,
    account: SchoolAccount?,
    context: Context,
    onPay: () -> Unit,
    lastReference: String,
    scope: CoroutineScope,
    viewModel: SchoolViewModel,
    isSyncing: MutableState<Boolean>,
    isLoadingChapChap: MutableState<Boolean>,
    isCheckingStatus: MutableState<Boolean>,
    padding: PaddingValues
) {
    val trialDays by viewModel.trialDaysRemaining.collectAsState()
    val isPendingValidation by viewModel.isPendingValidation.collectAsState()
    val currency by viewModel.currency.collectAsState()
    val showDirectSubscriptionDialog = remember { mutableStateOf(false) }
    var showReferenceDialog by remember { mutableStateOf(false) }
    var reference by remember(lastReference) { mutableStateOf(lastReference) }
    val format = NumberFormat.getIntegerInstance(Locale.FRANCE)
    val price = "${format.format(300000)} $currency"
    val locked = account?.isAppLocked == true
    val debt = account?.unpaidCommission ?: 0L
    val blue = Color(0xFF0F56E3)

    Column(
        modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (isLoading) CircularProgressIndicator(color = blue)
        Icon(Icons.Filled.Lock, contentDescription = null, tint = if (locked) Color(0xFFEF4444) else blue, modifier = Modifier.size(56.dp))
        if (schoolId.isNotBlank()) Text("Compte : $schoolId", color = Color(0xFF64748B), fontSize = 13.sp)
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = if (locked) Color(0xFFFEF2F2) else Color(0xFFEFF6FF)),
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                val title = when {
                    locked -> "Application verrouillée"
                    isPendingValidation -> "Abonnement en attente de validation"
                    trialDays <= 0L -> "Période d'essai terminée"
                    else -> "Abonnement requis"
                }
                Text(title, fontWeight = FontWeight.Bold, fontSize = 18.sp, color = Color(0xFF1E293B))
                when {
                    locked -> {
                        if (!account?.lockReason.isNullOrBlank()) Text("Motif : ${account?.lockReason}", color = Color(0xFF334155))
                        if (debt > 0L) Text("Commission impayée : ${format.format(debt)} $currency", fontWeight = FontWeight.SemiBold, color = Color(0xFFEF4444))
                    }
                    isPendingValidation -> Text("Votre paiement a été reçu et attend la validation de l'administrateur.", color = Color(0xFF334155))
                    trialDays <= 0L -> Text("Vos 90 jours d'essai gratuit sont écoulés. Abonnez-vous pour continuer à utiliser l'application.", color = Color(0xFF334155))
                }
                Text("Jours d'essai restants : ${trialDays.coerceAtLeast(0L)}", color = Color(0xFF4B5563))
                Text("Abonnement : ${if (isSubscribed) "actif" else "inactif"}", color = Color(0xFF4B5563))
            }
        }
        if (isLoadingChapChap.value || isCheckingStatus.value || isSyncing.value) LinearProgressIndicator(Modifier.fillMaxWidth(), color = blue)

        if (locked && debt > 0L) {
            Button(
                onClick = {
                    isLoadingChapChap.value = true
                    scope.launch(Dispatchers.Main) { startCommissionPayment(viewModel, context, debt, isLoadingChapChap) }
                },
                enabled = !isLoadingChapChap.value,
                colors = ButtonDefaults.buttonColors(containerColor = blue),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Payer la commission (${format.format(debt)} $currency)") }
            OutlinedButton(
                onClick = {
                    isCheckingStatus.value = true
                    viewModel.checkPendingCommissionPaymentStatus { status ->
                        isCheckingStatus.value = false
                        val message = when (status) {
                            "SUCCESS" -> "Commission réglée ! Application déverrouillée."
                            "PENDING" -> "Paiement de la commission en cours chez l'opérateur."
                            else -> "Paiement de la commission non confirmé."
                        }
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    }
                },
                enabled = !isCheckingStatus.value,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Vérifier le paiement de la commission") }
        } else if (!locked) {
            Text("Abonnement annuel : $price", fontWeight = FontWeight.Bold, fontSize = 20.sp, color = Color(0xFF1E3A8A))
            Button(
                onClick = onPay,
                enabled = !isLoadingChapChap.value,
                colors = ButtonDefaults.buttonColors(containerColor = blue),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Payer avec ChapChap Pay") }
            OutlinedButton(onClick = { showDirectSubscriptionDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
                Text("S'abonner directement")
            }
            OutlinedButton(
                onClick = {
                    isCheckingStatus.value = true
                    checkPaymentStatusWithToast(viewModel, context, isCheckingStatus)
                },
                enabled = !isCheckingStatus.value,
                modifier = Modifier.fillMaxWidth()
            ) { Text("J'ai payé : vérifier mon paiement") }
            TextButton(onClick = { showReferenceDialog = true }) { Text("Saisir ma référence ChapChap") }
            if (lastReference.isNotBlank()) Text("Dernière référence : $lastReference", color = Color(0xFF64748B), fontSize = 12.sp)
        } else {
            Text("Contactez l'administrateur pour débloquer votre compte.", textAlign = TextAlign.Center, color = Color(0xFF334155))
        }
        TextButton(
            onClick = {
                isSyncing.value = true
                scope.launch(Dispatchers.Main) { syncAndReportStatus(viewModel, context, isSyncing) }
            },
            enabled = !isSyncing.value
        ) { Text("Vérifier mon statut auprès du serveur") }
    }

    if (showDirectSubscriptionDialog.value) {
        AlertDialog(
            onDismissRequest = { showDirectSubscriptionDialog.value = false },
            title = { Text("Abonnement annuel") },
            text = {
                Text(
                    "Montant : $price. La page de paiement ChapChap Pay (Orange Money, MTN MoMo) va s'ouvrir." +
                        if (phoneNumber.isNotBlank()) "\nNuméro de paiement : $phoneNumber" else ""
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        isLoadingChapChap.value = true
                        scope.launch(Dispatchers.Main) { startChapChapPayment(viewModel, context, scope, isLoadingChapChap, showDirectSubscriptionDialog) }
                    },
                    enabled = !isLoadingChapChap.value
                ) { Text("Payer maintenant") }
            },
            dismissButton = { TextButton(onClick = { showDirectSubscriptionDialog.value = false }) { Text("Annuler") } }
        )
    }

    if (showReferenceDialog) {
        AlertDialog(
            onDismissRequest = { showReferenceDialog = false },
            title = { Text("Référence ChapChap") },
            text = {
                OutlinedTextField(
                    value = reference,
                    onValueChange = { reference = it },
                    label = { Text("Référence de la transaction") },
                    singleLine = true
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        showReferenceDialog = false
                        isCheckingStatus.value = true
                        checkPaymentStatus(viewModel, reference.trim(), context, isCheckingStatus)
                    },
                    enabled = reference.isNotBlank()
                ) { Text("Vérifier") }
            },
            dismissButton = { TextButton(onClick = { showReferenceDialog = false }) { Text("Annuler") } }
        )
    }
}

/** Creates a payment of the unpaid commission, keeps its ids for checkPendingCommissionPaymentStatus and opens its page. */
private suspend fun startCommissionPayment(viewModel: SchoolViewModel, context: Context, amount: Long, isLoading: MutableState<Boolean>) {
    val orderId = "COM_" + System.currentTimeMillis()
    val result = ChapChapPayApi.createPayment(amount.toDouble(), "Commission", orderId)
    isLoading.value = false
    if (result != null) {
        viewModel.savePendingOrderId(result.orderId ?: orderId, result.operationId)
        PaymentLauncher.launchPaymentUrl(context, result.paymentUrl)
    } else {
        Toast.makeText(context, "Erreur lors de la création du lien de paiement Chap Chap Pay.", Toast.LENGTH_LONG).show()
    }
}
