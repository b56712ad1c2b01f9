/*
 * Cleanup result for a Compose DisposableEffect that stops polling and detaches a lifecycle
 * observer when the effect leaves composition.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal class PollingDisposable(
        private val pollingJob: Ref.ObjectRef<Job?>,
        private val lifecycleOwner: LifecycleOwner,
        private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // The job is read from the shared reference only at dispose time, so whichever job was
        // stored last is cancelled; null means none.
        pollingJob.element?.cancel()
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
