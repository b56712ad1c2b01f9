/*
 * Holds the fixed pieces of UI for the financial AI dialog as composable lambdas kept in vals, so
 * a call site passes one straight into a slot parameter instead of writing that content inline.
 * Because each is a val on an object, every use receives the same lambda instance. None of them
 * reads or keeps any state, so they can be used in any order. The receiver type tells where each
 * fits: plain lambdas suit icon or label slots, the RowScope ones suit content slots that lay
 * children out in a row, such as a button's, and the LazyItemScope one is meant as the content of
 * a lazy list item. Icons that stand alone carry a French content description for accessibility,
 * while icons placed beside a text label pass null so that screen readers announce only the label.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the financial AI dialog.
object FinancialAiDialogParts {

    // "Gemini" badge label
    internal val geminiBadge: @Composable () -> Unit = {
        Text(
            "Gemini",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color(0xFFA5B4FC),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Close icon
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            "Fermer",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }

    // Retry button content
    internal val retryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Refresh, null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("R\u00e9essayer", fontSize = 13.sp)
    }

    // Copy icon
    internal val copyIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ContentCopy,
            "Copier",
            modifier = Modifier.size(15.dp),
            tint = Color(0xFF94A3B8)
        )
    }

    // Small copy icon
    internal val smallCopyIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ContentCopy,
            "Copier",
            modifier = Modifier.size(14.dp),
            tint = Color(0xFF94A3B8)
        )
    }

    // Loading indicator row shown while the answer is being generated
    internal val pendingAnswerRow: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFF1E293B))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The spinner is given no progress value, so it keeps turning for as long as the
            // caller shows this row. At 14dp with a 2dp stroke it stays level with the small text
            // beside it, and the row's spacedBy(8.dp) puts 8dp between the two.
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                color = Color(0xFF8B5CF6),
                strokeWidth = 2.dp
            )
            // The row's modifier runs clip, then background, then padding. Clipping first makes
            // the dark fill follow the 10dp rounded corners, and padding last keeps the 12dp by
            // 8dp inset inside the filled area rather than around it. This text uses the same
            // slate grey as the copy icons.
            Text(
                "Gemini r\u00e9fl\u00e9chit et r\u00e9dige sa r\u00e9ponse...",
                color = Color(0xFF94A3B8),
                fontSize = 11.5.sp
            )
        }
    }

    // Input placeholder
    internal val questionPlaceholder: @Composable () -> Unit = {
        Text(
            "Poser une question \u00e0 l'IA sur les finances...",
            color = Color(0xFF64748B),
            fontSize = 12.sp
        )
    }

    // Send icon
    internal val sendIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.Send,
            "Envoyer",
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }

    // Close button label
    internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Fermer", color = Color.White, fontSize = 12.sp)
    }

    // Copy icon (white)
    internal val copyButtonIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ContentCopy,
            "Copier",
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }

    // Share button content
    internal val shareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Share,
            null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(6.dp))
        Text(
            "Partager",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Regenerate icon
    internal val regenerateIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Refresh,
            "R\u00e9g\u00e9n\u00e9rer",
            modifier = Modifier.size(18.dp),
            tint = Color(0xFFA5B4FC)
        )
    }
}
