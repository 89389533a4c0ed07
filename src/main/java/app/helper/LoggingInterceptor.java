package app.helper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * OkHttp interceptor slot for request logging, configured through setLevel. NONE, the only level
 * the app uses, logs nothing and passes every request through unchanged.
 */
public class LoggingInterceptor implements Interceptor {

    public enum Level {
        NONE
    }

    private Level level = Level.NONE;

    /**
     * Returns this interceptor, so it can be configured where it is built.
     */
    public LoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
