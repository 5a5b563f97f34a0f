/*
 * Child lookup by index that throws instead of returning null.
 */
package app.views

import android.view.View
import android.view.ViewGroup

fun ViewGroup.get(index: Int): View {
    return getChildAt(index) ?: throw IndexOutOfBoundsException(
        "Index: $index, Size: $childCount"
    )
}
