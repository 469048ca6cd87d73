/*
 * Deserialises the server's app configuration with Gson. load fetches the JSON from getUrl, parses
 * it into this class, then attaches each gathering to the context and endpoint before returning.
 * The getters only return the parsed fields, so a key the JSON omits reads as null or false,
 * except the design and the gathering list, which keep their initial objects.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;

import com.zenmebex.android.R;
import com.zenmebex.android.api.Endpoint;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * What the server tells the app: its gatherings, its design, and where to sign in, register
 * devices and read the terms.
 */
public class AppConfiguration {
    /**
     * new Gson() maps JSON keys to field names exactly as written, so these snake_case names are
     * the wire format, and renaming a field makes its value read as unset.
     */
    String name;
    Image banner_image;
    String login_help;
    String login_email_label;
    String login_password_label;
    String password_request_help;
    String mobile_url_scheme;
    boolean oauth_requested;
    List<OAuthProvider> oauth_providers = new ArrayList<OAuthProvider>();
    URI authentication_uri;
    URI identification_uri;
    URI authentication_support_uri;
    URI password_request_url;
    URI terms_of_service_uri;
    URI notification_registration_uri;
    /**
     * Field initialisers run when Gson constructs the object, so a missing key leaves these
     * defaults and getDesign and getGatherings stay non-null.
     */
    Design design = new Design();
    List<Gathering> gatherings = new ArrayList<Gathering>();

    /**
     * Overrides the string resource app_configuration_url, for runs and tests whose server listens
     * elsewhere.
     */
    public static final String URL_PROPERTY = "zenmebex.app_configuration_url";

    public static URI getUrl(Context context) {
        // The system property wins when it is set; otherwise the app_configuration_url string
        // resource is used. URI.create throws IllegalArgumentException for a malformed value.
        return URI.create(System.getProperty(URL_PROPERTY, context.getString(R.string.app_configuration_url)));
    }

    /**
     * Fetches and parses the configuration from the URL above; its gatherings share the given
     * endpoint. Blocks, so it runs off the main thread. Any answer other than 200 is an IOException.
     */
    public static AppConfiguration load(Context context, Endpoint endpoint) throws IOException {
        URI uri = getUrl(context);
        // endpoint.get performs the request on the calling thread. The body is closed in the
        // finally block whether parsing succeeds or throws.
        Response response = endpoint.get(uri);
        try {
            if (response.code() != HttpURLConnection.HTTP_OK) {
                throw new IOException("App configuration at " + uri + " answered " + response.code());
            }
            // Gson's built-in URI adapter fills the URI fields, and a string that is not a valid
            // URI makes fromJson throw.
            AppConfiguration configuration = new Gson().fromJson(response.body().charStream(), AppConfiguration.class);
            for (Gathering gathering : configuration.gatherings) {
                // Every gathering is attached before the configuration is returned, so callers
                // never see an unattached gathering.
                gathering.attach(context, endpoint);
            }
            return configuration;
        } finally {
            response.body().close();
        }
    }

    public String getName() {
        return name;
    }

    public Image getBannerImage() {
        return banner_image;
    }

    public String getLoginHelp() {
        return login_help;
    }

    public String getLoginEmailLabel() {
        return login_email_label;
    }

    public String getLoginPasswordLabel() {
        return login_password_label;
    }

    public String getPasswordRequestHelp() {
        return password_request_help;
    }

    public String getMobileUrlScheme() {
        return mobile_url_scheme;
    }

    public boolean isOAuthRequested() {
        return oauth_requested;
    }

    public Iterable<OAuthProvider> getOAuthProviders() {
        return oauth_providers;
    }

    /**
     * Takes a password or an OAuth provider's code and answers with a signed-in Identification.
     */
    public URI getAuthenticationUri() {
        return authentication_uri;
    }

    /**
     * Takes the app's client credential and answers with an Identification that is not signed in.
     */
    public URI getIdentificationUri() {
        return identification_uri;
    }

    public URI getAuthenticationSupportUri() {
        return authentication_support_uri;
    }

    public URI getPasswordRequestUrl() {
        return password_request_url;
    }

    public URI getTermsOfServiceURI() {
        return terms_of_service_uri;
    }

    public URI getNotificationRegistrationUri() {
        return notification_registration_uri;
    }

    public Design getDesign() {
        return design;
    }

    public List<Gathering> getGatherings() {
        return gatherings;
    }
}
