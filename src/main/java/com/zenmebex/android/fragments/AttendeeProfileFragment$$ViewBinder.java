/*
 * Binds three views from a source object into fields of an AttendeeProfileFragment and can clear
 * them again. bind finds each view by resource id with findRequiredView, casts it to the field's
 * type with castView, and stores it on the target. It then returns the InnerUnbinder made by
 * createUnbinder, which holds that target. Calling unbind on it nulls the same three fields and
 * drops its own reference to the target.
 */
package com.zenmebex.android.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zenmebex.android.R;
import com.zenmebex.android.widget.CustomFieldsView;
import com.zenmebex.android.widget.WebImageView;

@SuppressWarnings("ALL")
public class AttendeeProfileFragment$$ViewBinder<T extends AttendeeProfileFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.custom_fields, "field 'customFieldsView'");
    target.customFieldsView = finder.castView(view, R.id.custom_fields, "field 'customFieldsView'");
    view = finder.findRequiredView(source, R.id.html_biography, "field 'htmlBiographyWebView'");
    target.htmlBiographyWebView = finder.castView(view, R.id.html_biography, "field 'htmlBiographyWebView'");
    return unbinder;
  }

  /**
   * Protected so a subclass can return an unbinder that clears more fields than these three.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AttendeeProfileFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first unbind sets target to null, so a second call throws here instead of touching the
      // fragment again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.profileImageView = null;
      target.customFieldsView = null;
      target.htmlBiographyWebView = null;
    }
  }
}
