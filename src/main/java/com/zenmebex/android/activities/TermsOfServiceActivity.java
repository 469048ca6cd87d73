/*
 * Shows the terms of service fetched from the configured URI and records acceptance. onCreate
 * requests the progress feature, inflates the layout and starts a TermsFetcher. The fetcher shows
 * the spinner, downloads and parses the JSON in the background, then fills the text view with
 * links made clickable. Accepting stores the flag and moves on to MainActivity, while cancelling
 * starts a fresh copy of this screen instead.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.TermsOfService;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.PreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.Response;

public class TermsOfServiceActivity extends Activity {

    /**
     * Fetches the terms text off the main thread. An IOException or a body that is not the terms'
     * JSON is logged and yields null, which is shown as empty text.
     */
    public class TermsFetcher extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String termsText = null;
            Response response = null;

            Gson gson = new Gson();
            try {
                // response stays null if the request throws, which the finally block checks before
                // closing the body.
                response = getGDApplication().getAPIEndpoint().get(getAppConfiguration().getTermsOfServiceURI());
                TermsOfService tos = gson.fromJson(
                        new JsonReader(new InputStreamReader(response.body().byteStream())),
                        TermsOfService.class
                );
                // An empty body parses to null.
                termsText = tos == null ? null : tos.getText();
            } catch (IOException | JsonParseException e) {
                Log.printStackTrace(e);
            } finally {
                if ( response != null ) {
                    response.body().close();
                }
            }
            return termsText;
        }

        @Override
        protected void onPostExecute(String text) {
            setSupportProgressBarIndeterminateVisibility(false);
            termsTextView.setText(text == null ? "" : text);
            // Runs after setText so web addresses and phone numbers in the loaded text become
            // tappable links.
            Linkify.addLinks(termsTextView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        }
    }

    private TextView termsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.terms_of_service);
        setTitle(R.string.terms_of_service);

        termsTextView = findViewById(R.id.terms_text_view);
        new TermsFetcher().execute();
    }

    public void onAccept(View v) {
        PreferencesHelper prefs = getGDApplication().getPreferences();
        prefs.put("has_accepted_terms", true);
        prefs.commit();

        startActivity(new Intent(this, MainActivity.class));
        // finish removes this screen so Back from MainActivity does not return to the terms.
        finish();
    }

    public void onCancel(View v) {
        // Relaunches this same class and finishes the current one, so the user stays on the terms
        // screen and the terms are fetched again.
        startActivity(new Intent(this, getClass()));
        finish();
    }
}
