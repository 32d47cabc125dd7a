/*
 * Checks what script commands put on screen and how they hold or release the script: message,
 * caption and speaker box, a choice with viewport and dialog, an effect, a movie, a menu and SMS
 * purchases. Tests press keys through Renderer and read the scene, the registers and SmsManager's
 * static fields; the purchase tests set those fields to steer the paid path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Text, effects, movie, menu and the SMS purchase.
 */
public class ScreenTest
{

    @Test
    public void messageCaptionBoxChoicesAndFrames()
    {
        Main.start(102);
        assertTrue(Play.toPlayer());
        final Scene scene = GameState.getInstance().scene;
        assertEquals("Hello", scene.getMessage());
        Play.ok();

        assertTrue(Play.toPlayer());
        // The speaker box shows text for speaker 2 with side true, and no caption is shown.
        assertFalse(scene.isCaptionShowing());
        assertEquals("Speaker text", scene.messageBox.text);
        assertEquals(2, scene.messageBox.speaker);
        assertTrue(scene.messageBox.side);
        Play.ok();

        assertTrue(Play.toPlayer());
        // The choice is answered with key "2"; afterwards register 0 is 0, register 1 is 1, and
        // both viewport and dialog are shown.
        Renderer.getInstance().press("2");
        assertTrue(Play.toPlayer());
        assertEquals(0, Play.register(0));
        assertEquals(1, Play.register(1));
        assertTrue(scene.viewPortShown && scene.dialogShown);
        Play.ok();

        // A caption of time -1 lets the script go on while it stays shown.
        assertTrue(Play.toPlayer());
        assertFalse(scene.viewPortShown || scene.dialogShown);
        assertTrue(scene.isCaptionShowing());
    }

    @Test
    public void effectHoldMovieAndMenu()
    {
        Main.start(103);
        final GameState gameState = GameState.getInstance();
        assertTrue(Play.toPlayer());
        // The effect is no longer running but stays visible and holding, so the wait comes from
        // the held effect.
        assertFalse(gameState.scene.effectRunning);
        assertTrue(gameState.scene.effectVisible && gameState.scene.effectHolding);
        Play.ok();

        assertTrue(Play.toPlayer());
        assertFalse(gameState.scene.effectVisible);
        // After the key the effect is hidden and the movie "intro.mp4" is set; the next key clears
        // it and a choice becomes active.
        assertEquals("intro.mp4", gameState.scene.movie);
        Play.ok();

        assertTrue(Play.toPlayer());
        assertNull(gameState.scene.movie);
        assertTrue(gameState.choiceActive);
        Play.ok();
        assertFalse(Play.toPlayer());
    }

    @Test
    public void unpaidPurchasesJumpThenEndTheGame()
    {
        Main.start(104);
        // send answers every purchase unpaid, so the run ends with register 0 at 0, state 2, no
        // scene, and purchase id 12 sent last.
        assertFalse(Play.toPlayer());
        assertEquals(0, Play.register(0));
        assertEquals(2, GameState.getInstance().state);
        assertNull(GameState.getInstance().scene);
        assertEquals(12, SmsManager.lastId);
    }

    @Test
    public void paidPurchasesLevelUpThenUnlock()
    {
        Main.start(104);
        // One frame runs before paid() marks the purchase as succeeded; frames then run until the
        // current opcode is 73.
        Main.frame();
        paid();
        while (ScriptPlayer.getInstance().opcode != 73)
        {
            Main.frame();
        }
        final Unit unit = GameState.units[0];
        // The expected nextExp and maxHp come from levelExp and scaleStat at level 4, so the test
        // follows those formulas rather than fixed numbers.
        assertEquals(4, unit.level);
        assertEquals(GameState.levelExp(4), unit.nextExp);
        assertEquals(GameState.scaleStat(unit.baseHp, 4), unit.maxHp);
        // The second purchase is marked paid as well before the run resumes.
        paid();

        // the second 73 goes on at once
        assertFalse(Play.toPlayer());
        // The run ends unlocked, with register 1 at 1 and hp filled to maxHp.
        assertTrue(GameState.smsUnlocked);
        assertEquals(1, Play.register(1));
        assertEquals(unit.maxHp, unit.hp);
    }

    private static void paid()
    {
        // send sets failed true and succeeded false, so this only holds if called after the send
        // it should answer.
        SmsManager.failed = false;
        SmsManager.succeeded = true;
    }
}
