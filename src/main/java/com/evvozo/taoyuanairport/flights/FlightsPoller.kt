/*
 * Polls flights in the background through an AlarmManager alarm that fires BackgroundService.
 * start sets an immediate alarm unless one is already pending, stop cancels the alarm and its
 * PendingIntent, and restart does both. Each service run asks the model to fetch when a network is
 * connected. scheduleNext then re-arms the alarm after the user's interval, and the chain ends
 * when that interval is zero or less. BackgroundJob runs FlightsPollTask when a job starts and
 * cancels it when the job stops.
 */
package com.evvozo.taoyuanairport.flights

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build

import com.evvozo.taoyuanairport.App
import com.evvozo.taoyuanairport.AppPreferences
import com.evvozo.taoyuanairport.b.Logger

object FlightsPoller {

    // Constants
    private const val TAG = "FlightsPoller"

    fun start(ctx: Context) {
        Logger.info(TAG, "start")
        if (hasPendingUpdate(ctx)) {
            Logger.info(TAG, "skip because of pending update")
            return
        }

        // Zero minutes makes the alarm fire at once.
        scheduleAlarm(ctx, 0)
    }

    fun restart(ctx: Context) {
        Logger.info(TAG, "restart")
        stop(ctx)
        start(ctx)
    }

    fun stop(ctx: Context) {
        Logger.info(TAG, "stop")
        BackgroundService.cancelAlarm(ctx)
    }

    // Implementation module for service poller
    internal class BackgroundService : IntentService("FlightsPoller") {

        override fun onHandleIntent(intent: Intent?) {
            Logger.info(TAG, "onHandleIntent: ${intent!!}")
            if (isConnected(this)) {
                App.getModel().start()
            }
            // The next poll is scheduled even when offline, so an offline run does not end the
            // polling chain.
            scheduleNext(this)
        }

        companion object ServiceCompanion {
            fun scheduleAlarm(ctx: Context, minutes: Int) {
                Logger.info(TAG, "schedule polling: $minutes mins")

                val pendingIntent: PendingIntent = getPendingIntent(ctx)
                val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Minutes become milliseconds in Int arithmetic: 15 gives 900,000 ms. RTC uses
                // wall-clock time and does not wake a sleeping device.
                val triggerAtMillis = System.currentTimeMillis() + minutes * 60 * 1000
                am.set(AlarmManager.RTC, triggerAtMillis, pendingIntent)
            }

            fun cancelAlarm(ctx: Context) {
                val pendingIntent = getPendingIntent(ctx)
                val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                am.cancel(pendingIntent)
                // Cancelling the PendingIntent as well makes isAlarmScheduled's lookup return
                // null. Cancelling only the alarm would leave start believing an update is still
                // pending.
                pendingIntent.cancel()
            }

            fun isAlarmScheduled(ctx: Context): Boolean {
                // Uses the same component and request code 0 as getPendingIntent, so
                // FLAG_NO_CREATE finds the existing intent without creating one.
                return PendingIntent.getService(ctx, 0, Intent(ctx, BackgroundService::class.java), PendingIntent.FLAG_NO_CREATE) != null
            }

            private fun getPendingIntent(context: Context): PendingIntent {
                val intent = Intent(context, BackgroundService::class.java)
                // Flags 0 return any matching PendingIntent. Setting an alarm with it replaces the
                // earlier alarm instead of adding a second.
                return PendingIntent.getService(context, 0, intent, 0)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    internal class BackgroundJob : JobService() {

        /**
         * Kept so that onStopJob can cancel the task still running.
         */
        private var pollTask: AsyncTask<Void, Void, Void>? = null

        override fun onStartJob(jobParams: JobParameters): Boolean {
            Logger.info(TAG, "onStartJob")
            pollTask = FlightsPollTask(this, jobParams)
            pollTask!!.execute()
            return true // works asynchronously
        }

        override fun onStopJob(params: JobParameters): Boolean {
            Logger.info(TAG, "onStopJob")

            pollTask?.cancel(true)
            pollTask = null
            // Returning true asks the system to reschedule the stopped job.
            return true
        }
    }

    // Private utility functions

    fun scheduleNext(context: Context) {
        Logger.info(TAG, "scheduleNext")

        // Use user interval
        val minutes = AppPreferences.getUpdateInterval(context).toInt()
        Logger.info(TAG, "update interval: $minutes minutes")

        // A zero or negative interval sets no alarm. Polling then stays stopped until start or
        // restart is called again.
        if (minutes <= 0) {
            // auto poll disabled by user setting
            return
        }

        // Schedule next based on user preference
        scheduleAlarm(context, minutes)
    }

    /**
     * A null active network counts as offline, and so does a network that is not connected.
     */
    fun isConnected(context: Context): Boolean {
        var result = false
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager.activeNetworkInfo != null) {
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo.isConnected) {
                result = true
            }
        }
        return result
    }

    private fun hasPendingUpdate(context: Context) : Boolean {
        return BackgroundService.isAlarmScheduled(context)
    }

    private fun scheduleAlarm(context: Context, minutes: Int) {
        BackgroundService.scheduleAlarm(context, minutes)
    }
}
