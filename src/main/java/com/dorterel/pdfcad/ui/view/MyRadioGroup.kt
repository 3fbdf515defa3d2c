package com.dorterel.pdfcad.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

/** A RadioGroup whose buttons may sit in nested rows: one of all its buttons is checked. */
class MyRadioGroup(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs) {
    private var listener: OnCheckedChangeListener? = null
    private val buttons = mutableListOf<RadioButton>()

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        collect(this)
        buttons.forEach { button ->
            button.setOnCheckedChangeListener { checked, isChecked ->
                if (isChecked) {
                    buttons.filter { it !== checked }.forEach { it.isChecked = false }
                    listener?.onCheckedChanged(this, checked.id)
                }
            }
        }
    }

    private fun collect(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            when (val child = group.getChildAt(i)) {
                is RadioButton -> buttons.add(child)
                is ViewGroup -> collect(child)
            }
        }
    }
}
