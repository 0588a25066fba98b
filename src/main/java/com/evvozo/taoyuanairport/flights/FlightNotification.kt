/*
 * Stores flight reminder alarms in SQLite through FlightAlarm and hands them to AlarmManager one
 * at a time. scheduleAlarm saves an alarm, restoreAlarms runs after boot, and handleAlarmFired
 * posts a notification when the flight still has a saved alarm. Each of these opens a
 * FlightNotification, calls rescheduleAlarms and then closes it. When the set alarm fires, its
 * intent starts NotificationService, which calls handleAlarmFired, which in turn sets the next
 * alarm. Notification ids come from a counter in the companion that all instances share.
 */
package com.evvozo.taoyuanairport.flights

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.util.Log
import com.evvozo.taoyuanairport.R
import com.evvozo.taoyuanairport.details.FlightDetailsActivity
import com.evvozo.taoyuanairport.model.Flight
import java.util.Calendar

/**
 * The constructor opens a writable database right away, so every instance needs close(), which
 * each companion entry point calls.
 */
class FlightNotification(context: Context?) {
    private val dbHelper: FlightsDbHelper
    private val database: SQLiteDatabase

    init {
        this.dbHelper = FlightsDbHelper(context)
        this.database = dbHelper.writableDatabase
    }

    /**
     * Alarms set with AlarmManager do not survive a reboot, so after boot they are rebuilt from
     * the table; other actions are ignored.
     */
    class BootCompletedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            if (action != null) {
                when (action) {
                    Intent.ACTION_BOOT_COMPLETED -> FlightNotification.restoreAlarms(context)
                }
            }
        }
    }

    /**
     * This only writes a row; nothing reaches AlarmManager until rescheduleAlarms runs.
     */
    private fun addAlarm(flight: Flight, aheadMinutes: Int) {
        Log.i("NotificationService", "Add alarm for ${flight.flightId} $aheadMinutes")
        val alarm: FlightAlarm = FlightAlarm(flight, aheadMinutes)
        alarm.saveToDatabase(database)
    }

    /**
     * A notification is posted only if countAlarms finds at least one saved row for this flight;
     * otherwise this just logs.
     */
    private fun onAlarmFired(context: Context, flight: Flight) {
        Log.i("NotificationService", "Alarm fired for ${flight.flightId!!}")
        if (FlightAlarm.companion.countAlarms(database, flight) > 0) {
            postNotification(context, flight)
        } else {
            Log.i("NotificationService", "Not in alarm db: ${flight.flightId!!}")
        }
    }

    private fun close() {
        dbHelper.close()
    }

    /**
     * addParentStack builds a back stack so that Back from the details screen leads to its
     * declared parent activity; the flight travels as JSON.
     */
    private fun buildContentIntent(context: Context, flight: Flight): PendingIntent {
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
        val intent = Intent(context, FlightDetailsActivity::class.java)
        intent.action = "FROM_NOTIFICATION"
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("EXTRA_FLIGHT", flight.toJson())
        stackBuilder.addParentStack(FlightDetailsActivity::class.java)
        stackBuilder.addNextIntent(intent)
        // postNotification has already taken this notification's id, so nextId is its own request
        // code and a later notification does not rewrite this one's flight.
        return stackBuilder.getPendingIntent(nextId, PendingIntent.FLAG_UPDATE_CURRENT)!!
    }

    /**
     * Because setAlarm reuses one PendingIntent, setting an alarm replaces the previous one, so at
     * most one alarm is live. For example, with saved alarms at 10:00, 12:00 and 14:00 and the
     * time now 11:00, the 10:00 alarm is skipped, 12:00 is set and the loop stops. If setAlarm
     * returns false, the loop moves on to the next row.
     */
    private fun rescheduleAlarms(context: Context): Boolean {
        val cursor: Cursor = FlightAlarm.companion.queryAlarms(database)
        val now = Calendar.getInstance()
        while (cursor.moveToNext()) {
            val alarm: FlightAlarm = FlightAlarm(cursor)
            // Rows come ordered by alarm time: the first one still to come is set, and alarms
            // that have passed (fired ones stay saved) are skipped.
            if (alarm.alarmTime?.after(now) == true && setAlarm(context, alarm.flight, alarm.aheadMinutes)) {
                break
            }
        }
        cursor.close()
        return true
    }

    private fun buildNotification(context: Context, flight: Flight): Notification {
        val contentIntent: PendingIntent = buildContentIntent(context, flight)
        // NotificationChannel exists only from API 26; recreating a channel with the same id just
        // updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context)
        }
        // The channel id must match the id that createChannel registers.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, "Alarm")
        builder.setSmallIcon(R.drawable.ic_action_alarm)
        builder.setContentTitle(flight.displayTitle)
        builder.setContentText(flight.getOneLiner(context))
        builder.setColor(Color.WHITE)
        val style: NotificationCompat.BigTextStyle = NotificationCompat.BigTextStyle()
        style.bigText(flight.getSummary(context))
        builder.setStyle(style)
        builder.setContentIntent(contentIntent)
        return builder.build()
    }

    /**
     * nextId++ hands over the current value before buildNotification runs, so the first
     * notification gets id 0 and PendingIntent request code 1, and the second gets id 1 and code
     * 2.
     */
    private fun postNotification(context: Context, flight: Flight) {
        val manager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(nextId++, buildNotification(context, flight))
    }

    class NotificationService : Service() {
        override fun onBind(intent: Intent): IBinder? {
            return null
        }

        /**
         * A null intent goes to the default handling; for any non-null intent, START_NOT_STICKY
         * stops the system from restarting the service with no intent after it is killed.
         */
        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            if (intent != null) {
                val action: String? = intent.action

                if (action != null) {
                    when (action) {
                        ACTION_FIRE_ALARM -> {
                            val json = intent.getStringExtra("EXTRA_FLIGHT")
                            // Reads back the JSON that setAlarm put into the alarm intent.
                            val flight: Flight = Flight.fromJson(json)
                            handleAlarmFired(this, flight)
                        }
                    }
                }
                return Service.START_NOT_STICKY
            }
            return super.onStartCommand(intent, flags, startId)
        }

        companion object {
            const val ACTION_FIRE_ALARM: String = "com.evvozo.taoyuanairport.ACTION_FIRE_ALARM"
        }
    }

    companion object {
        /**
         * The counter lives only in memory, so in a new process it starts again from 0.
         */
        private var nextId: Int = 0

        fun createChannel(context: Context) {
            val channel = NotificationChannel("Alarm",
                context.getString(R.string.channel_alarm_name),
                NotificationManager.IMPORTANCE_HIGH)
            channel.description = context.getString(R.string.channel_alarm_description)
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        /**
         * A null context is passed to FlightsDbHelper, and context!! then throws after the row has
         * been saved.
         */
        fun scheduleAlarm(context: Context?, flight: Flight, aheadMinutes: Int) {
            val notification: FlightNotification = FlightNotification(context)
            notification.addAlarm(flight, aheadMinutes)
            // The saved alarms go to AlarmManager at once, not only after the next boot.
            notification.rescheduleAlarms(context!!)
            notification.close()
        }

        /**
         * The flight here comes from the fired intent's JSON, not from the table.
         */
        fun handleAlarmFired(context: Context, flight: Flight) {
            val notification: FlightNotification = FlightNotification(context)
            notification.onAlarmFired(context, flight)
            // The next saved alarm is set once this one has fired.
            notification.rescheduleAlarms(context)
            notification.close()
        }

        fun restoreAlarms(context: Context) {
            val notification: FlightNotification = FlightNotification(context)
            notification.rescheduleAlarms(context)
            notification.close()
        }

        /**
         * Every call uses the same action, class and request code 0. So FLAG_UPDATE_CURRENT reuses
         * one PendingIntent and overwrites its flight extra. cancel runs before the time check, so
         * a false return still clears the previous alarm.
         */
        private fun setAlarm(context: Context, flight: Flight, aheadMinutes: Int): Boolean {
            val intent = Intent(FlightNotification.NotificationService.ACTION_FIRE_ALARM)
            // A service intent must name its service.
            intent.setClass(context, FlightNotification.NotificationService::class.java)
            intent.putExtra("EXTRA_FLIGHT", flight.toJson())

            val pendingIntent: PendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)

            val alarmTime: Calendar? = FlightAlarm.companion.alarmTimeFor(flight, aheadMinutes)
            if (alarmTime != null) {
                Log.i("NotificationService",
                    "Set alarm: ${FlightAlarm.companion.formatAlarmDate(alarmTime)} for ${flight.flightId}")
                // RTC_WAKEUP runs on wall-clock time and wakes the device; from API 19 on, set()
                // lets the system deliver the alarm later than asked.
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.timeInMillis, pendingIntent)
                return true
            }
            return false
        }
    }
}
