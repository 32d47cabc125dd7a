/*
 * Lets the player drive the game from a text console. After each frame, Main's loop calls poll,
 * which asks waitsOnPlayer whether the current ScriptPlayer command is blocked on a flag in
 * GameState, Scene or MessageBox. If it is, poll prints the screen, reads one line from standard
 * input and passes it to press. press clears that flag, sets ready, or records a choice, so a
 * later script step can move on. The class reads ScriptPlayer's opcode, running and ready fields
 * and writes back into the shared game objects.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the phone's screen and keypad: it prints the screen as text and reads each key as
 * a line of standard input. An empty line is OK; a number picks that choice.
 */
public final class Renderer
{

    /**
     * One shared instance, reached through getInstance.
     */
    private static Renderer instance = new Renderer();
    public boolean          scriptActive;
    /**
     * The last line read; press and resetInput set it back to null.
     */
    private String          key;
    /**
     * One reader is kept for the whole run, so lines it has already buffered are not lost between
     * polls.
     */
    private BufferedReader  input    = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

    public static Renderer getInstance()
    {
        return instance;
    }

    public void setScriptActive(boolean active)
    {
        scriptActive = active;
    }

    /**
     * Drops a key pressed before the script began.
     */
    public void resetInput()
    {
        key = null;
    }

    /**
     * Whether the current command waits on the player.
     */
    public boolean waitsOnPlayer()
    {
        final ScriptPlayer player = ScriptPlayer.getInstance();
        final GameState gameState = GameState.getInstance();
        // No wait when the script has stopped or ready is already set. The scene check also keeps
        // the scene reads below from failing.
        if (!player.running || player.ready || (gameState.scene == null))
        {
            return false;
        }
        // Each case here matches a case in press: the wait lasts while the flag that press clears
        // is still set.
        switch (player.opcode)
        {
            case 10:
            case 20:
            case 32:
                // Commands 10, 20 and 32 wait while a message is shown, until press sets it back
                // to null.
                return gameState.scene.getMessage() != null;
            case 4:
                return gameState.scene.messageBox.isShowing();
            case 17:
                // Command 17 waits until a choice index of 0 or more has been recorded.
                return !gameState.scene.messageBox.hasChoice();
            case 2:
            case 5:
                // Commands 2 and 5 wait while the mission list is loaded and shown.
                return GameState.missionsLoaded;
            case 34:
                return gameState.choiceActive;
            case 65:
                return gameState.scene.effectHolding;
            case 67:
                return gameState.movieRunning;
            case 70:
                // Command 70 waits until an OK sets ready; the first check above then ends the
                // wait.
                return true;
            default:
                return false;
        }
    }

