/*
 * Provides the sign-in screen, where a visitor logs in with email and password or through one of
 * the configured OAuth providers. onCreate fills the banner, name, help, hints and buttons from
 * the current gathering when there is one, and from the app configuration otherwise. Both login
 * paths run a LoginTask off the main thread. On success the task stores the identification,
 * registers notifications, reloads configuration and finishes with RESULT_OK. On failure it
 * re-enables the inputs and shows an alert. An OAuth button opens the provider in a browser and
 * finishes this screen, and a later launch whose data carries a code exchanges that code for a
 * login.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.Identification;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.OAuthProvider;
import com.zenmebex.android.util.ActivityAsyncTask;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.NotificationsHelper;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.TextViews;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class VisitorIdentificationActivity extends AppActivity {

    static final String LOG_TAG = "Authentication";

    /**
     * Preference key that records that a one-time login prompt was already built, so later
     * one-time prompts are skipped.
     */
    public static final String ONE_TIME_LOGIN_PROMPT = "ONE_TIME_LOGIN_PROMPT";

    /**
     * Request code that onActivityResult uses to pick out the result coming back from the
     * registration screen.
     */
    private static final int REGISTRATION_REQUEST = 0;

    @BindView(R.id.app_banner)
    WebImageView appBanner;

    @BindView(R.id.gathering_name)
    TextView gatheringNameTextView;

    @BindView(R.id.oauth_buttons)
    LinearLayout oAuthButtons;

    @BindView(R.id.separator_line)
    RelativeLayout separatorView;

    @BindView(R.id.login_help_text)
    TextView loginHelpTextView;

    @BindView(R.id.form)
    View formView;

    @BindView(R.id.email_edit_text)
    AppCompatEditText emailEditText;

    @BindView(R.id.password_edit_text)
    AppCompatEditText passwordEditText;

    @BindView(R.id.login_button)
    AppCompatButton loginButton;

    @BindView(R.id.request_password_label)
    TextView requestPasswordLabel;

    @BindView(R.id.request_password_button)
    AppCompatButton requestPasswordButton;

    @BindView(R.id.register_button)
    AppCompatButton registerButton;

    @BindView(R.id.support_view)
    TextView supportTextView;

    /**
     * Views that are switched on and off together by setInputsEnabled while a login runs; the
     * support view is included, so its link cannot be tapped during a login either.
     */
    @BindViews({ R.id.email_edit_text, R.id.password_edit_text, R.id.login_button, R.id.request_password_button, R.id.register_button, R.id.support_view })
    List<View> inputs;

    /**
     * The task started most recently by onLogin or signInWithOAuthCode; starting another replaces
     * this reference, and only the referenced task is cancelled in onDestroy.
     */
    LoginTask loginTask;

    /**
     * When oneTime is true, the flag is written before the dialog is shown, so any later one-time
     * call returns early whichever button was pressed; a call with oneTime false always shows the
     * dialog and leaves the flag alone. The login button starts this screen with startActivity, so
     * the caller receives no result.
     */
    public static void promptToLogin(Application application, final Activity activity, int messageResId, final boolean oneTime) {
        PreferencesHelper prefs = application.getPreferences();
        boolean oneTimeWasShown = prefs.getBoolean(ONE_TIME_LOGIN_PROMPT, false);

        if (oneTime && oneTimeWasShown) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.DialogTheme_Style_Light);
        alert.setTitle(R.string.label_login_prompt);
        alert.setMessage(messageResId);

        alert.setPositiveButton(R.string.label_login, (dialog, whichButton) -> activity.startActivity(new Intent(activity, VisitorIdentificationActivity.class)));
        alert.setNegativeButton(R.string.not_now, (dialog, whichButton) -> { });
        if (oneTime) {
            prefs.put(ONE_TIME_LOGIN_PROMPT, true);
            prefs.commit();
        }
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update steps below work on views from this layout, so they must follow
        // setContentView.
        setContentView(R.layout.visitor_identification_view);
        applyDesignCustomizations();
        updateAppBanner();
        updateGatheringNameTextView();
        updateFormView();
        updateRequestPasswordLabel();
        updateRegisterButton();
        updateSupportTextViews();
        updateFormPlaceholders();
        fillFormWithDeveloperCredentials();
        // Runs last so that, on a launch from the provider redirect, the form is fully set up
        // before its inputs are disabled for the code exchange.
        signInWithOAuthCode(getIntent().getData());
    }

    /**
     * The provider's redirect back into the app carries the authorization code, which is
     * exchanged for a token like a password login.
     */
    private void signInWithOAuthCode(Uri redirect) {
        // A normal launch has null data and does nothing here; a redirect without a code
        // parameter, for example an error redirect, is ignored as well.
        if (redirect != null && redirect.getQueryParameter("code") != null) {
            setSupportProgressBarIndeterminateVisibility(true);
            setInputsEnabled(false);
            loginTask = new OAuthLoginTask(this, redirect.getQueryParameter("code"));
            loginTask.execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; after recreation, onRestoreInstanceState runs after this step, so
        // the saved email replaces the one taken from the extra.
        if (getIntent().hasExtra("registered_email")) {
            emailEditText.setText(getIntent().getCharSequenceExtra("registered_email"));
            UI.activateKeyboardOnEditText(passwordEditText);
        }
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so a login that completes after the
        // screen is destroyed is not applied; one that completes while it is stopped still is.
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Raises the keyboard on the password field again each time the screen returns to the
        // foreground after a registration prefill.
        if (getIntent().hasExtra("registered_email")) {
            UI.activateKeyboardOnEditText(passwordEditText);
        }
    }

    @Override
    protected void applyDesignCustomizations() {
        super.applyDesignCustomizations();
        // The name strip uses the design's toolbar color as its background, with white text on
        // top.
        themeGatheringNameTextView(getCurrentDesign().getColors().getColor("toolbar"), Color.WHITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration is handled; a cancelled one leaves the form as it was.
        if (requestCode == REGISTRATION_REQUEST && resultCode == RESULT_OK) {
            // A registration that already signed the visitor in skips the form: configuration is
            // reloaded, and only then does the screen finish with RESULT_OK. Otherwise the
            // returned email is filled in and focus moves to the password field.
            if (getGDApplication().isAuthenticated()) {
                getGDApplication().reloadConfiguration(this, (o) -> {
                    setSupportProgressBarIndeterminateVisibility(false);
                    setResult(RESULT_OK);
                    finish();
                });
            }
            else if (data != null && data.hasExtra("registered_email")) {
                emailEditText.setText(data.getCharSequenceExtra("registered_email"));
                UI.activateKeyboardOnEditText(passwordEditText);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Email and password survive recreation, for example after a rotation, and are put into
        // the bundle before the superclass call.
        outState.putString("email", emailEditText.getText().toString());
        outState.putString("password", passwordEditText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, so these values override any email that was prefilled from the
        // registered_email extra.
        emailEditText.setText(savedInstanceState.getString("email"));
        passwordEditText.setText(savedInstanceState.getString("password"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void updateAppBanner() {
        // The banner is shown only when there is no gathering and the configuration has both a
        // banner image and a URL for it; in every other case the layout's own banner is left as it
        // is.
        if (getGathering() == null && getAppConfiguration().getBannerImage() != null && getAppConfiguration().getBannerImage().getUrl() != null) {
            appBanner.setImageURL(getAppConfiguration().getBannerImage().getUrl());
            UI.scaleToImageViewWidth(appBanner);
        }
    }

    private void updateGatheringNameTextView() {
        if (getGathering() != null) {
            gatheringNameTextView.setText(getGathering().getName());
        } else {
            gatheringNameTextView.setText(getAppConfiguration().getName());
        }
    }

    private void updateSupportTextViews() {
        // The support link is visible only when a support URI is configured.
        URI uri = getAppConfiguration().getAuthenticationSupportUri();
        if (uri != null) {
            showSupportTextView(uri);
        } else {
            supportTextView.setVisibility(View.GONE);
        }

        // Help text priority: the gathering's help first, then the app's, and the view is hidden
        // when neither is set.
        if (getGathering() != null && getGathering().getLoginHelp() != null) {
            loginHelpTextView.setText(getGathering().getLoginHelp());
        }
        else if (getAppConfiguration().getLoginHelp() != null) {
            loginHelpTextView.setText(getAppConfiguration().getLoginHelp());
        }
        else
        {
            loginHelpTextView.setVisibility(View.GONE);
        }
    }

    private void updateRequestPasswordLabel() {
        // With no password request URL, only the request button is hidden; the label keeps the
        // visibility it has in the layout.
        if (getAppConfiguration().getPasswordRequestUrl() != null) {
            showRequestPasswordLabel();
        } else {
            requestPasswordButton.setVisibility(View.GONE);
        }
    }

    private void updateRegisterButton() {
        // The register button is shown only for a gathering that is registrable and does not
        // require self registration. With no gathering, a non-registrable one, or self
        // registration required, it is hidden.
        if (getGathering() == null || getGathering().isRegistrable() == false || getGathering().isSelfRegistrationRequired()) {
            registerButton.setVisibility(View.GONE);
        } else {
            registerButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateFormView() {

        // The provider buttons and the separator line are both shown only when the configuration
        // requests OAuth.
        if (getGDApplication().getAppConfiguration().isOAuthRequested()) {
            showOauthButtons();
        } else {
            oAuthButtons.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
    }

    private void updateFormPlaceholders() {
        // Each hint comes from the gathering's label first, then the app's label; when both are
        // null, the layout's hint stays.
        if (getGathering() != null && getGathering().getLoginEmailLabel() != null) {
            emailEditText.setHint(getGathering().getLoginEmailLabel());
        } else if (getGDApplication().getAppConfiguration().getLoginEmailLabel() != null) {
            emailEditText.setHint(getGDApplication().getAppConfiguration().getLoginEmailLabel());
        }

        if (getGathering() != null && getGathering().getLoginPasswordLabel() != null) {
            passwordEditText.setHint(getGathering().getLoginPasswordLabel());
        } else if (getGDApplication().getAppConfiguration().getLoginPasswordLabel() != null) {
            passwordEditText.setHint(getGDApplication().getAppConfiguration().getLoginPasswordLabel());
        }
    }

    private void showOauthButtons() {
        oAuthButtons.setVisibility(View.VISIBLE);
        for (OAuthProvider provider : getAppConfiguration().getOAuthProviders()) {

            // The button is inflated with the container for its layout parameters but not attached
            // to it. It is added at the end, once its listener, icon fetch and border are in
            // place.
            Button button = (Button)LayoutInflater.from(this).inflate(R.layout.oauth_provider_button, oAuthButtons, false);
            button.setText(provider.getName());
            button.setTextColor(toolbarColor());
            button.setOnClickListener((view) -> {
                setSupportProgressBarIndeterminateVisibility(true);
                // Builds a code-flow authorization request with response_type=code, the client id,
                // a redirect URI made from the app's URL scheme and the provider id, and the
                // current time in milliseconds. The screen then finishes, and a redirect that
                // reaches this activity with a code is handled by signInWithOAuthCode.
                Uri.Builder uriBuilder = Uri.parse(provider.getAuthorizationUrl().toString()).buildUpon();
                uriBuilder.appendQueryParameter("response_type", "code")
                    .appendQueryParameter("client_id", provider.getClientId())
                    .appendQueryParameter("redirect_uri", String.format("%s://oauth.login/apps/%s/providers/%s", getAppConfiguration().getMobileUrlScheme(), 1698, provider.getId()))
                    .appendQueryParameter("now", String.valueOf(new Date().getTime()));

                startActivity(new Intent(Intent.ACTION_VIEW, uriBuilder.build()));
                finish();
            });

            // Get drawable from URL
            OAuthIconHandler oAuthIconHandler = new OAuthIconHandler(button);
            Thread mThread = new Thread(() -> {
                Message message = oAuthIconHandler.obtainMessage();

                try {
                    // A message is sent only when the provider has a logo URL; on an IOException
                    // the error is logged and the button keeps no icon.
                    if (provider.getLogoUrl() != null) {
                        message.obj = drawableFromUrl(provider.getLogoUrl().toString());
                        oAuthIconHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    Log.e("VisitorIdentificationActivity.drawableFromUrl", e.getMessage());
                }
            });
            mThread.start();

            // Set button border color dynamically
            StateListDrawable backgroundStateListDrawable = (StateListDrawable)button.getBackground();
            // The casts require the inflated button's background to be a state list whose states
            // are all gradient shapes. Each non-null state gets a stroke 4 pixels wide in the
            // toolbar color.
            DrawableContainer.DrawableContainerState drawableContainerState =
                (DrawableContainer.DrawableContainerState)backgroundStateListDrawable.getConstantState();
            if (drawableContainerState != null) {
                for (Drawable child : drawableContainerState.getChildren()) {
                    if (child != null) {
                        ((GradientDrawable)child).setStroke(4, toolbarColor());
                    }
                }
            }

            oAuthButtons.addView(button);
        }
    }

    /**
     * Blocking call that must not run on the main thread. A failed connection or an error response
     * makes getInputStream throw an IOException, while a body that cannot be decoded gives a null
     * drawable, which OAuthIconHandler checks. The stream is closed by try-with-resources and the
     * connection is then disconnected in finally.
     */
    public static Drawable drawableFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        try (InputStream inputStream = connection.getInputStream()) {
            return Drawable.createFromStream(inputStream, "src");
        } finally {
            connection.disconnect();
        }
    }

    private void showRequestPasswordLabel() {
        requestPasswordLabel.setVisibility(View.VISIBLE);
        // The flash message is shown only through this method, so it appears only when a password
        // request URL is configured.
        if (getIntent().hasExtra("flash_message")) {
            TextViews.flashMessage(requestPasswordLabel, getIntent().getStringExtra("flash_message"));
        }
    }

    private void showSupportTextView(final URI uri) {
        // The java.net.URI is turned into an android Uri through its string form and opened with
        // ACTION_VIEW, usually in a browser.
        supportTextView.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(uri)))));
        supportTextView.setVisibility(View.VISIBLE);
    }

    private void themeGatheringNameTextView(int backgroundColor, int textColor) {
        gatheringNameTextView.setBackgroundColor(backgroundColor);
        gatheringNameTextView.setTextColor(textColor);
    }

    @Override
    protected AppCompatButton[] buttons() {
        // Only the three fixed buttons are listed; the provider buttons added at runtime are not.
        return new AppCompatButton[]{ loginButton, requestPasswordButton, registerButton };
    }

    @Override
    protected AppCompatEditText[] editTextViews() {
        return new AppCompatEditText[]{ emailEditText, passwordEditText };
    }

    @OnClick(R.id.login_button)
    protected void onLogin() {
        // Inputs are disabled before the task starts, so a second tap cannot start a second login.
        // The field texts are read now, so later edits do not affect this attempt, and empty
        // fields are still sent.
        setSupportProgressBarIndeterminateVisibility(true);
        setInputsEnabled(false);
        loginTask = new LoginTask(this, emailEditText.getText().toString(), passwordEditText.getText().toString());
        loginTask.execute();
    }

    @OnClick(R.id.register_button)
    protected void onRegistrationClicked() {
        Intent intent = new Intent(this, LoginRegistrationActivity.class);
        if (getGathering() != null) {
            intent.putExtra("gathering_id", getGathering().getId());
        }
        // Started for a result so that onActivityResult can react to REGISTRATION_REQUEST; the
        // gathering id is passed only when there is a gathering.
        startActivityForResult(intent, REGISTRATION_REQUEST);
    }

    @OnClick(R.id.request_password_button)
    protected void onRequestPassword() {
        Intent intent = new Intent(this, PasswordRequestActivity.class);
        if (getGathering() != null) {
            intent.putExtra("gathering_id", getGathering().getId());
        }
        startActivity(intent);
    }

    /**
     * Reaches the activity only through getActivity, and each step stops when that returns null.
     * doInBackground runs off the main thread and onPostExecute runs back on it.
     */
    private static class LoginTask extends ActivityAsyncTask<VisitorIdentificationActivity, Void, Void, Identification> {

        String email;
        String password;

        LoginTask(VisitorIdentificationActivity activity, String email, String password) {
            super(activity);
            this.email = email;
            this.password = password;
        }

        @Override
        protected Identification doInBackground(Void[] params) {
            VisitorIdentificationActivity activity = getActivity();
            if (activity == null) {
                return null;
            }
            return activity.getGDApplication().getAPIEndpoint().authenticate(activity.getAppConfiguration().getAuthenticationUri(), email, password);
        }

        @Override
        protected void onPostExecute(Identification identification) {
            VisitorIdentificationActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // A null identification, which also comes back when the activity was gone, counts as a
            // failure just like one that is not authenticated. On success the progress indicator
            // stays on until the configuration reload calls back and the screen finishes.
            boolean authenticated = identification != null && identification.isAuthenticated();
            if (authenticated) {
                activity.getGDApplication().authenticated(identification);
                NotificationsHelper.register(activity.getGDApplication());
                activity.getGDApplication().reloadConfiguration(activity, (o) -> {
                    activity.setResult(RESULT_OK);
                    activity.finish();
                });
            } else {
                // On failure the spinner stops and the inputs are re-enabled. The password is
                // selected so that typing replaces it, and the alert asks the visitor to check
                // their credentials.
                activity.setSupportProgressBarIndeterminateVisibility(false);
                activity.setInputsEnabled(true);
                activity.passwordEditText.selectAll();
                showLoginFailureAlert(activity);
            }
        }

        private void showLoginFailureAlert(VisitorIdentificationActivity activity) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.DialogTheme_Style_Light);

            alert.setTitle(activity.getResources().getString(R.string.login_failed));
            alert.setMessage(activity.getResources().getString(R.string.verify_credentials));
            // A null listener means the OK button only dismisses the dialog.
            alert.setPositiveButton(R.string.button_ok, null);
            alert.show();
        }
    }

    /**
     * Reuses the parent's onPostExecute, so an OAuth login succeeds and fails exactly like a
     * password login, including the password selection and the credentials alert. Email and
     * password are null because only the code is sent.
     */
    private static class OAuthLoginTask extends LoginTask {

        final String code;

        OAuthLoginTask(VisitorIdentificationActivity activity, String code) {
            super(activity, null, null);
            this.code = code;
        }

        @Override
        protected Identification doInBackground(Void[] params) {
            VisitorIdentificationActivity activity = getActivity();
            if (activity == null) {
                return null;
            }
            return activity.getGDApplication().getAPIEndpoint().authenticate(activity.getAppConfiguration().getAuthenticationUri(), code);
        }
    }

    /**
     * One handler is made per provider button; each receives the downloaded logo for its own
     * button in message.obj.
     */
    static class OAuthIconHandler extends Handler {

        Button oAuthButton;

        public OAuthIconHandler(Button button) {
            super();
            this.oAuthButton = button;
        }

        @Override
        public void handleMessage(Message message) {
            Drawable oAuthLogo = (Drawable) message.obj;
            // The logo may not decode into a drawable
            if (oAuthLogo == null) {
                return;
            }
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first. Here
            // the logo is 75 by 75 pixels, starting 25 pixels from the left. The negative padding
            // of -75 pulls the text 75 pixels toward the icon.
            oAuthLogo.setBounds(25, 0, 100, 75); // left, top, right, bottom
            oAuthButton.setCompoundDrawablePadding(-75);
            oAuthButton.setCompoundDrawables(oAuthLogo, null, null, null);
        }
    }

    private void fillFormWithDeveloperCredentials() {
        this.emailEditText.setText("");
        this.passwordEditText.setText("");
    }

    /**
     * Called with false when a login starts and with true after a failed one; a successful login
     * leaves the inputs disabled until the screen finishes.
     */
    private void setInputsEnabled(boolean enabled) {
        for (View input : inputs) {
            input.setEnabled(enabled);
        }
    }

    @Override
    protected int actionBarTitleResource() {
        return R.string.label_login;
    }
}
