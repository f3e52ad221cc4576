/*
 * Holds two no-argument actions for a keychain page, and the id picks which one runs when invoke
 * is called. Id 0 asks the user to confirm removing the page's keychain, choosing the message by
 * keychain type and giving the yes answer to a biometric click listener; if the device is not
 * ready it posts a not-in-range error on the default EventBus instead. Id 1 opens a rename dialog
 * with an eight-character text field, gives that field to the rename listener and stores the shown
 * dialog on the page. Both return Unit.INSTANCE.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.bluetooth.data.Keychain;
import com.brinovio.canblu.bluetooth.data.KeychainType;
import com.brinovio.canblu.bluetooth.events.ErrorMessage;
import com.brinovio.canblu.view.pages.fobs.KeychainPage;

import app.keychain.ui.BiometricAuthClickListener;
import app.keychain.ui.KeychainDialogCancelListener;
import app.keychain.ui.KeychainDialogDismissListener;
import app.keychain.ui.RenameKeychainListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;

public final class KeychainPageLambda extends Lambda<Unit> implements Function0<Unit> {
    // Selects which of the merged lambda bodies runs.
    public final int id;
    /**
     * The page is stored as Object and cast to KeychainPage when invoke runs, so an object of
     * another type fails with ClassCastException only then.
     */
    public final Object page;

        public KeychainPageLambda(int id, Object page) {
        // Passing 0 gives the Kotlin Lambda an arity of zero, which matches Function0.
        super(0);
        this.id = id;
        this.page = page;
    }

    @Override
    public final Unit invoke() {
        switch(this.id) {
            case 0 : {
            KeychainPage keychainPage = (KeychainPage) this.page;
            // When deviceReady is false, only the not-in-range error is posted and no dialog is shown.
            if (keychainPage.getDeviceReady()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(keychainPage.getContext(), R.style.CustomAlertDialog);
                Keychain keychain = keychainPage.keychain;
                if (keychain != null) {
                    // Smartphones (Android or iOS) get their own removal message
                    int i = R.string.page_keychain_remove_smartphone;
                    if (!(keychain.getKeychainType() == KeychainType.SMARTPHONE)) {
                        // The keychain field is read again before the iOS check. For example,
                        // SMARTPHONE and SMARTPHONE_IOS both keep the smartphone text, and any
                        // other type switches to the keychain text.
                        Keychain nullCheck = keychainPage.keychain;
                        if (nullCheck != null) {
                            if (!(nullCheck.getKeychainType() == KeychainType.SMARTPHONE_IOS)) {
                                i = R.string.page_keychain_remove_keychain;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("keychain");
                            throw null;
                        }
                    }

                    builder.setMessage(i);
                    builder.setNegativeButton(R.string.common_no, KeychainDialogCancelListener.INSTANCE);
                    // The yes choice hands the whole page to BiometricAuthClickListener, and the
                    // dialog itself does nothing further.
                    builder.setPositiveButton(R.string.common_yes, new BiometricAuthClickListener(keychainPage));
                    builder.show();
                } else {
                    // An unset keychain throws UninitializedPropertyAccessException naming
                    // "keychain", even when deviceReady is true.
                    Intrinsics.throwUninitializedPropertyAccessException("keychain");
                    throw null;
                }
            } else {
                EventBus.getDefault().post(new ErrorMessage(R.string.error_device_not_in_range));
            }

            return Unit.INSTANCE;
            }

            case 1 : {
            KeychainPage $this$apply = (KeychainPage) this.page;
            Context it = $this$apply.getContext();
            EditText input = new EditText(it);
            // LengthFilter(8) caps the typed name at eight characters, so further input is
            // dropped.
            input.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(8)});
            Context context = $this$apply.getContext();
            // Throws NullPointerException here if the page has no context, before any builder is
            // made.
            Intrinsics.checkNotNull(context);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
            builder2.setMessage(R.string.page_keychain_name_change_dialog_message);
            // The listener gets the EditText itself, so it reads the text when the button is
            // pressed, not when the dialog is built.
            builder2.setPositiveButton(R.string.page_keychain_name_change_positiive_button, new RenameKeychainListener($this$apply, input));
            builder2.setNegativeButton(R.string.common_cancel, KeychainDialogDismissListener.INSTANCE);
            builder2.setView(input);
            $this$apply.setDialog(builder2.show());
            return Unit.INSTANCE;
            }
        }
        // Ids other than 0 and 1 reach this line and throw NullPointerException.
        throw null;
    }
}
