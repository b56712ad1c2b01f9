package com.example.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a hosted payment page in the browser or the operator's app. */
object PaymentLauncher {
    fun launchPaymentUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
