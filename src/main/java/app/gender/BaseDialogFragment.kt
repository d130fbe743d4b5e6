/*
 * Lets a subclass choose its dialog layout by id, as DeleteAccountDialog does from its init block.
 */
package app.gender

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A dialog whose content is the layout given with setLayoutRes.
 */
open class BaseDialogFragment : DialogFragment() {

    /**
     * Must be set before onCreateView runs, because inflating the default 0 throws.
     */
    private var layoutRes: Int = 0

    fun setLayoutRes(layoutRes: Int) {
        this.layoutRes = layoutRes
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)
}
