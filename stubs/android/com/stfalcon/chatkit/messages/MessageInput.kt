// Stands in for com.github.stfalcon:chatkit (not served): the message field with its attachment
// button and send button; send is enabled while there is text, and a submit the listener takes
// empties the field.
package com.stfalcon.chatkit.messages

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

class MessageInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface InputListener {
        fun onSubmit(input: CharSequence): Boolean
    }

    fun interface AttachmentsListener {
        fun onAddAttachments()
    }

    val attachmentButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_input_add)
        contentDescription = "Attach"
    }
    val inputEditText = EditText(context).apply { hint = "Enter a message" }
    val button = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_send)
        contentDescription = "Send"
        isEnabled = false
    }

    private var inputListener: InputListener? = null
    private var attachmentsListener: AttachmentsListener? = null

    init {
        orientation = HORIZONTAL
        addView(attachmentButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(inputEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(button, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                button.isEnabled = !s.isNullOrEmpty()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        button.setOnClickListener {
            if (inputListener?.onSubmit(inputEditText.text.toString()) == true) inputEditText.setText("")
        }
        attachmentButton.setOnClickListener { attachmentsListener?.onAddAttachments() }
    }

    fun setInputListener(listener: InputListener) { inputListener = listener }

    fun setAttachmentsListener(listener: AttachmentsListener) { attachmentsListener = listener }
}
