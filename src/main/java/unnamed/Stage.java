package unnamed;

/**
 * The stage being played. Each stage has its own script pack.
 */
public final class Stage
{

    public static int currentStage;
    public static int nextStage;
    public static int unitCount;

    /**
     * Makes nextStage current and loads its script pack. The game loop then begins its script 0.
     */
    public static void changeStage()
    {
        currentStage = nextStage;
        ScriptPlayer.getInstance().loadScript(currentStage);
    }
}
