/*
 * Declares an abstract data-binding class exposing typed references to the views of one form
 * layout: an app bar, toolbar, titles, a radio group, several text inputs with their layouts, a
 * progress bar and a submit button. The static inflate methods inflate the layout identified by
 * LayoutIds.form2 through ViewDataBinding.inflateInternal. They return the binding created for it,
 * and the constructor stores each passed view in a final public field.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

@SuppressWarnings("all")
public abstract class FormBinding2 extends androidx.databinding.ViewDataBinding {
  /**
   * The _localFieldCount goes unchanged to ViewDataBinding. Each view argument is stored exactly
   * once and never reassigned afterwards.
   */
  public FormBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, RadioButton radioFirst, TextView helperText,
      RadioGroup radioGroup, RadioButton radioSecond, Button submitButton,
      TextInputEditText usernameInput, TextInputLayout usernameLayout, TextView title,
      TextView subtitle, ProgressBar progressBar, TextInputEditText emailInput,
      TextInputLayout emailLayout, TextInputEditText passwordInput,
      TextInputLayout passwordLayout, TextInputEditText phoneInput, TextInputLayout phoneLayout,
      MaterialToolbar toolbar, TextInputEditText usernameInput2, TextInputLayout usernameLayout2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.radioFirst = radioFirst;
    this.helperText = helperText;
    this.radioGroup = radioGroup;
    this.radioSecond = radioSecond;
    this.submitButton = submitButton;
    this.usernameInput = usernameInput;
    this.usernameLayout = usernameLayout;
    this.title = title;
    this.subtitle = subtitle;
    this.progressBar = progressBar;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    // The parameters named phoneInput and phoneLayout land in the confirmInput and confirmLayout
    // fields, so callers reach those views under the confirm names.
    this.confirmInput = phoneInput;
    this.confirmLayout = phoneLayout;
    this.toolbar = toolbar;
    // usernameInput2 and usernameLayout2 become nameInput and nameLayout, which are separate
    // fields from usernameInput and usernameLayout.
    this.nameInput = usernameInput2;
    this.nameLayout = usernameLayout2;
  }

  public final AppBarLayout appBarLayout;

  public final RadioButton radioFirst;

  public final TextView helperText;

  public final RadioGroup radioGroup;

  public final RadioButton radioSecond;

  public final Button submitButton;

  public final TextInputEditText usernameInput;

  public final TextInputLayout usernameLayout;

  public final TextView title;

  public final TextView subtitle;

  public final ProgressBar progressBar;

  public final TextInputEditText emailInput;

  public final TextInputLayout emailLayout;

  public final TextInputEditText passwordInput;

  public final TextInputLayout passwordLayout;

  public final TextInputEditText confirmInput;

  public final TextInputLayout confirmLayout;

  public final MaterialToolbar toolbar;

  public final TextInputEditText nameInput;

  public final TextInputLayout nameLayout;

  /**
   * Delegates to the two-argument overload with a null component, so the result of
   * getDefaultComponent() does not reach the inflation.
   */
  public static FormBinding2 inflate(LayoutInflater inflater) {
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  public static FormBinding2 inflate(LayoutInflater inflater, Object component) {
    // Inflates with no parent and attachToParent false, so the caller must add the returned
    // binding's root view to a hierarchy itself. The cast throws ClassCastException if the binding
    // produced for form2 is not a FormBinding2.
    return ((FormBinding2)androidx.databinding.ViewDataBinding.inflateInternal(inflater, LayoutIds.form2, null, false, component));
  }
}
