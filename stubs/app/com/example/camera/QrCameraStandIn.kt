// Stand-in for the camera preview and the QR decoder (a camera bound to the screen's lifecycle plus a barcode
// analyser), which are a device here. The scanner shows this box in place of the preview; a decoded text comes
// from feed(), called by a test or the start, and reaches the open scanner exactly as a decoder's result would.
package com.example.camera

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

object QrCameraStandIn {
    @Volatile private var decoder: ((String) -> Unit)? = null

    /** Hands [text] to the open scanner as a decoded QR code; false when no scanner is bound. */
    fun feed(text: String): Boolean {
        val deliver = decoder ?: return false
        if (Looper.myLooper() == Looper.getMainLooper()) deliver(text)
        else Handler(Looper.getMainLooper()).post { decoder?.invoke(text) }
        return true
    }

    /**
     * The preview: binds to [lifecycleOwner] as a camera would, calls [onReady] once bound, and passes each
     * decoded text to [onDecoded] while the lifecycle is started.
     */
    @Composable
    fun Preview(lifecycleOwner: LifecycleOwner, onReady: () -> Unit, onDecoded: (String) -> Unit, modifier: Modifier = Modifier) {
        val currentOnDecoded = rememberUpdatedState(onDecoded)
        DisposableEffect(lifecycleOwner) {
            val analyser: (String) -> Unit = { text ->
                if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) currentOnDecoded.value(text)
            }
            decoder = analyser
            onReady()
            onDispose { if (decoder === analyser) decoder = null }
        }
        Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
            Text("Aperçu caméra (simulé)", color = Color.White)
        }
    }
}
