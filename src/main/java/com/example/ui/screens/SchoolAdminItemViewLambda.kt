package com.example.ui.screens

import androidx.compose.runtime.Composer
import com.example.ui.SchoolAdminItem

/**
 * Captures the item, ten callbacks and three flag ints, then forwards them with the composer and
 * change mask to schoolAdminItemView.
 */
internal fun schoolAdminItemViewLambda(
    item: SchoolAdminItem,
    action1: () -> Unit,
    action2: () -> Unit,
    action3: () -> Unit,
    action4: () -> Unit,
    action5: () -> Unit,
    action6: (Any?) -> Unit,
    action7: (Any?) -> Unit,
    action8: () -> Unit,
    action9: () -> Unit,
    action10: (Any?) -> Unit,
    flags: Int,
    flags1: Int,
    flags2: Int
): (Composer, Int) -> Unit = { composer, changed ->
    schoolAdminItemView(
        item,
        action1,
        action2,
        action3,
        action4,
        action5,
        action6,
        action7,
        action8,
        action9,
        action10,
        flags,
        flags1,
        flags2,
        composer,
        changed
    )
}
