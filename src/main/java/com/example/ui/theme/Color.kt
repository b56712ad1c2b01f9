/*
 * Fixed theme palette: the 80 tones feed the dark scheme, the 40 tones the light one.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val Green80 = Color(0xFFA8E5BA)
val GreenGrey80 = Color(0xFFB8CCBC)
val Gold80 = Color(0xFFE8D3A5)

val Green40 = Color(0xFF0B421A)
val GreenGrey40 = Color(0xFF455848)
val Gold40 = Color(0xFF6B5826)