    /**
     * When the game waits on the player: prints the screen, reads one key and presses it. Returns
     * false at the end of input.
     */
    public boolean poll()
    {
        // Returning true keeps Main's loop running without reading input.
        if (!waitsOnPlayer())
        {
            return true;
        }
        printScreen();
        System.out.println("key? (an empty line is OK, a number picks that choice)");
        try
        {
            key = input.readLine();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        // At the end of input, returning false ends Main's loop, which then prints the screen one
        // last time.
        if (key == null)
        {
            return false;
        }
        press(key);
        return true;
    }

    /**
     * OK closes what the current command waits on; a number picks that choice.
     */
    public void press(String pressed)
    {
        final ScriptPlayer player = ScriptPlayer.getInstance();
        final GameState gameState = GameState.getInstance();
        // This reads scene without a null check; poll only calls press after waitsOnPlayer has
        // seen a scene.
        final MessageBox box = gameState.scene.messageBox;
        key = null;
        if (player.opcode == 17)
        {
            // An empty line takes the highlighted choice. A number counts from 1, so "2" picks
            // index 1. A non-number parses to 0 and becomes -1. An index outside 0..choiceCount-1
            // leaves chosen at -1, so the wait goes on and poll asks again.
            int choice = pressed.trim().isEmpty() ? box.selected : (parseKey(pressed) - 1);
            if ((choice >= 0) && (choice < box.choiceCount))
            {
                box.chosen = choice;
            }
            // This return also applies to an empty line, so command 17 clears no other flag.
            return;
        }
        // For every other command, a non-empty line does nothing and the same wait is asked for
        // again on the next frame.
        if (!pressed.trim().isEmpty())
        {
            return;
        }
        switch (player.opcode)
        {
            case 10:
            case 20:
            case 32:
                gameState.scene.message = null;
                break;
            case 4:
                box.showing = false;
                break;
            case 2:
            case 5:
                GameState.missionsLoaded = false;
                break;
            case 34:
                gameState.choiceActive = false;
                break;
            case 65:
                gameState.scene.effectHolding = false;
                break;
            case 67:
                gameState.movieRunning = false;
                break;
            case 70:
                // Command 70 is released through ready rather than a flag, and waitsOnPlayer tests
                // ready before the opcode.
                player.ready = true;
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 for text that is not a number, which press turns into the rejected index -1.
     */
    private static int parseKey(String pressed)
    {
        try
        {
            return Integer.parseInt(pressed.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Prints the map, the leader and the visible actors, what is shown over them, the party, the
     * items and the accepted missions.
     */
    public void printScreen()
    {
        final GameState gameState = GameState.getInstance();
        final Scene scene = gameState.scene;
        System.out.println("================ screen ================");
        if (scene != null)
        {
            // While the camera is locked, it shows the script id of the actor the camera follows.
            System.out.println("map " + scene.mapId + ", camera " + (scene.locked ? "locked on actor " + scene.lockTarget : "free"));
            System.out.println("leader at " + unitPlace(scene.leader));
            for (int i = 0; i < scene.actors.length; i++)
            {
                if (scene.actors[i].visible)
                {
                    System.out.println("actor " + scene.actors[i].info.scriptId + " at " + unitPlace(scene.actors[i]) + ", state " + scene.actors[i].state);
                }
            }
            // Buildings that script command 6 has hidden are left out.
            for (int i = 0; i < scene.buildingLayer.getBuildings().length; i++)
            {
                if (scene.buildingLayer.getBuildings()[i].visible)
                {
                    System.out.println("building " + scene.buildingLayer.getBuildings()[i].scriptId);
                }
            }
            if (scene.getMessage() != null)
            {
                System.out.println("message: " + scene.getMessage());
            }
            if (scene.captionShown)
            {
                System.out.println("caption at " + scene.captionX + "," + scene.captionY + ": " + scene.caption);
            }
            if (scene.messageBox.isShowing())
            {
                System.out.println("box, speaker " + scene.messageBox.speaker + (scene.messageBox.side ? " (right)" : " (left)") + ": " + scene.messageBox.text);
            }
            // Choices are listed only while command 17 is still waiting. They are numbered from 1
            // to match how press reads them, and "<" marks the highlighted one.
            if ((ScriptPlayer.getInstance().opcode == 17) && !scene.messageBox.hasChoice())
            {
                for (int i = 0; i < scene.messageBox.choiceCount; i++)
                {
                    System.out.println("  " + (i + 1) + ") " + scene.messageBox.choiceTexts[i] + ((i == scene.messageBox.selected) ? "  <" : ""));
                }
            }
            if (scene.viewPortShown)
            {
                System.out.println("viewport " + scene.viewPort.width + "x" + scene.viewPort.height);
            }
            if (scene.dialogShown)
            {
                System.out.println("dialog");
            }
            if (scene.effectVisible)
            {
                System.out.println("effect " + scene.effectId + (scene.effectRunning ? ", running" : "") + (scene.effectHolding ? ", held" : ""));
            }
            if (scene.movie != null)
            {
                System.out.println("movie " + scene.movie);
            }
        }
        if (gameState.choiceActive)
        {
            System.out.println("menu");
        }
        // The heading says "with the party" only when missionType is 1.
        if (GameState.missionsLoaded)
        {
            StringBuilder line = new StringBuilder((gameState.missionType == 1) ? "missions with the party:" : "missions:");
            for (int i = 0; i < GameState.missions.length; i++)
            {
                line.append(' ').append(GameState.missions[i].id);
            }
            System.out.println(line);
        }
        // The roster may hold units outside the party; only those with inParty set are printed.
        for (int i = 0; i < GameState.units.length; i++)
        {
            final Unit unit = GameState.units[i];
            if (unit.inParty)
            {
                System.out.println("party: unit " + unit.unitId + " Lv " + unit.level + " HP " + unit.hp + "/" + unit.maxHp + " MP " + unit.mp + "/" + unit.maxMp);
            }
        }
        // The array index is the item id, and ids with a count of 0 are skipped.
        for (int i = 0; i < GameState.items.length; i++)
        {
            if (GameState.items[i] != 0)
            {
                System.out.println("item " + i + " x" + GameState.items[i]);
            }
        }
        for (int i = 0; i < gameState.accepted.length; i++)
        {
            System.out.println("mission " + gameState.accepted[i].id + (gameState.accepted[i].done ? " done" : " accepted"));
        }
        System.out.println("========================================");
    }

    /**
     * Formats a place as "x,y facing d", where d is the direction number.
     */
    private static String unitPlace(Unit unit)
    {
        return unit.posX + "," + unit.posY + " facing " + unit.direction;
    }
}
