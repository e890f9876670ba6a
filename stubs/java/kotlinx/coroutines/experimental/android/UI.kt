// Stand-in for kotlinx.coroutines.experimental: that API needs Kotlin 1.3 or older, which cannot build here; it hands on to kotlinx-coroutines 1.x.
package kotlinx.coroutines.experimental.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

val UI: MainCoroutineDispatcher get() = Dispatchers.Main
