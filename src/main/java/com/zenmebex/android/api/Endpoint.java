/*
 * Wraps an OkHttp client to send JSON requests to a versioned API and to obtain access tokens.
 * Each HTTP method builds its request through getRequestBuilder, which adds fixed Accept,
 * Client-Version and User-Agent headers, an optional Accept-Language and an Authorization value.
 * That value comes from the stored Identification once it is identified, and otherwise from the
 * client authentication string. authenticate and identify post to a URI and parse a 201 Created
 * body into an Identification, returning null on any other status or error. The caller stores the
 * result with setIdentification so later requests carry its token.
 */
package com.zenmebex.android.api;

import com.zenmebex.android.Identification;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.Strings;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class Endpoint {
    static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.Endpoint";
    final OkHttpClient http;
    final Gson gson;
    final String clientAuthentication;
    Identification identification;
    private String language;

    /**
     * Pins certificates for two host wildcards, so a TLS connection to a matching host fails
     * unless its chain matches a pinned hash; connect and write time out after 10 seconds and
     * reads after 30.
     */
    static OkHttpClient createHttpClient() {
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("*.eventhost.example", "sha1/4WD+CKIswYYlDwCIsbn8ncmWjkc=")
                .add("*.companion.example", "sha1/Dx48SquUaH/2P8rN1W5Ro2YViCo=")
                .build();
        return new OkHttpClient().newBuilder()
                .certificatePinner(certificatePinner)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public Endpoint(String clientAuthentication) {
        this(clientAuthentication, createHttpClient());
    }

    /**
     * Lets subclasses or same-package code supply their own OkHttpClient in place of the pinned
     * default.
     */
    protected Endpoint(String clientAuthentication, OkHttpClient http) {
        this.clientAuthentication = clientAuthentication;
        this.http = http;
        gson = new Gson();
    }

    public void setLanguage(String lang){
        language = lang;
    }

    public Identification authenticate(URI uri, String code) {
        return this.authenticate(uri, new OAuthParams(code));
    }

    public Identification authenticate(URI uri, String username, String password) {
        return this.authenticate(uri, new AuthenticationParams(username, password));
    }

    /**
     * Any status other than 201 yields null. Any Throwable, including a JSON parse error, is
     * logged and also yields null. The post carries the currently stored identification's token if
     * one is set. The body is closed in finally whether or not it was parsed.
     */
    Identification authenticate(URI uri, JsonRequestBody params) {
        Identification result = null;
        Response response = null;
        try {
            response = this.post(uri, params);
            if (response.code() == HttpURLConnection.HTTP_CREATED) {
                result = this.gson.fromJson(response.body().charStream(), Identification.class);
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Authentication failed at '" + uri + "': " + e.getMessage());
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return result;
    }

    public Boolean unlockGathering(URI uri, String unlockCode) {
        Response response = null;
        try {
           // gson.toJson quotes and escapes the code, so abc becomes {"unlock_code": "abc"} and
           // null becomes {"unlock_code": null}.
           response = this.post(uri,JsonRequestBody.create("{\"unlock_code\": "+gson.toJson(unlockCode)+"}"));
            // Only 200 counts as unlocked; any other status returns false.
            return (response.code() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            e.printStackTrace();
            return  false;
        }  finally {
            if (response != null) {
                response.body().close();
            }
        }
    }

    public boolean isAuthenticated() {
        // Requires both a stored identification and that identification's own isAuthenticated
        // check, which is separate from the isIdentified check used for headers.
        return this.identification != null && this.identification.isAuthenticated();
    }

    public Identification identify(URI uri) {
        Identification result = null;
        Response response = null;
        try {
            // Always authorizes with the client authentication string rather than any stored
            // token, and sends an empty body.
            Request request = this.getRequestBuilder(uri, clientAuthentication).
                    post(JsonRequestBody.create("")).build();
            response = this.http.newCall(request).execute();
            if (response.code() == HttpURLConnection.HTTP_CREATED) {
                result = this.gson.fromJson(response.body().charStream(), Identification.class);
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Identification failed for client at '" + uri + "': " + e.getMessage());
        } finally {
            if (response != null) {
                response.body().close();
            }
        }
        return result;
    }

    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    public Response get(URI uri) throws IOException {
        return this.get(uri, Collections.<String, String>emptyMap());
    }

    /**
     * addHeader appends rather than replaces, so a name already present gets a second value. As
     * with every request method here, the caller must close the returned Response.
     */
    public Response get(URI uri, Map<String, String> headers) throws IOException {
        Request.Builder builder = this.getRequestBuilder(uri, this.identification).get();
        for (String key : headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }
        return this.http.newCall(builder.build()).execute();
    }

    public Response post(URI uri, RequestBody body) throws IOException {
        // post, multipartPost, put and delete all read the identification field at call time, so a
        // later setIdentification affects only later requests.
        Request request = this.getRequestBuilder(uri, identification).post(body).build();
        return this.http.newCall(request).execute();
    }

    private String getBodyAsString(RequestBody body) {
        if (body == null) { return ""; }
        try {
            final Buffer buffer = new Buffer();
            final Charset charset = Charset.defaultCharset();
            body.writeTo(buffer);
            return buffer.readString(charset);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    public Response multipartPost(URI uri, MultipartBody body) throws IOException {
        Request request = this.getRequestBuilder(uri, identification).post(body).build();
        return this.http.newCall(request).execute();
    }

    public Response put(URI uri, RequestBody body) throws IOException {
        Request request = this.getRequestBuilder(uri, identification).put(body).build();
        return this.http.newCall(request).execute();
    }

    public Response delete(URI uri, RequestBody body) throws IOException {
        Request request = this.getRequestBuilder(uri, identification).delete(body).build();
        return this.http.newCall(request).execute();
    }

    Request.Builder getRequestBuilder(URI uri, Identification identification) throws MalformedURLException {
        String authorization = this.clientAuthentication;
        if ((identification != null) && (identification.isIdentified())) {
            // Builds the Authorization value from the token type passed through
            // Strings.capitalize, a space, then the access token.
            authorization = String.format(
                "%s %s", Strings.capitalize(identification.getTokenType()), identification.getAccessToken()
            );
        }
        // When identification is null or not yet identified, the client authentication string is
        // used; if that is also null, no Authorization header is sent.
        return this.getRequestBuilder(uri, authorization);
    }

    Request.Builder getRequestBuilder(URI uri, String authorization) throws MalformedURLException {
        // Locale.US keeps the %d digit in ASCII whatever the device locale; the platform's
        // http.agent property is appended after a space.
        Request.Builder builder = new Request.Builder().
                header("Accept", "application/vnd.zenmebex-v6.4+json").
                header("Client-Version", "gdandroid-c8a3b9daef").
                header("User-Agent", String.format(
                    Locale.US, "%s-%s/%d %s", "org.tmpa.zenmebex.orgapp", "c8a3b9daef", 5,
                    System.getProperty("http.agent")
                ));
        // Accept-Language is sent only after setLanguage has been given a non-null value.
        if (this.language != null){
            builder.header("Accept-Language",this.language);
        }
        if (authorization != null) {
            builder.header("Authorization", authorization);
        }
        // toURL can throw MalformedURLException, which propagates out of every request method.
        return builder.url(uri.toURL());
    }
}
