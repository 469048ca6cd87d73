/*
 * Binds the edit screen's custom fields view and its two section headers to fields of the activity
 * by resource id. It returns an unbinder that clears those same fields, and that can be used once.
 */
package com.zenmebex.android.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;

public class AttendeeProfileEditActivity$$ViewBinder<T extends AttendeeProfileEditActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first; the findRequiredView calls after it throw when a view is
    // missing.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.customFieldsView = finder.castView(finder.findRequiredView(source, R.id.custom_fields, "field 'customFieldsView'"), R.id.custom_fields, "field 'customFieldsView'");
    target.preferencesHeader = finder.castView(finder.findRequiredView(source, R.id.setting_fields_label, "field 'preferencesHeader'"), R.id.setting_fields_label, "field 'preferencesHeader'");
    target.profileHeader = finder.castView(finder.findRequiredView(source, R.id.unlabeled_fields_label, "field 'profileHeader'"), R.id.unlabeled_fields_label, "field 'profileHeader'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /** Simple unbinder that has protected access to unbind methods. */
  protected static class InnerUnbinder<T extends AttendeeProfileEditActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first unbind, so a second call throws instead of clearing
      // again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must clear exactly the fields that bind assigns.
     */
    protected void unbind(T target) {
      target.customFieldsView = null;
      target.preferencesHeader = null;
      target.profileHeader = null;
    }
  }
}
