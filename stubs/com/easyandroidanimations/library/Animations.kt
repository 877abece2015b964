// Stand-in for the easyandroidanimations library, which no registry here serves: the two
// animations the app calls, with only the members it uses.
package com.easyandroidanimations.library

import android.view.View

abstract class ViewAnimation(protected val view: View) {
    protected var duration = 500L

    fun setDuration(duration: Long): ViewAnimation {
        this.duration = duration
        return this
    }

    abstract fun animate()
}

/** Scales the view in from nothing to full size over the duration. */
class ScaleInAnimation(view: View) : ViewAnimation(view) {
    override fun animate() {
        view.scaleX = 0f
        view.scaleY = 0f
        view.visibility = View.VISIBLE
        view.animate().scaleX(1f).scaleY(1f).setDuration(duration)
    }
}

/** Fades the view in from transparent to opaque over the duration. */
class FadeInAnimation(view: View) : ViewAnimation(view) {
    override fun animate() {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration)
    }
}
