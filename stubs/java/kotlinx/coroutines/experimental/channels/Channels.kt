// Stand-in for kotlinx.coroutines.experimental: that API needs Kotlin 1.3 or older, which cannot build here; it hands on to kotlinx-coroutines 1.x.
@file:OptIn(ObsoleteCoroutinesApi::class)
@file:Suppress("DEPRECATION")

package kotlinx.coroutines.experimental.channels

import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach as consumeEach1

typealias BroadcastChannel<E> = kotlinx.coroutines.channels.BroadcastChannel<E>

fun <E> BroadcastChannel(capacity: Int): BroadcastChannel<E> = kotlinx.coroutines.channels.BroadcastChannel(capacity)

suspend inline fun <E> ReceiveChannel<E>.consumeEach(action: (E) -> Unit) = consumeEach1(action)
