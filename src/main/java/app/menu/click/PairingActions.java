/*
 * Gives menu items one shared no-op action through the NONE instance; invoking it only returns
 * Unit.
 */
package app.menu.click;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Item action that does nothing; set on the remove-pairing item while removal is not offered.
 */
public final class PairingActions implements Function0<Unit> {
    public static final PairingActions NONE = new PairingActions();

    @Override
    public Unit invoke() {
        // no action
        return Unit.INSTANCE;
    }
}
