// Stand-in for Anko (org.jetbrains.anko): no version of it is served.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T> internal constructor(internal val receiver: T)

private val executor = Executors.newCachedThreadPool()

/** Runs task on a background thread; an exception ends up in the returned Future. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> =
    executor.submit<Unit> { AnkoAsyncContext(this).task() }

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    Handler(Looper.getMainLooper()).post { f(receiver) }
}
