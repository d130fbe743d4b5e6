package dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.gender.BaseDialogFragment
import kr.pelvara.common.R
import repository.GreetingRepository

/**
 * Takes the text of a new auto greeting, stores it and tells the listener.
 */
class AddAutoGreetingDialog : BaseDialogFragment() {

    private var listener: (() -> Unit)? = null

    init {
        setLayoutRes(R.layout.dialog_add_auto_greeting)
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.buttonAdd).setOnClickListener {
            // Blank text is not stored and the dialog stays open.
            val text = view.findViewById<EditText>(R.id.editTextGreeting).text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            GreetingRepository.addGreeting(text)
            listener?.invoke()
            dismiss()
        }
        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }
    }
}
