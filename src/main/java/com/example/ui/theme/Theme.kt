/*
 * Wraps content in MaterialTheme with one of three color schemes: the platform's dynamic scheme,
 * or the fixed dark or light palette built from the theme colors. Dark mode follows the system
 * setting unless the caller overrides it, and dynamic color is off by default. Typography always
 * comes from the shared Typography value.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val DarkColorScheme: ColorScheme =
        darkColorScheme(primary = Green80, secondary = GreenGrey80, tertiary = Gold80)

private val LightColorScheme: ColorScheme =
        lightColorScheme(primary = Green40, secondary = GreenGrey40, tertiary = Gold40)

@Composable
fun MyApplicationTheme(
        darkTheme: Boolean = isSystemInDarkTheme(),
        dynamicColor: Boolean = false,
        content: @Composable () -> Unit
) {
    val colorScheme =
            when {
                // Dynamic schemes exist only from Android 12 (S); below it the flag is ignored.
                // For example, dynamicColor=true and darkTheme=true on API 30 skip this branch and
                // yield DarkColorScheme.
                dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    // The context is read only on this branch, since nothing else needs it.
                    val context = LocalContext.current
                    if (darkTheme) dynamicDarkColorScheme(context)
                    else dynamicLightColorScheme(context)
                }
                darkTheme -> DarkColorScheme
                else -> LightColorScheme
            }

    MaterialTheme(colorScheme = colorScheme, typography = Typography, content = content)
}
