package app.ui.listitem.listeners;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Click listener for the list item. After a click the item's action, if any, is executed.
 */
public final class RunActionClickListener implements View.OnClickListener {
  /**
   * May be null for items without an action; clicks on such items are ignored.
   */
  public final Function0<Unit> action;

  public RunActionClickListener(Function0<Unit> action) {
    this.action = action;
  }

  @Override
  public final void onClick(View view) {
    if (action != null) {
      action.invoke();
    }
  }
}
