/*
 * Stores flight alarms in the SQLite table alarms, where each row keeps a flight's airlines,
 * actual date and time, id, minutes ahead, the whole flight as JSON and, when the date parses, the
 * alarm moment in epoch milliseconds. An instance pairs a Flight with its minutes ahead; it is
 * built directly or from a cursor row, and saveToDatabase writes it after removing rows with the
 * same date and flight id. The Companion holds the queries and forwards the static column names,
 * and alarmTimeFor and formatAlarmDate share one static date format.
 */
package com.evvozo.taoyuanairport.flights;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.model.Flight;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class FlightAlarm {

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the flight's actual date and time minus aheadMinutes, parsed in the model's time
         * zone, or null if it doesn't parse. With actual time 00:10 and aheadMinutes = 30 the
         * result is 23:40 on the previous day.
         */
        public final Calendar alarmTimeFor(Flight flight, int aheadMinutes) {
            try {
                Calendar alarmTime = Calendar.getInstance();
                // Sets the shared format's zone before parsing, so the flight's date and time are
                // read as wall-clock values in the model's zone; formatAlarmDate later uses
                // whatever zone was last set here.
                FlightAlarm.getDateFormat().setTimeZone(App.getModel().getTimeZone());
                // The pattern takes one- or two-digit day, hour and minute, so "7:5" and "07:05"
                // parse to the same time.
                alarmTime.setTime(FlightAlarm.getDateFormat().parse(flight.getActualDate() + " " + flight.getActualTime()));
                alarmTime.add(Calendar.MINUTE, -aheadMinutes);
                return alarmTime;
            } catch (ParseException e) {
                Log.e("FlightAlarm", "Failed to parse date", e);
                // Callers get null for an unparsable date; toContentValues then leaves the alarm
                // column unset.
                return null;
            }
        }

        public final Cursor queryAlarms(SQLiteDatabase db) {
            // Returns all columns, so the FlightAlarm(Cursor) constructor finds json and ahead,
            // sorted by alarm time ascending; in SQLite, rows with a NULL alarm come first.
            return db.query(getTableName(), null, null, null, null, null, getAlarmColumn());
        }

        public final int deleteAlarm(SQLiteDatabase db, Flight flight) {
            Log.i("FlightAlarm", "Delete alarm from db: " + flight.getFlightId());
            // Deletes every row with this flight's actual date and id and returns how many were
            // removed; alarms are matched by that pair, not by _id.
            return db.delete(getTableName(), getDateColumn() + " = ? AND " + getFlightColumn() + " = ?", new String[]{flight.getActualDate(), flight.getFlightId()});
        }

        public final int countAlarms(SQLiteDatabase db, Flight flight) {
            // Rows are matched as deleteAlarm matches them: by actual date and flight id.
            return (int) DatabaseUtils.queryNumEntries(db, getTableName(), getDateColumn() + " = ? AND " + getFlightColumn() + " = ?", new String[]{flight.getActualDate(), flight.getFlightId()});
        }

        public final String formatAlarmDate(Calendar calendar) {
            // Uses the parsing pattern, so fields aren't zero-padded: 07:05 formats as "7:5".
            return FlightAlarm.getDateFormat().format(calendar.getTime());
        }

        /**
         * These getters forward to FlightAlarm's static ones so callers can reach the names
         * through companion.
         */
        public final String getAlarmColumn() {
            return FlightAlarm.getAlarmColumn();
        }

        public final String getAheadColumn() {
            return FlightAlarm.getAheadColumn();
        }

        public final String getAirlinesColumn() {
            return FlightAlarm.getAirlinesColumn();
        }

        public final String getCreateTableSql() {
            return FlightAlarm.getCreateTableSql();
        }

        public final String getDateColumn() {
            return FlightAlarm.getDateColumn();
        }

        public final String getFlightColumn() {
            return FlightAlarm.getFlightColumn();
        }

        public final String getJsonColumn() {
            return FlightAlarm.getJsonColumn();
        }

        public final String getTableName() {
            return FlightAlarm.getTableName();
        }

        public final String getTimeColumn() {
            return FlightAlarm.getTimeColumn();
        }
    }

    public static final Companion companion;

    /**
     * Shared by parsing and formatting; alarmTimeFor changes its time zone on each call.
     */
    private static final SimpleDateFormat dateFormat;

    private static String tableName;

    private static String columnAirlines;

    private static String columnDate;

    private static String columnTime;

    private static String columnAlarm;

    private static String columnFlight;

    private static String columnAhead;

    private static String columnJson;

    private static String createTableSql;

    /**
     * Minutes subtracted from the flight's actual time to get the alarm time; stored in the ahead
     * column.
     */
    private final int aheadMinutes;

    private final Flight flight;

    static {
        companion = new Companion();
        dateFormat = new SimpleDateFormat("yyyy/MM/d H:m", Locale.getDefault());
        tableName = "alarms";
        columnAirlines = "airlines";
        columnDate = "date";
        columnTime = "time";
        columnAlarm = "alarm";
        columnFlight = "flight";
        columnAhead = "ahead";
        columnJson = "json";
        // Reads the name fields assigned above, so moving it ahead of them would put "null" in
        // place of each name.
        createTableSql = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columnAirlines + " TEXT, " + columnDate + " TEXT, " + columnTime
                + " TEXT, " + columnAlarm + " INTEGER, " + columnFlight + " TEXT, " + columnAhead + " INTEGER, " + columnJson + " TEXT);";
    }

    public FlightAlarm(Cursor cursor) {
        // Only json and ahead are read; the flight is rebuilt from its JSON and the other columns
        // are ignored.
        this(Flight.Companion.fromJson(cursor.getString(cursor.getColumnIndex(columnJson))), cursor.getInt(cursor.getColumnIndex(columnAhead)));
    }

    public final void saveToDatabase(SQLiteDatabase db) {
        Log.i("FlightAlarm", "Add alarm to db: " + flight.getFlightId());
        // Deleting first makes the insert replace any earlier alarm for the same actual date and
        // flight id rather than add another row.
        companion.deleteAlarm(db, flight);
        db.insert(tableName, null, toContentValues());
    }

    private final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(columnAirlines, flight.getAirlines());
        contentValues.put(columnDate, flight.getActualDate());
        contentValues.put(columnTime, flight.getActualTime());
        contentValues.put(columnFlight, flight.getFlightId());
        contentValues.put(columnAhead, aheadMinutes);
        contentValues.put(columnJson, flight.toJson());
        // Computed anew from the flight and minutes ahead; a null result leaves the alarm column
        // out, so the row stores NULL there.
        Calendar alarmTime = getAlarmTime();
        if (alarmTime != null) {
            contentValues.put(columnAlarm, alarmTime.getTimeInMillis());
        }
        return contentValues;
    }

    public final Calendar getAlarmTime() {
        // Each call parses again and returns a new Calendar, or null if the date doesn't parse.
        return companion.alarmTimeFor(flight, aheadMinutes);
    }

    public final Flight getFlight() {
        return this.flight;
    }

    public final int getAheadMinutes() {
        return this.aheadMinutes;
    }

    public FlightAlarm(Flight flight, int aheadMinutes) {
        this.flight = flight;
        this.aheadMinutes = aheadMinutes;
    }

    public static final String getAirlinesColumn() {
        return columnAirlines;
    }

    public static final String getDateColumn() {
        return columnDate;
    }

    public static final String getTimeColumn() {
        return columnTime;
    }

    public static final String getAlarmColumn() {
        return columnAlarm;
    }

    public static final String getFlightColumn() {
        return columnFlight;
    }

    public static final String getAheadColumn() {
        return columnAhead;
    }

    public static final String getJsonColumn() {
        return columnJson;
    }

    public static final SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public static final String getCreateTableSql() {
        return createTableSql;
    }

    public static final String getTableName() {
        return tableName;
    }
}
