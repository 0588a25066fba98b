/*
 * Holds the extra details fetched for one flight: an ad, a city block, a logo string and an array
 * of phone entries. The city block nests coordinates, current weather, an array of forecasts (each
 * with its own temperature set) and a timezone. `RetrofitFlightRepository.getFlightExtra` fills it
 * through Retrofit's Gson converter, which writes straight into the private fields and matches
 * JSON keys to field names unless `@SerializedName` says otherwise. The getters and setters only
 * read and write those fields, with no checks, defaults or copies.
 */
package com.evvozo.taoyuanairport.model;

import com.google.gson.annotations.SerializedName;

/**
 * Every field in the nested classes is a boxed type or reference, so a key missing from the
 * response leaves it null rather than zero or empty. Callers must null-check each level before
 * reading down, for example getCity() before getCity().getWeather().
 */
public final class FlightExtra {

    /**
     * Latitude and longitude as nullable Doubles. Nothing here enforces the usual degree ranges.
     */
    public static final class Coord {
        private Double lat;
        private Double lon;

        public final Double getLat() {
            return lat;
        }

        public final Double getLon() {
            return lon;
        }

        public final void setLat(Double lat) {
            this.lat = lat;
        }

        public final void setLon(Double lon) {
            this.lon = lon;
        }
    }

    /**
     * One entry of `City.forecasts`. Its temperatures sit in a nested `Temp` object rather than in
     * flat fields as in `Weather`.
     */
    public static final class Forecast {
        private String description;
        /**
         * Kept as the raw string from the response; it is never parsed here.
         */
        private String dt;
        private String icon;
        /**
         * Nullable `Integer`, so an absent id reads as null rather than 0.
         */
        private Integer id;
        private String main;
        /**
         * Null when the forecast entry has no temperature object.
         */
        private Temp temp;

        public final String getDescription() {
            return description;
        }

        public final String getDt() {
            return dt;
        }

        public final String getIcon() {
            return icon;
        }

        public final Integer getId() {
            return id;
        }

        public final String getMain() {
            return main;
        }

        public final Temp getTemp() {
            return temp;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final void setDt(String dt) {
            this.dt = dt;
        }

        public final void setIcon(String icon) {
            this.icon = icon;
        }

        public final void setId(Integer id) {
            this.id = id;
        }

        public final void setMain(String main) {
            this.main = main;
        }

        public final void setTemp(Temp temp) {
            this.temp = temp;
        }
    }

    /**
     * Temperature readings for parts of a day plus a min and max, as nullable Doubles. No unit is
     * fixed here; it is whatever the response carries.
     */
    public static final class Temp {
        private Double day;
        private Double eve;
        private Double max;
        private Double min;
        private Double morn;
        private Double night;

        public final Double getDay() {
            return day;
        }

        public final Double getEve() {
            return eve;
        }

        public final Double getMax() {
            return max;
        }

        public final Double getMin() {
            return min;
        }

        public final Double getMorn() {
            return morn;
        }

        public final Double getNight() {
            return night;
        }

        public final void setDay(Double day) {
            this.day = day;
        }

        public final void setEve(Double eve) {
            this.eve = eve;
        }

        public final void setMax(Double max) {
            this.max = max;
        }

        public final void setMin(Double min) {
            this.min = min;
        }

        public final void setMorn(Double morn) {
            this.morn = morn;
        }

        public final void setNight(Double night) {
            this.night = night;
        }
    }

    /**
     * Both the `id` and `name` strings are stored as received.
     */
    public static final class Timezone {
        private String id;
        private String name;
        /**
         * Nullable `Integer` offset. `RetrofitFlightRepository.getTimeZone` does not read it and
         * returns a fixed zone instead.
         */
        private Integer offset;

        public final String getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final Integer getOffset() {
            return offset;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setOffset(Integer offset) {
            this.offset = offset;
        }
    }

    /**
     * Current conditions for the city. `temp` is a single `Double` here, while `Forecast` nests a
     * `Temp` object under the same name.
     */
    public static final class Weather {
        private String description;
        private String icon;
        private String main;
        private Double temp;
        /**
         * The JSON key is temp_max, so without this annotation Gson would look for a key named
         * tempMax and leave the field null.
         */
        @SerializedName("temp_max")
        private Double tempMax;
        /**
         * Same mapping as above, for the temp_min key.
         */
        @SerializedName("temp_min")
        private Double tempMin;

