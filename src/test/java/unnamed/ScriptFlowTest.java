/*
 * Checks ScriptPlayer's control flow: running to the end command, begin's return values, label
 * jumps and comparisons, label scope, frame waits, a delay window and a key wait. Results are read
 * from the script registers, the running flag and the current opcode after Play steps frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Running scripts, flow and timing.
 */
public class ScriptFlowTest
{

    @Test
    public void scriptRunsUntilCommand19EndsIt()
    {
        Main.start(90);
        assertFalse(Play.toPlayer());
        // Register 0 is set to 1 before command 19 stops the script.
        assertEquals(1, Play.register(0));
        assertFalse(ScriptPlayer.getInstance().running);
    }

    @Test
    public void beginAnswersMinusOneWhileRunningAndStaysStoppedOnAnEmptyScript()
    {
        final ScriptPlayer player = ScriptPlayer.getInstance();
        Main.start(90);
        // begin returns -1 while a script runs; once the run ends, begin(7) returns 0 and leaves
        // running false with opcode -1, while begin(0) returns 3 and starts running.
        assertEquals(-1, player.begin(0));
        Play.toPlayer();
        assertEquals(0, player.begin(7));
        assertFalse(player.running);
        assertEquals(-1, player.opcode);
        assertEquals(3, player.begin(0));
        assertTrue(player.running);
    }

    @Test
    public void jumpsFollowLabelsAndComparisons()
    {
        Main.start(91);
        assertFalse(Play.toPlayer());
        // The jumps leave registers 0, 1 and 2 at 7, 0 and 1.
        assertEquals(7, Play.register(0));
        assertEquals(0, Play.register(1));
        assertEquals(1, Play.register(2));
    }

    @Test
    public void lastLabelWinsAMissingLabelFallsThroughAndSkipJumpSuppressesOneJump()
    {
        Main.start(92);
        // skipJump is set before the first frame; the run clears it and register 0 ends at 12.
        GameState.getInstance().skipJump = true;
        assertFalse(Play.toPlayer());
        assertEquals(12, Play.register(0));
        assertFalse(GameState.getInstance().skipJump);
    }

    @Test
    public void labelsReachPast127CommandsAndDoNotOutliveTheirScript()
    {
        Main.start(105);
        assertFalse(Play.toPlayer());
        // Register 0 stays 0 and register 1 becomes 1.
        assertEquals(0, Play.register(0));
        assertEquals(1, Play.register(1));
    }

    @Test
    public void waitDelayWindowAndKeyWait()
    {
        Main.start(93);
        // Register 1 is still 0 after five frames and set on the sixth, so the wait ends on that
        // frame.
        Play.frames(5);
        assertEquals(0, Play.register(1));
        Play.frames(1);
        assertEquals(1, Play.register(1));

        // The window plays its two commands once each; the cursor then skips them.
        assertTrue(Play.toPlayer());
        assertEquals(12, Play.register(0));
        // Three more frames leave the script on opcode 70, waiting for a key; the key ends the run
        // with register 2 at 1.
        Play.frames(3);
        assertEquals(70, ScriptPlayer.getInstance().opcode);
        Play.ok();
        assertFalse(Play.toPlayer());
        assertEquals(1, Play.register(2));
    }
}
