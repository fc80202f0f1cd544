// Stand-in for the QWeather SDK's entry class (the SDK can't be had here): holds the host and
// the token generator the app hands it; it sends no requests.
package com.qweather.sdk;

import android.content.Context;

public final class QWeather {
    private static QWeather instance;
    public final String host;
    private TokenGenerator tokenGenerator;

    private QWeather(String host) {
        this.host = host;
    }

    public static synchronized QWeather getInstance(Context context, String host) {
        if (instance == null || !instance.host.equals(host)) instance = new QWeather(host);
        return instance;
    }

    public QWeather setTokenGenerator(TokenGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
        return this;
    }

    public TokenGenerator getTokenGenerator() {
        return tokenGenerator;
    }
}
