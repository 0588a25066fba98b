/*
 * Represents one flight record that the shared Gson instance reads from and writes to JSON. Gson
 * skips the @Transient fields, so flightId, fromTo, flightType and group never appear in toJson
 * output. postProcess fills flightId, fromTo and flightType from the raw JSON fields. The type
 * predicates, displayTitle, airlinesCode and match all read those derived fields, so they only
 * give useful results once postProcess has run.
 */
package com.evvozo.taoyuanairport.model

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.evvozo.taoyuanairport.App
import com.evvozo.taoyuanairport.R
import com.evvozo.taoyuanairport.b.PostProcessingFactory
import com.evvozo.taoyuanairport.b.PostProcessingFactory.PostProcessable
import java.io.Serializable
import java.util.Locale

class Flight : PostProcessable, Serializable {
    /**
     * Built in postProcess by joining airlineCode and flightNumber, e.g. "BR" + "198" gives
     * "BR198".
     */
    @Transient var flightId: String? = null

    @Transient var group  = 0

    enum class Kind {
        PASSENGER, CARGO;

        /**
         * These lower-case strings match the raw "kind" values that postProcess compares against.
         */
        override fun toString() = when(this) {
            PASSENGER -> "passenger"
            CARGO -> "cargo"
        }
    }

    enum class Type {
        INVALID, PASSENGER_DEPARTURE, PASSENGER_ARRIVAL, CARGO_DEPARTURE, CARGO_ARRIVAL, ANY;

        /**
         * Swaps cargo and passenger while keeping the direction. INVALID and ANY are returned
         * unchanged for either kind.
         */
        fun switchKind(kind: Kind) = when(kind) {
            Kind.PASSENGER -> when (this) {
                CARGO_ARRIVAL -> PASSENGER_ARRIVAL
                CARGO_DEPARTURE -> PASSENGER_DEPARTURE
                else -> this
            }
            Kind.CARGO -> when (this) {
                PASSENGER_ARRIVAL -> CARGO_ARRIVAL
                PASSENGER_DEPARTURE -> CARGO_DEPARTURE
                else -> this
            }
            else -> INVALID
        }
    }

    // JSON fields.
    @SerializedName("id") var id: String? = null
    @SerializedName(value = "flight_no") var flightNumber: String? = null
    /**
     * Derived in postProcess from typeString and kind, not read from JSON.
     */
    @Transient var flightType: Type = Type.INVALID

    @SerializedName(value = "check_in") var checkIn: String? = null
    @SerializedName(value = "gate") var gate: String? = null
    @SerializedName(value = "carousel") var carousel: String? = null
    @SerializedName(value = "airlines") var airlines: String? = null
    @SerializedName(value = "airlines_code") var airlineCode: String? = null

    @SerializedName(value = "location") var cityNameChinese: String? = null
    @SerializedName(value = "location_code") var cityCode: String? = null
    @SerializedName(value = "location_eng") var cityNameEnglish: String? = null

    @SerializedName(value = "via") var otherCityNameChinese: String? = null
    @SerializedName(value = "via_code") var otherCityCode: String? = null
    @SerializedName(value = "via_eng") var otherCityNameEnglish: String? = null

    @SerializedName(value = "schedule_date") var estimatedDate: String? = null
    @SerializedName(value = "schedule_time") var estimatedTime: String? = null
    @SerializedName(value = "actual_date") var actualDate: String? = null
    @SerializedName(value = "actual_time") var actualTime: String? = null
    @SerializedName(value = "status") var status: String? = null
    @SerializedName(value = "code_share") var codeShare: String? = null
    @SerializedName(value = "aircraft") var equipment: String? = null

    @SerializedName(value = "type") var typeString: String? = null
    @SerializedName(value = "terminal")  var terminal: String? = null
    @SerializedName(value = "kind") var kind: String? = null

    @Transient var fromTo: String? = null

