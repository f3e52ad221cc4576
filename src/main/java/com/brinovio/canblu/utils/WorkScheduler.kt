/*
 * Holds the WorkManager worker that uploads the diagnostics log. doWork builds a Retrofit client,
 * posts the file as plain text under the "debuglog" name, and turns the server's JSON answer or a
 * network failure into a work result.
 */
package com.brinovio.canblu.utils

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.page.service.ServerApi
import com.brinovio.canblu.view.pages.service.SimpleResponse
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit
import java.io.File
import java.io.IOException

/**
 * Background work of the app.
 */
object WorkScheduler {

    /**
     * Sends the diagnostics file file0.log, written by SendDiagnosticsAction, to the server. The
     * work runs once a network is available; a send that cannot reach the server is retried
     * later, a send the server refuses fails.
     */
    class SyncDataWithServer(context: Context, workerParams: WorkerParameters) :
        Worker(context, workerParams) {

        override fun doWork(): Result {
            val logFile = File(applicationContext.filesDir, "file0.log")
            // The base URL is the system property upgrade.server when set, as in UpgradeHandler.
            val service = Retrofit.Builder()
                .baseUrl(System.getProperty("upgrade.server", "https://upgrade.example/"))
                .build()
                .create(ServerApi::class.java)
            return try {
                val response = service.sendLogFile(
                    "debuglog",
                    RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), logFile)
                ).execute()
                // An empty or unsuccessful response gives a null body; Gson returns null for a
                // null string, so the work fails.
                val answer = Gson().fromJson(response.body()?.string(), SimpleResponse::class.java)
                if (answer != null && answer.status == "success") Result.success() else Result.failure()
            } catch (e: IOException) {
                // Only IOException leads to a retry; any other exception propagates out of doWork.
                Result.retry()
            }
        }
    }
}
