/*
 * Callback with one method, hideSystemUi, that implementers use to hide the system bars.
 */
package unnamed;

public interface PlayerControlCallback {
    void hideSystemUi();
}
