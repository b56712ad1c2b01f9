/*
 * Packs a screen body call into a three-argument function object whose fields hold the screen's
 * state, callbacks, scope and view model. Each invoke casts its arguments to padding, composer and
 * Int and passes them to subscriptionScreenBody after those fields.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.ui.SchoolViewModel
import kotlinx.coroutines.CoroutineScope

class SubscriptionScreenBody(
    val isSubscribed: Boolean,
    val isLoading: Boolean,
    val schoolId: String,
    val phoneNumber: String,
    val subscriptionState: State<*>,
    val context: Context,
    val onClick: () -> Unit,
    val orderId: String,
    val scope: CoroutineScope,
    val viewModel: SchoolViewModel,
    val isSyncing: MutableState<Boolean>,
    val isLoadingChapChap: MutableState<Boolean>,
    val isCheckingStatus: MutableState<Boolean>
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Arguments of any other type throw ClassCastException at the casts. The result is whatever
     * subscriptionScreenBody returns.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return subscriptionScreenBody(isSubscribed, isLoading, schoolId, phoneNumber, subscriptionState, context, onClick, orderId, scope, viewModel, isSyncing, isLoadingChapChap, isCheckingStatus, p1 as PaddingValues, p2 as Composer, p3 as Int)
    }
}
