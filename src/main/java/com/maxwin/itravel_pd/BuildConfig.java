package com.maxwin.itravel_pd;

/**
 * The build's settings, written by hand because this build has no Gradle to generate them.
 * The feed URLs name the hosts that the servers of stubs/server answer on this machine.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.maxwin.itravel_tc";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    public static final String NEWS = "http://bus-api.example/api/news";
    public static final String FEED_BACK = "http://bus-api.example/api/feedback";
    public static final String TICKET_FARE = "http://bus-api.example/api/fare?route_id={{route_id}}";
    public static final String Marquee = "http://bus-api.example/api/marquee";
    public static final String GZ_TRANSFORM_API = "http://bus-api.example/api/gz";
    public static final String ROUTE_GROUP_TRANSFORM_API = "http://bus-api.example/api/route-group";
    public static final String CARS_INF_API = "http://bus-api.example/api/cars";
    public static final String BUS_TYPE_API = "http://bus-api.example/api/car-types";
    public static final String SECENIC_DATA = "http://bus-api.example/api/scenic";
    public static final String ROUTE_SCHEDULE_API = "http://bus-api.example/api/route/{{route_id}}/schedule?date={{schedule_date}}";
    public static final String GOOGLE_DIRECTIONS_API_KEY = "stand-in-key";
}
