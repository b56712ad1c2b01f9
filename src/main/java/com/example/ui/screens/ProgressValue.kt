/*
 * Holds a fixed float and returns it each time it is invoked.
 */
package com.example.ui.screens

class ProgressValue(private val progress: Float) : Function0<Float> {
    override fun invoke(): Float = progress
}
