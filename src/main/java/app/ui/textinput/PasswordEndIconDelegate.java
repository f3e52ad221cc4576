/*
 * Turns the end icon of a TextInputLayout into a checkable toggle that masks or reveals the typed
 * text. setUp sets the icon, its description and its click handler, then registers two listeners.
 * The first runs when an EditText is attached: it makes the icon visible and checkable and
 * attaches the text watcher. The second runs when the end icon changes away from mode 1 and masks
 * the text again. The icon's checked state is kept equal to "text not masked", read through
 * isPasswordVisible, which tests whether the EditText's transformation is a
 * PasswordTransformationMethod.
 */
package app.ui.textinput;

import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.ets.qsafe.id.can.R;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.text.TextWatcherAdapter;

/**
 * Provides functionality to the end icon of a {@link TextInputLayout} to show/hide the
 * password input.
 */
public class PasswordEndIconDelegate extends BaseEndIconDelegate {

    public final TextWatcher textWatcher =
            new TextWatcherAdapter() {
                @Override
                public void beforeTextChanged(
                        CharSequence charSequence, int i, int i1, int i2) {
                    // Before each edit, the icon's checked state is synced with the current
                    // masking, so the icon follows masking changes made outside the click handler.
                    endIconView.setChecked(!isPasswordVisible(PasswordEndIconDelegate.this));
                }
            };

    public final TextInputLayout.OnEditTextAttachedListener onEditTextAttachedListener =
            new TextInputLayout.OnEditTextAttachedListener() {
                @Override
                public void onEditTextAttached(@NonNull TextInputLayout textInputLayout) {
                    final EditText editText = textInputLayout.getEditText();

                    textInputLayout.setEndIconVisible(true);
                    textInputLayout.setEndIconCheckable(true);
                    // Checked means the text is shown unmasked, since isPasswordVisible is true
                    // only while a password transformation is applied.
                    endIconView.setChecked(!isPasswordVisible(PasswordEndIconDelegate.this));

                    // Remove and add just to make sure we don't double add.
                    editText.removeTextChangedListener(textWatcher);
                    editText.addTextChangedListener(textWatcher);
                }
            };

    public final TextInputLayout.OnEndIconChangedListener emptyTextChangeListener =
            new TextInputLayout.OnEndIconChangedListener() {
                @Override
                public void onEndIconChanged(
                        @NonNull TextInputLayout textInputLayout,
                        int previousIcon) {
                    final EditText editText = textInputLayout.getEditText();
                    if (editText == null) {
                        return;
                    }

                    // Leaving end icon mode 1: mask the text again and stop watching it.
                    if (previousIcon == 1) {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // The removal is posted to the EditText's message queue, so it runs after
                        // this callback returns rather than during it.
                        editText.post(
                                () -> {
                                    editText.removeTextChangedListener(textWatcher);
                                });
                    }
                }
            };

    public PasswordEndIconDelegate(
            @NonNull TextInputLayout textInputLayout,
            @DrawableRes int endIconDrawableResId) {
        super(textInputLayout, endIconDrawableResId);
    }

    @Override
    public void setUp() {
        // A resource id of 0 selects the default eye drawable.
        textInputLayout.setEndIconDrawable(
                endIconDrawableResId == 0 ? R.drawable.design_password_eye : endIconDrawableResId);
        textInputLayout.setEndIconContentDescription(
                textInputLayout.getResources().getText(R.string.password_toggle_content_description));
        textInputLayout.setEndIconOnClickListener(
                v -> {
                    final EditText editText = textInputLayout.getEditText();
                    if (editText == null) {
                        return;
                    }

                    // Remember the current selection.
                    final int selection = editText.getSelectionEnd();

                    // Now toggle the visibility.
                    if (isPasswordVisible(this)) {
                        // A masked field is unmasked by clearing the transformation, and an
                        // unmasked one is masked again. The selection end read above is -1 when
                        // there is none, and it is restored afterwards only if it is not negative.
                        editText.setTransformationMethod(null);
                    } else {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    // And restore the previous selection.
                    if (selection >= 0) {
                        editText.setSelection(selection);
                    }

                    textInputLayout.q();
                });

        // These listeners are registered before the null check below, so they are in place even
        // when no EditText is attached yet.
        textInputLayout.addOnEditTextAttachedListener(onEditTextAttachedListener);
        textInputLayout.p0.add(emptyTextChangeListener);

        final EditText editText = textInputLayout.getEditText();
        if (editText == null) {
            return;
        }

        // Check to see if we need to enable transformation to password. This is only necessary if
        // the input type of the EditText is a password type.
        final int inputType = editText.getInputType();
        // Only an input type exactly equal to one of these four variations is masked here; other
        // fields keep their current transformation until the icon is clicked.
        if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || inputType == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || inputType == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                || inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Returns true if the edit text of the delegate's layout uses a password transformation.
     */
    public static boolean isPasswordVisible(PasswordEndIconDelegate delegate) {
        // With no EditText attached the result is false.
        final EditText editText = delegate.textInputLayout.getEditText();
        return editText != null
                && editText.getTransformationMethod() instanceof PasswordTransformationMethod;
    }
}
