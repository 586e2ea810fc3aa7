/*
 * Tracks a drag-to-reorder gesture over a LazyList. onDragStart picks the visible item under the
 * touch. onDrag accumulates distance and reports swaps through onMove, then follows the item to
 * its new index. onDragInterrupted resets everything. The fields are Compose state, so readers
 * recompose.
 */
package com.obroto.ui.screens

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

internal class DragDropListState(
    private val lazyListState: LazyListState,
    private val onMove: (Int, Int) -> Unit,
) {
    /**
     * Null when no drag is active.
     */
    var draggingItemIndex by mutableStateOf<Int?>(null)
        private set
    private var draggingItemInitialOffset by mutableStateOf(0)
    private var draggedDistance by mutableStateOf(0f)

    /**
     * Null when no drag is active or the dragged item is scrolled out of view.
     */
    private val draggingItemLayoutInfo: LazyListItemInfo?
        get() = lazyListState.layoutInfo.visibleItemsInfo
            .firstOrNull { it.index == draggingItemIndex }

    /**
     * Visual shift equals start offset plus drag distance minus current offset: started at 100,
     * dragged 30, now laid out at 160 gives -30.
     */
    val draggingItemOffset: Float
        get() = draggingItemLayoutInfo?.let { item ->
            draggingItemInitialOffset + draggedDistance - item.offset
        } ?: 0f

    fun onDragStart(offset: Offset) {
        // Ranges are inclusive, so a y exactly on a shared edge matches the earlier item.
        lazyListState.layoutInfo.visibleItemsInfo
            .firstOrNull { item -> offset.y.toInt() in item.offset..item.offset + item.size }
            ?.also { item ->
                draggingItemIndex = item.index
                draggingItemInitialOffset = item.offset
            }
    }

    fun onDragInterrupted() {
        draggingItemIndex = null
        draggedDistance = 0f
        draggingItemInitialOffset = 0
    }

    fun onDrag(offsetY: Float) {
        draggedDistance += offsetY
        // Distance is accumulated before this check, so it stays right while the item is off
        // screen.
        val draggingInfo = draggingItemLayoutInfo ?: return
        // Offset plus shift gives the item's on-screen top.
        val itemMidpoint = draggingInfo.offset + draggingItemOffset + draggingInfo.size / 2f
        // Move onto the other visible item that the dragged item's midpoint is over
        lazyListState.layoutInfo.visibleItemsInfo
            .firstOrNull { item ->
                item.index != draggingInfo.index &&
                        itemMidpoint.toInt() in item.offset..item.offset + item.size
            }?.also { item ->
                onMove(draggingInfo.index, item.index)
                // Initial offset and distance are kept, so the shift is recomputed against the new
                // slot's offset.
                draggingItemIndex = item.index
            }
    }
}
