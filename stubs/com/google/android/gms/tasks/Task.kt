// Stand-in for Play services' Task (play-services-tasks is not served here): only what
// kotlinx.coroutines.tasks.await calls.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

abstract class Task<TResult> {
    abstract val isComplete: Boolean
    abstract val isCanceled: Boolean
    abstract val result: TResult
    abstract val exception: Exception?
    abstract fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TResult>): Task<TResult>
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
