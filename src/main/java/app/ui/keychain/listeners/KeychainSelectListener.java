/*
 * Sends the keychain held by the owner view to the owner's callback on click. Nothing happens
 * unless both the keychain and the callback are set.
 */
package app.ui.keychain.listeners;

import android.view.View;

import com.brinovio.canblu.bluetooth.data.Keychain;

public final class KeychainSelectListener implements View.OnClickListener {
  public final KeychainView owner;

  public KeychainSelectListener(KeychainView owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    Keychain key = owner.getKeychain();
    if (key != null) {
      KeychainCallback listener = owner.getListener();
      if (listener != null) {
        listener.onKeychainChanged(key);
      }
    }
  }
}
