package fr.quavivia.kairos.notify

import android.content.BroadcastReceiver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs [block] in [scope] while keeping the [BroadcastReceiver] alive via `goAsync`;
 * the pending result is finished once the block completes or fails.
 */
internal fun BroadcastReceiver.runAsync(scope: CoroutineScope, block: suspend () -> Unit) {
    val pending = goAsync()
    scope.launch {
        try {
            block()
        } finally {
            // Finishing in finally releases the receiver even when the block throws.
            pending.finish()
        }
    }
}
