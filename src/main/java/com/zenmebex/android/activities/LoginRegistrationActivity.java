package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.JsonObject;
import com.zenmebex.android.R;
import com.zenmebex.android.api.JsonRequestBody;
import com.zenmebex.android.util.ActivityAsyncTask;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.TextViews;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;

/**
 * Creates an account for the gathering given by "gathering_id". On success the screen closes with
 * RESULT_OK and the registered e-mail in "registered_email", so the login screen can prefill it.
 */
public class LoginRegistrationActivity extends AppActivity {

    private static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.LoginRegistrationActivity";

    TextView messageView;
    AppCompatEditText firstNameEditText;
    AppCompatEditText lastNameEditText;
    AppCompatEditText emailEditText;
    AppCompatEditText passwordEditText;
    AppCompatButton registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_registration_view);
        messageView = findViewById(R.id.textview);
        firstNameEditText = findViewById(R.id.first_name_edit_text);
        lastNameEditText = findViewById(R.id.last_name_edit_text);
        emailEditText = findViewById(R.id.email_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        registerButton = findViewById(R.id.register_button);
        applyDesignCustomizations();
    }

    @Override
    protected AppCompatButton[] buttons() {
        return new AppCompatButton[] { registerButton };
    }

    @Override
    protected AppCompatEditText[] editTextViews() {
        return new AppCompatEditText[] { firstNameEditText, lastNameEditText, emailEditText, passwordEditText };
    }

    @Override
    protected int actionBarTitleResource() {
        return R.string.register;
    }

    public void onRegister(View view) {
        JsonObject params = new JsonObject();
        params.addProperty("first_name", String.valueOf(firstNameEditText.getText()));
        params.addProperty("last_name", String.valueOf(lastNameEditText.getText()));
        params.addProperty("email", String.valueOf(emailEditText.getText()));
        params.addProperty("password", String.valueOf(passwordEditText.getText()));
        registerButton.setEnabled(false);
        new RegistrationTask(this).execute(params);
    }

    void onRegistered(String email) {
        setResult(RESULT_OK, new Intent().putExtra("registered_email", email));
        finish();
    }

    void onRegistrationFailed() {
        registerButton.setEnabled(true);
        TextViews.flashMessage(messageView, R.string.registration_failed);
    }

    private static class RegistrationTask extends ActivityAsyncTask<LoginRegistrationActivity, JsonObject, Void, Boolean> {
        String email;

        RegistrationTask(LoginRegistrationActivity activity) {
            super(activity);
        }

        @Override
        protected Boolean doInBackground(JsonObject... params) {
            LoginRegistrationActivity activity = getActivity();
            if (activity == null || activity.getGathering() == null) {
                return false;
            }
            email = params[0].get("email").getAsString();
            try (Response response = activity.getGDApplication().getAPIEndpoint()
                    .post(activity.getGathering().getRegistrationUri(), JsonRequestBody.create(params[0].toString()))) {
                return response.code() == HttpURLConnection.HTTP_CREATED;
            } catch (IOException e) {
                Log.e(LOG_TAG, "Registration failed: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean registered) {
            LoginRegistrationActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (registered) {
                activity.onRegistered(email);
            } else {
                activity.onRegistrationFailed();
            }
        }
    }
}
