// Stands in for net.igenius:customcheckbox (not served): its CustomCheckBox view, here a plain
// Android CheckBox.
package net.igenius.customcheckbox

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

class CustomCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CheckBox(context, attrs)
