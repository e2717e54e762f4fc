/*
 * Contract to fetch AppConfig as a Result and to start, stop and query syncing.
 */
package app.repository

import com.github.michaelbull.result.Result
import app.config.AppConfig

interface SyncManager {
    suspend fun fetchConfig(): Result<AppConfig, Throwable>
    fun startSync()
    fun stopSync()
    fun isSyncing(): Boolean
}
