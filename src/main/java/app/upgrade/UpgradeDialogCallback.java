/*
 * Interface with no methods, so it sets no contract for any implementer.
 */
package app.upgrade;

public interface UpgradeDialogCallback {
}
