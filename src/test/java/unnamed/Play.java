package unnamed;

/**
 * Drives the game as Main's loop does, with the keys a test presses.
 */
final class Play
{

    /**
     * Runs frames until the game waits on the player; false when the game ended first.
     */
    static boolean toPlayer()
    {
        for (int i = 0; i < 1000; i++)
        {
            if (!Main.frame())
            {
                return false;
            }
            if (Renderer.getInstance().waitsOnPlayer())
            {
                return true;
            }
        }
        throw new AssertionError("the game neither waits on the player nor ends");
    }

    static void frames(int count)
    {
        for (int i = 0; i < count; i++)
        {
            Main.frame();
        }
    }

    static void ok()
    {
        Renderer.getInstance().press("");
    }

    static short register(int id)
    {
        return ScriptPlayer.getInstance().getRegisters()[id];
    }
}
