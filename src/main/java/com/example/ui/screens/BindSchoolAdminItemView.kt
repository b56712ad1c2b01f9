/*
 * Adapts a school admin item and its callbacks into a (Composer, Int) lambda that draws it through
 * schoolAdminItemView.
 */
package com.example.ui.screens

import androidx.compose.runtime.Composer
import com.example.ui.SchoolAdminItem

/**
 * Calls nothing itself; each run of the returned lambda passes the captured values in their order,
 * then the composer and changed flags last.
 */
internal fun bindSchoolAdminItemView(
    item: SchoolAdminItem,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onDelete: () -> Unit,
    onWhatsApp: () -> Unit,
    onForceExpire: () -> Unit,
    onToggleSubscription: (Any?) -> Unit,
    onToggleOnline: (Any?) -> Unit,
    onActivate: () -> Unit,
    onResetCommission: () -> Unit,
    onLock: (Any?) -> Unit,
    defaultMask: Int,
    defaultMask1: Int,
    defaultMask2: Int
): (Composer, Int) -> Unit = { composer, changed ->
    schoolAdminItemView(
        item,
        onApprove,
        onReject,
        onDelete,
        onWhatsApp,
        onForceExpire,
        onToggleSubscription,
        onToggleOnline,
        onActivate,
        onResetCommission,
        onLock,
        defaultMask,
        defaultMask1,
        defaultMask2,
        composer,
        changed
    )
}
