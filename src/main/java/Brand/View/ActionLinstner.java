/*
 * Callbacks that a page's script bridge forwards to its view for sound, video playback and leaving
 * the screen.
 */
package Brand.View;

public interface ActionLinstner {


    void playBackGroundSound(String parameter);
    void playSound(String parameter);
    void LongplaySound(String parameter);
    void playVideo(String parameter);
    void stopBackGroundSound();
    void stopSound(String parameter);
    void LongStopSound();
    void stopAllSound();
    void returnApplication();



}
