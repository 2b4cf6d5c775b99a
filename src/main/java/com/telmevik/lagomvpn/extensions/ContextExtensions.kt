/*
 * Two helpers that tell where code is running: which process, and which activity a context belongs
 * to.
 */
package com.telmevik.lagomvpn.extensions

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Process

/**
 * True in the app's own process (named after the package), false in the VPN service's. A process
 * whose name can't be read counts as the main one.
 */
fun isMainProcess(context: Context): Boolean {
    // From API 28 the process name is read directly; before that, it is looked up among the
    // running processes by this pid.
    val processName = if (isPPlus()) {
        Application.getProcessName()
    } else {
        context.getSystemService(ActivityManager::class.java)?.runningAppProcesses
            ?.firstOrNull { it.pid == Process.myPid() }?.processName
    }
    // A null name returns true, so a failed lookup is treated as the main process.
    return processName == null || processName == context.packageName
}

/** The Activity behind this context, unwrapping ContextWrappers; null if there is none. */
fun Context.findActivity(): Activity? {
    var current: Context = this
    // The loop stops at the first context that is not a wrapper. Such a context is never an
    // Activity, so a plain Application context gives null.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
