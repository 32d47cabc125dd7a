package unnamed;

/**
 * Flags the game loop reads.
 */
public final class Flags
{

    public static boolean reloadStage;
}