        public final String getDescription() {
            return description;
        }

        public final String getIcon() {
            return icon;
        }

        public final String getMain() {
            return main;
        }

        public final Double getTemp() {
            return temp;
        }

        public final Double getTempMax() {
            return tempMax;
        }

        public final Double getTempMin() {
            return tempMin;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final void setIcon(String icon) {
            this.icon = icon;
        }

        public final void setMain(String main) {
            this.main = main;
        }

        public final void setTemp(Double temp) {
            this.temp = temp;
        }

        public final void setTempMax(Double tempMax) {
            this.tempMax = tempMax;
        }

        public final void setTempMin(Double tempMin) {
            this.tempMin = tempMin;
        }
    }

    /**
     * Groups everything location-related under the flight extra. Each reference field may be null
     * independently of the others.
     */
    public static final class City {
        private Coord coord;
        private String country;
        /**
         * Null when the key is absent, and may be empty when the response has an empty array.
         */
        private Forecast[] forecasts;
        private String name;
        /**
         * `sunrise` and `sunset` stay as raw strings; no time conversion happens in this class.
         */
        private String sunrise;
        private String sunset;
        private Timezone timezone;
        private Weather weather;

        public final Coord getCoord() {
            return coord;
        }

        public final String getCountry() {
            return country;
        }

        /**
         * Returns the stored array itself, so changes made by a caller to its elements are seen by
         * every other holder of this `City`.
         */
        public final Forecast[] getForecasts() {
            return forecasts;
        }

        public final String getName() {
            return name;
        }

        public final String getSunrise() {
            return sunrise;
        }

        public final String getSunset() {
            return sunset;
        }

        public final Timezone getTimezone() {
            return timezone;
        }

        public final Weather getWeather() {
            return weather;
        }

        public final void setCoord(Coord coord) {
            this.coord = coord;
        }

        public final void setCountry(String country) {
            this.country = country;
        }

        public final void setForecasts(Forecast[] forecasts) {
            this.forecasts = forecasts;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setSunrise(String sunrise) {
            this.sunrise = sunrise;
        }

        public final void setSunset(String sunset) {
            this.sunset = sunset;
        }

        public final void setTimezone(Timezone timezone) {
            this.timezone = timezone;
        }

        public final void setWeather(Weather weather) {
            this.weather = weather;
        }
    }

    /**
     * Two strings, `banner` and `link`, stored as received. Nothing here loads or validates them.
     */
    public static final class Ad {
        private String banner;
        private String link;

        public final String getBanner() {
            return banner;
        }

        public final String getLink() {
            return link;
        }

        public final void setBanner(String banner) {
            this.banner = banner;
        }

        public final void setLink(String link) {
            this.link = link;
        }
    }

    /**
     * One phone entry with its number, type, location and description. All are plain strings, and
     * the number is not formatted or checked.
     */
    public static final class Phone {
        private String description;
        private String location;
        private String number;
        private String type;

        public final String getDescription() {
            return description;
        }

        public final String getLocation() {
            return location;
        }

        public final String getNumber() {
            return number;
        }

        public final String getType() {
            return type;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final void setLocation(String location) {
            this.location = location;
        }

        public final void setNumber(String number) {
            this.number = number;
        }

        public final void setType(String type) {
            this.type = type;
        }
    }

    /**
     * `ad` and `city` are single nested objects; each is null when missing from the response.
     */
    private Ad ad;
    private City city;
    private String logo;
    /**
     * Null when the response has no phones key.
     */
    private Phone[] phones;

    public final Ad getAd() {
        return ad;
    }

    public final City getCity() {
        return city;
    }

    public final String getLogo() {
        return logo;
    }

    /**
     * Returns the live array, not a copy.
     */
    public final Phone[] getPhones() {
        return phones;
    }

    public final void setAd(Ad ad) {
        this.ad = ad;
    }

    public final void setCity(City city) {
        this.city = city;
    }

    public final void setLogo(String logo) {
        this.logo = logo;
    }

    public final void setPhones(Phone[] phones) {
        this.phones = phones;
    }
}
