/*
 * Attach it to an input together with the error TextView it should hide. Only afterTextChanged
 * acts, and setting GONE frees the error's layout space as well as hiding it.
 */
package app.core

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Hides the error text as soon as the user edits the input again.
 */
class ClearErrorWatcher(private val errorText: TextView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        errorText.visibility = View.GONE
    }
}
