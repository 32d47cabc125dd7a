package unnamed;

/**
 * The start: java unnamed.Main [stage] starts a new game on that stage's script pack (stage 0
 * when none is given) and runs the game loop until the game ends.
 */
public final class Main
{

    public static void main(String[] args)
    {
        start((args.length > 0) ? Integer.parseInt(args[0]) : 0);
        final Renderer renderer = Renderer.getInstance();
        while (frame() && renderer.poll())
        {
        }
        renderer.printScreen();
        System.out.println("game over, state " + GameState.getInstance().state);
    }

    /**
     * A new game: the stage's script pack, the scene of map 0 with the leader at the player's
     * position, and script 0 begun.
     */
    public static void start(int stage)
    {
        final ScriptPlayer player = ScriptPlayer.getInstance();
        GameState.newGame();
        Stage.currentStage = stage;
        player.running = false;
        player.resetRegisters();
        player.loadScript(stage);
        GameState.getInstance().scene = new Scene(0);
        GameState.getInstance().refreshPlayer();
        player.begin(0);
    }

    /**
     * One frame of the game: a script step, then the scene. When the script has stopped, a map
     * change (state 4) begins the new map's script and a stage change script 0 of the new pack.
     * Returns false when the game ends.
     */
    public static boolean frame()
    {
        final ScriptPlayer player = ScriptPlayer.getInstance();
        final GameState gameState = GameState.getInstance();
        player.step();
        if (gameState.scene != null)
        {
            gameState.scene.update();
        }
        if (player.running)
        {
            return true;
        }
        if (gameState.stageLoading)
        {
            gameState.stageLoading = false;
            gameState.stageChanging = false;
            Flags.reloadStage = false;
            return player.begin(0) > 0;
        }
        if (gameState.state == 4)
        {
            gameState.setState((byte) 0);
            gameState.scene = new Scene(gameState.scene.mapId);
            gameState.refreshPlayer();
            return player.begin(gameState.scene.mapId) > 0;
        }
        return false;
    }
}
