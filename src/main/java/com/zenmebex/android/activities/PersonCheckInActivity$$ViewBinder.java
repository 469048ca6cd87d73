/*
 * Binds the check-in screen's barcode scanner view and event preview layout to the activity's
 * fields, and clears them on unbind. bind fetches each required view by id from the source via the
 * Finder and casts it to the field's type. The returned unbinder keeps the target until its first
 * unbind; a second call throws IllegalStateException.
 */
package com.zenmebex.android.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;
import com.journeyapps.barcodescanner.BarcodeView;

public class PersonCheckInActivity$$ViewBinder<T extends PersonCheckInActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.scanner, "field 'scanner'");
    target.scanner = finder.castView(view, R.id.scanner, "field 'scanner'");
    view = finder.findRequiredView(source, R.id.event_view, "field 'eventView'");
    target.eventView = finder.castView(view, R.id.event_view, "field 'eventView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PersonCheckInActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the fields that bind set, so the two lists must be changed together.
     */
    protected void unbind(T target) {
      target.scanner = null;
      target.eventView = null;
    }
  }
}
