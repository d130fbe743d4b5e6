/*
 * Sets up the same layout-by-id pattern as BaseDialogFragment, but for a Material bottom sheet. A
 * subclass calls setLayoutRes before the view is created.
 */
package app.gender

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet whose content is the layout given with setLayoutRes.
 */
open class BaseSheetFragment : BottomSheetDialogFragment() {

    private var layoutRes: Int = 0

    fun setLayoutRes(layoutRes: Int) {
        this.layoutRes = layoutRes
    }

    /**
     * Inflates without attaching, and the sheet adds the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)
}
