package app.ui.listitem.listeners;

import android.widget.CompoundButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Passes the new checked state of the switch to the action.
 */
public final class CheckedActionListener implements CompoundButton.OnCheckedChangeListener {
  public final Function1<Boolean, Unit> action;

  public CheckedActionListener(Function1<Boolean, Unit> action) {
    this.action = action;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The action is required here, unlike the item click action. It also fires when setChecked
    // changes the state from code.
    action.invoke(isChecked);
  }
}
