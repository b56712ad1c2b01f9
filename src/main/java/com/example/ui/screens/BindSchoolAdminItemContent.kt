/*
 * Adapts schoolAdminItemContent to a (ColumnScope, Composer, Int) lambda, so a school row's
 * content can be handed over as a column body. The item, the context and every action callback are
 * captured up front.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.example.ui.SchoolAdminItem

/**
 * The two toggle callbacks take Any? rather than Boolean, and whatever they receive is forwarded
 * as is.
 */
internal fun bindSchoolAdminItemContent(
    item: SchoolAdminItem,
    context: Context,
    onForceExpire: () -> Unit,
    onToggleSubscription: (Any?) -> Unit,
    onActivate: () -> Unit,
    onResetCommission: () -> Unit,
    onWhatsApp: () -> Unit,
    onToggleOnline: (Any?) -> Unit
): (ColumnScope, Composer, Int) -> Unit = { columnScope, composer, changed ->
    schoolAdminItemContent(
        item,
        context,
        onForceExpire,
        onToggleSubscription,
        onActivate,
        onResetCommission,
        onWhatsApp,
        onToggleOnline,
        columnScope,
        composer,
        changed
    )
}
