// Stand-in for the QWeather SDK's Api enums (the SDK can't be had here): the constants that the
// request classes switch over.
package com.qweather.sdk;

public final class Api {
    private Api() {}

    public enum Weather { WEATHER_NOW, WEATHER_3D, WEATHER_7D, WEATHER_10D, WEATHER_15D, WEATHER_30D, WEATHER_24H, WEATHER_72H, WEATHER_168H }
    public enum Air { AIR_NOW, AIR_5D }
    public enum AirV1 { AIR_V1_CURRENT, AIR_V1_HOURLY, AIR_V1_DAILY }
    public enum Astronomy { ASTRONOMY_SUN, ASTRONOMY_MOON, ASTRONOMY_SOLAR_ELEVATION_ANGEL }
    public enum Geo { CITY_LOOKUP, CITY_TOP, POI_LOOKUP, POI_RANGE }
    public enum Grid { GRID_WEATHER_NOW, GRID_WEATHER_3D, GRID_WEATHER_7D, GRID_WEATHER_24H, GRID_WEATHER_72H }
    public enum Historical { HISTORICAL_AIR, HISTORICAL_WEATHER }
    public enum Indices { INDICES_1D, INDICES_3D }
    public enum Minutely { MINUTELY }
    public enum Ocean { OCEAN_TIDE, OCEAN_CURRENTS }
    public enum Tropical { TROPICAL_FORECAST, TROPICAL_TRACK, TROPICAL_LIST }
    public enum Warning { WARNING_NOW, WARNING_LIST }
}
