/*
 * Declares the navigation calls a playlist control exposes to the player overlay.
 */
package Brand.Player;

public interface ExoVideControl {
    void Next();
    void Previous();
    boolean isStart();
    boolean isNext();
}
