package common.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

object TextWatchers {

    /**
     * Calls back with the whole text after every change. It runs once the change is complete, so
     * the callback may set the text again (that change calls it once more).
     */
    fun onTextChanged(editText: EditText, onChanged: (String) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onChanged(s?.toString() ?: "")
            }
        })
    }
}