    // Normalizes the deserialized fields and derives the transient ones.
    override fun postProcess() {
        // The !! requires a non-null estimatedTime, or this throws. Longer values are cut to hours
        // and minutes, e.g. "14:35:00" becomes "14:35".
        if (estimatedTime?.length!! > 5) {
            estimatedTime = estimatedTime?.substring(0, 5)
        }
        if (actualTime?.length!! > 5) {
            actualTime = actualTime?.substring(0, 5)
        }
        // Throws if either code is null, since both are force-unwrapped.
        flightId = airlineCode!! + flightNumber!!
        fromTo = cityNameChinese

        // A status mixing English and other text gets the filtered parts removed.
        if (status?.contains(englishRegex)==true && status?.contains(nonEnglishRegex)==true) {
            status = status?.replace(App.getApplication().resources.getString(R.string.status_filter)
                .toRegex(), "")
        }

        // Only "A" means arrival, so any other typeString, including null, yields a departure. Any
        // kind other than "passenger", including null, yields cargo.
        flightType = if("A" == typeString) {
            if ("passenger" == kind)
                Type.PASSENGER_ARRIVAL
            else
                Type.CARGO_ARRIVAL
        } else {
            if ("passenger" == kind)
                Type.PASSENGER_DEPARTURE
            else
                Type.CARGO_DEPARTURE
        }
    }

    fun getOneLiner(ctx: Context): String {
        return ctx.getString(R.string.actual) + ": " + actualDate + " " + actualTime
    }

    /**
     * trimIndent strips the shared leading whitespace, leaving three lines: terminal, estimated
     * and actual.
     */
    fun getSummary(ctx: Context): String {
        return """
            ${ctx.getString(R.string.terminal)} $terminal
            ${ctx.getString(R.string.estimated)}: $estimatedDate $estimatedTime
            ${ctx.getString(R.string.actual)}: $actualDate $actualTime""".trimIndent()
    }

    val displayTitle: String
        get() = "$airlines $flightId $cityNameChinese"

    /**
     * Takes the first two characters of flightId. A one-character flightId throws, and a null one
     * gives null.
     */
    val airlinesCode: String?
        get() = flightId?.substring(0, 2)?.toUpperCase()

    /**
     * For example, "14:35" gives "14". This is the bucket that isSameHour compares.
     */
    val hourOfEstimatedTime: String?
        get() = estimatedTime?.substring(0, 2)

    /**
     * Two records count as the same flight when scheduled date, airline code and flight number all
     * match.
     */
    fun isSameFlight(f: Flight?): Boolean {
        return f != null &&
                estimatedDate == f.estimatedDate &&
                airlineCode == f.airlineCode &&
                flightNumber == f.flightNumber

    }

    /**
     * Groups code-share partners: the codeShare text must be non-empty and equal, and the
     * scheduled date must match.
     */
    fun isJointFlight(f: Flight?): Boolean {
        return (f != null &&
                codeShare != null && codeShare!!.isNotEmpty() &&
                codeShare == f.codeShare &&
                estimatedDate == f.estimatedDate)
    }

    fun isSameHour(f: Flight?): Boolean {
        return (f != null &&
                estimatedDate == f.estimatedDate &&
                hourOfEstimatedTime == f.hourOfEstimatedTime)
    }

    val isCargoFlight: Boolean
        get() = flightType == Type.CARGO_DEPARTURE || flightType == Type.CARGO_ARRIVAL

    val isPassengerFlight: Boolean
        get() = flightType == Type.PASSENGER_DEPARTURE || flightType == Type.PASSENGER_ARRIVAL

    val isDeparture: Boolean
        get() = flightType == Type.PASSENGER_DEPARTURE || flightType == Type.CARGO_DEPARTURE

    val isArrival: Boolean
        get() = flightType == Type.PASSENGER_ARRIVAL || flightType == Type.CARGO_ARRIVAL

    /**
     * Fields are lower-cased but constraint is not, so the match is case-insensitive only for a
     * lower-case constraint. The checks short-circuit in order, and reaching a null field throws.
     */
    fun match(constraint: CharSequence): Boolean {
        return (flightId?.toLowerCase(Locale.US)?.contains(constraint)!! ||
                airlines?.toLowerCase(Locale.US)?.contains(constraint)!! ||
                fromTo?.toLowerCase(Locale.US)?.contains(constraint)!!)
    }

    fun toJson(): String {
        return gson.toJson(this)
    }

    companion object {
        @JvmField
        val gson: Gson = GsonBuilder()
            .registerTypeAdapterFactory(PostProcessingFactory())
            .create()

        private val englishRegex = "[a-zA-Z]+".toRegex()
        private val nonEnglishRegex = "[^a-z^A-Z]+".toRegex()

        @JvmStatic
        fun fromJson(json: String?): Flight = gson.fromJson<Flight>(json, Flight::class.java)
    }
}
