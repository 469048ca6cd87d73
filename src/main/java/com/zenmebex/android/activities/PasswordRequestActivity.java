/*
 * Lets a user request a password reset for an e-mail address. onCreate shows a help text from the
 * app configuration and fills the e-mail field from a fresh params object. onSendPassword takes a
 * View, as a click handler does. It copies the typed address into that shared params object,
 * disables the button and starts SendPasswordTask. The task posts the params as JSON to the
 * configured URL and reports back on the UI thread. On success a message is flashed and the screen
 * then closes; on failure the button is re-enabled and an error is flashed.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.util.ActivityAsyncTask;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.TextViews;
import com.zenmebex.android.util.UI;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class PasswordRequestActivity extends AppActivity {

  private static final String LOG_TAG = "PasswordRequest";

  @BindView(R.id.textview) TextView messageView;

  @BindView(R.id.email_edit_text) AppCompatEditText emailEditText;

  @BindView(R.id.send_password_button) AppCompatButton sendPasswordButton;

  /**
   * Shared state: written on the UI thread in onSendPassword, then serialized and compared with
   * the reply by SendPasswordTask in the background.
   */
  PasswordResetParams passwordResetParams;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.password_request_view);
    applyDesignCustomizations();

    passwordResetParams = new PasswordResetParams();
    String passwordRequestHelp = getAppConfiguration().getPasswordRequestHelp();
    messageView.setText(passwordRequestHelp);
    // email is still null on a new params object, so the field starts empty.
    emailEditText.setText(passwordResetParams.getEmail());
  }

  @Override
  protected AppCompatButton[] buttons() {
    return new AppCompatButton[] { sendPasswordButton };
  }

  @Override
  protected AppCompatEditText[] editTextViews() {
    return new AppCompatEditText[] { emailEditText };
  }

  @Override protected void onResume() {
    super.onResume();
    UI.activateKeyboardOnEditText(emailEditText);
  }


  @Override protected int actionBarTitleResource() {
    return R.string.label_request_password;
  }

  public void onSendPassword(View view) {
    Editable value = emailEditText.getText();
    // getText can return null; an empty string is sent then, never null.
    passwordResetParams.setEmail(value != null ? value.toString() : "");
    // Stays disabled until onSendPasswordFailed re-enables it, so repeated taps can't start
    // overlapping tasks.
    sendPasswordButton.setEnabled(false);
    new SendPasswordTask(this).execute();
  }

  private void onSendPasswordSucceeded() {
    // The activity closes only through the callback given to flashMessage, not at once.
    TextViews.flashMessage(messageView, R.string.password_reset_succeeded, v -> finish());
  }

  void onSendPasswordFailed() {
    sendPasswordButton.setEnabled(true);
    TextViews.flashMessage(messageView, R.string.password_reset_failed);
  }

  /**
   * Static, so it holds no implicit reference to the activity; it reaches it through getActivity
   * and gives up whenever that returns null.
   */
  private static class SendPasswordTask extends ActivityAsyncTask<PasswordRequestActivity, Void, Void, Boolean> {

    SendPasswordTask(PasswordRequestActivity activity) {
      super(activity);
    }

    @Override protected Boolean doInBackground(Void[] params) {
      PasswordRequestActivity activity = getActivity();
      // onPostExecute will also find no activity and do nothing, so no message is shown.
      if (activity == null) {
        return false;
      }
      URI passwordRequestUrl = activity.getAppConfiguration().getPasswordRequestUrl();
      // Without a configured URL the request counts as failed, which re-enables the button.
      if (passwordRequestUrl == null) {
        return false;
      }
      Response response = null;
      try {
        response = activity.getGDApplication().getAPIEndpoint()
            .post(passwordRequestUrl, GsonRequestBody.createFromObject(activity.passwordResetParams));

        ResponseBody body = response.body();

        // Success only if the server answers 201 and echoes back the same e-mail
        if (response.code() == HttpURLConnection.HTTP_CREATED && body != null) {
          PasswordResetParams passwordResetParams = new Gson().fromJson(body.charStream(), PasswordResetParams.class);
          return passwordResetParams != null && activity.passwordResetParams.getEmail().equals(passwordResetParams.getEmail());
        }
      } catch (IOException e) {
        Log.printStackTrace(e);
      } finally {
        if (response != null) {
          // Runs on every path, including the return inside try, so the connection is always
          // released.
          response.close();
        }
      }

      // Reached on an IOException, any status other than 201, or a null body.
      return false;
    }

    @Override protected void onPostExecute(Boolean resultOk) {
      PasswordRequestActivity activity = getActivity();
      if (activity == null) {
        return;
      }
      if (resultOk) {
        activity.onSendPasswordSucceeded();
      } else {
        activity.onSendPasswordFailed();
      }
    }
  }

  /**
   * Request and reply payload; Gson maps its single email field to and from JSON.
   */
  private class PasswordResetParams {
    String email;

    public PasswordResetParams() {
    }

    public String getEmail() {
      return email;
    }

    public void setEmail(String email) {
      this.email = email;
    }
  }
}
