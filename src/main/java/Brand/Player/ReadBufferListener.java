/*
 * Callback for an integer read-progress value, implemented by MoviePlayer.
 */
package Brand.Player;

public interface ReadBufferListener {
    public void BufferProgress(int Progress);
}
