// Stand-in for the easyandroidanimations library, which no registry here serves: the two
// animations the app calls, with only the members it uses.
package com.easyandroidanimations.library

import android.view.View

/** Scales the view in from nothing to full size over the duration. */
class ScaleInAnimation(private val view: View) {
    private var duration = 500L

    fun setDuration(duration: Long): ScaleInAnimation {
        this.duration = duration
        return this
    }

    fun animate() {
        view.scaleX = 0f
        view.scaleY = 0f
        view.visibility = View.VISIBLE
        view.animate().scaleX(1f).scaleY(1f).setDuration(duration)
    }
}

/** Fades the view in from transparent to opaque over the duration. */
class FadeInAnimation(private val view: View) {
    private var duration = 500L

    fun setDuration(duration: Long): FadeInAnimation {
        this.duration = duration
        return this
    }

    fun animate() {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration)
    }
}
