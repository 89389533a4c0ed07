package app.api;

/**
 * Server settings for the API layer. BASE_URL comes from the system property
 * "sneaker.api.base_url" and defaults to a server on this machine. Retrofit requires it to end
 * with a slash, and VaultApi's page URLs are built on that slash.
 */
public abstract class ApiConstants {

    public static final String BASE_URL =
            System.getProperty("sneaker.api.base_url", "http://127.0.0.1:8686/");
}
