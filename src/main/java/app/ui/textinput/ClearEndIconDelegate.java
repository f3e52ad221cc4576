package app.ui.textinput;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

/**
 * End icon delegate that removes the end icon of a {@link TextInputLayout}.
 */
public class ClearEndIconDelegate extends BaseEndIconDelegate {

    public ClearEndIconDelegate(@NonNull TextInputLayout textInputLayout) {
        // Passes 0 as the drawable resource because setUp clears the end icon instead of setting
        // one.
        super(textInputLayout, 0);
    }

    @Override
    public void setUp() {
        textInputLayout.setEndIconOnClickListener(null);
        textInputLayout.setEndIconDrawable(null);
        textInputLayout.setEndIconContentDescription(null);
    }

}
