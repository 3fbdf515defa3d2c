// Stand-in for the swipe-menu RecyclerView library (not served by any registry here): only the members the app calls.
package com.swipemenu

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

// Each row's root is a ViewGroup whose LAST child is its menu (GONE in the row layout):
// a left swipe over a row shows it, a right swipe or closeMenu() hides it.
class SwipeMenuRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var row: View? = null
    private var openMenu: View? = null

    fun closeMenu() {
        openMenu?.visibility = View.GONE
        openMenu = null
    }

    // A row that takes clicks gets its events through onInterceptTouchEvent, others through onTouchEvent.
    override fun onInterceptTouchEvent(e: MotionEvent) = swipe(e) || super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent): Boolean {
        swipe(e)
        return super.onTouchEvent(e)
    }

    // True once the gesture is a horizontal swipe (then the row gets no click).
    private fun swipe(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x; downY = e.y
                row = findChildViewUnder(e.x, e.y)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - downX
                if (row != null && abs(dx) > slop && abs(dx) > abs(e.y - downY)) {
                    if (dx < 0) open(row) else closeMenu()
                    row = null // one swipe per gesture
                    return true
                }
            }
        }
        return false
    }

    private fun open(r: View?) {
        val group = r as? ViewGroup ?: return
        if (group.childCount == 0) return
        val menu = group.getChildAt(group.childCount - 1)
        if (menu !== openMenu) closeMenu()
        menu.visibility = View.VISIBLE
        openMenu = menu
    }
}
