package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.example.ui.SchoolAdminItem

/**
 * Binds one school row's callbacks so the column body can be invoked later with its ColumnScope,
 * composer and change flags in that order.
 */
internal fun schoolAdminItemContentLambda(
    item: SchoolAdminItem,
    context: Context,
    onAction: () -> Unit,
    onAction3: (Any?) -> Unit,
    onAction4: () -> Unit,
    onAction5: () -> Unit,
    onAction6: () -> Unit,
    onAction7: (Any?) -> Unit
): (ColumnScope, Composer, Int) -> Unit = { columnScope, composer, changed ->
    schoolAdminItemContent(
        item,
        context,
        onAction,
        onAction3,
        onAction4,
        onAction5,
        onAction6,
        onAction7,
        columnScope,
        composer,
        changed
    )
}
