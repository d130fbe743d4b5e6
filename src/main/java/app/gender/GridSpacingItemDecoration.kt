/*
 * Adds grid spacing between RecyclerView items: every item past the first row gets a top gap, and
 * each side gets half the horizontal spacing, so two neighbours add up to the full spacing, with
 * none on the outer edges.
 */
package app.gender

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spacing: Int,
    private val verticalSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager = parent.layoutManager as? GridLayoutManager

        val spanCount = layoutManager?.spanCount ?: 0
        val position = parent.getChildAdapterPosition(view)

        // With spanCount 3, positions 0 to 2 get no top gap and position 3 onward get
        // verticalSpacing.
        if (position >= spanCount) {
            outRect.top = verticalSpacing
        }

        if (position == 0 && spanCount == 0) {
            outRect.top = 0
        }

        outRect.left = spacing / 2
        outRect.right = spacing / 2

        // Without a GridLayoutManager, spanCount is 0, so the modulo checks below would divide by
        // zero.
        if (spanCount == 0) {
            return
        }

        // No outer spacing on the first and last column
        if (position % spanCount == 0) {
            outRect.left = 0
        }
        if (position % spanCount == spanCount - 1) {
            outRect.right = 0
        }
    }
}
