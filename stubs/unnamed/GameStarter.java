package unnamed;

import android.app.Activity;

/**
 * Stand-in for outside code the main screen calls on each resume (unnamed.GameStarter), which
 * can't be had: the called member only. It starts nothing.
 */
public final class GameStarter {
    private GameStarter() {}

    public static void StartGame(Activity activity) {}
}
