// Stand-in for kotlinx.coroutines.experimental: that API needs Kotlin 1.3 or older, which cannot build here; it hands on to kotlinx-coroutines 1.x.
@file:OptIn(DelicateCoroutinesApi::class)

package kotlinx.coroutines.experimental

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as launch1

typealias Job = kotlinx.coroutines.Job

fun launch(context: CoroutineContext = Dispatchers.Default, block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.launch1(context, block = block)
