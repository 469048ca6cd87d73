/*
 * Binds the password request screen's three views to the activity's fields, and clears them again.
 * bind uses the Finder to look up each required view by id in the source, casts it to the field's
 * type and stores it on the target. It then returns an unbinder that holds the target. That
 * unbinder's unbind nulls the same three fields and drops its reference, so only the first call
 * works and any later call throws.
 */
package com.zenmebex.android.activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;

public class PasswordRequestActivity$$ViewBinder<T extends PasswordRequestActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field description names the field in the error the Finder reports when the id is
    // missing from the layout or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.textview, "field 'messageView'");
    target.messageView = finder.castView(view, R.id.textview, "field 'messageView'");
    view = finder.findRequiredView(source, R.id.email_edit_text, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.email_edit_text, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.send_password_button, "field 'sendPasswordButton'");
    target.sendPasswordButton = finder.castView(view, R.id.send_password_button, "field 'sendPasswordButton'");
    return unbinder;
  }

  /**
   * A subclass binder can override this to return an unbinder that clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PasswordRequestActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call lands here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.messageView = null;
      target.emailEditText = null;
      target.sendPasswordButton = null;
    }
  }
}
