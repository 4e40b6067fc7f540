package com.lordavan.labelscanner.shadows

import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Compose desktop's ui-test runs composition on the AWT thread; on a phone it runs on the main
 * thread, so this makes Robolectric's main thread Compose's UI thread (robolectric.properties).
 */
@Implements(className = "androidx.compose.ui.test.DesktopSynchronization_desktopKt", isInAndroidSdk = false)
class ShadowDesktopSynchronization {
    companion object {
        @JvmStatic
        @Implementation
        fun isOnUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

        @JvmStatic
        @Implementation
        fun <T> runOnUiThread(action: () -> T): T {
            // A call from another thread fails at once instead of running the action off the main
            // thread.
            check(isOnUiThread()) { "Compose UI-test call from ${Thread.currentThread().name}, not the main thread" }
            return action()
        }
    }
}
