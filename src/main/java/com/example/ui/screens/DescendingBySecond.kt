/*
 * Orders pairs by their Long second value from largest to smallest.
 */
package com.example.ui.screens

class DescendingBySecond<T> : Comparator<Pair<T, Long>> {
        override fun compare(left: Pair<T, Long>, right: Pair<T, Long>): Int = compareValues(right.second, left.second)
    }
