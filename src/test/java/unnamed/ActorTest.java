/*
 * Checks how script commands change the map's actors and the leader. Each test starts a fresh run,
 * steps frames through Play until the game waits on the player or ends, then reads visibility,
 * state, sprite action, position and direction from the scene that the GameState singleton holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The map's actors and the leader.
 */
public class ActorTest
{

    @Test
    public void hideShowAnimateWalkStopAndFace()
    {
        Main.start(98);
        final Scene scene;
        // Visibility is read at the first wait on the player, before any key, so it shows the
        // effect of the commands run so far.
        assertTrue(Play.toPlayer());
        scene = GameState.getInstance().scene;
        // 6 hides the first actor 5 and every building 5
        assertFalse(scene.actors[0].visible);
        assertTrue(scene.actors[1].visible);
        assertFalse(scene.buildingLayer.getBuildings()[0].visible || scene.buildingLayer.getBuildings()[1].visible);
        assertTrue(scene.buildingLayer.getBuildings()[2].visible);

        // The empty key lets the script resume; the next wait shows actor 0 visible again with
        // state 5 and sprite action 0.
        Play.ok();
        assertTrue(Play.toPlayer());
        assertTrue(scene.actors[0].visible);
        assertEquals(5, scene.actors[0].state);
        assertEquals(0, scene.actors[0].sprite.action);
        // Position and facing are joined as posX,posY,direction so one assert checks all three:
        // actor 2 ends at x 7, y 4 facing 0.
        assertEquals("7,4,0", scene.actors[2].posX + "," + scene.actors[2].posY + "," + scene.actors[2].direction);
        assertEquals(1, scene.actors[2].state);
    }

    @Test
    public void actorsInState0Or3AreSkipped()
    {
        Main.start(99);
        assertTrue(Play.toPlayer());
        final Scene scene = GameState.getInstance().scene;
        // Actor 0 is forced to state 3 before resuming; afterwards it keeps its visibility while
        // actor 1 is hidden with state 4 and action 2.
        scene.actors[0].state = 3;
        Play.ok();
        assertTrue(Play.toPlayer());
        assertTrue(scene.actors[0].visible);
        assertFalse(scene.actors[1].visible);
        assertEquals(4, scene.actors[1].state);
        assertEquals(2, scene.actors[1].sprite.action);
    }

    @Test
    public void theFirstActorsAnimationHoldsTheScriptButAWalkInADelayWindowDoesNot()
    {
        Main.start(100);
        // After three frames register 0 is still 0, so the script is still held.
        Play.frames(3);
        assertEquals(0, Play.register(0));
        // The run ends with registers 0 and 1 both set while actor 1 is still moving, so that walk
        // did not hold the script.
        assertFalse(Play.toPlayer());
        assertEquals(1, Play.register(0));
        assertEquals(1, Play.register(1));
        assertTrue(GameState.getInstance().scene.actors[1].moving);
    }

    @Test
    public void leaderAnimatesWalksFacesAndGuards()
    {
        Main.start(101);
        assertTrue(Play.toPlayer());
        final Unit leader = GameState.getInstance().scene.leader;
        // The leader ends with sprite action 3, at x 10, y 3 facing 1, with aiMode 0 and state 1.
        assertEquals(3, leader.sprite.action);
        assertEquals("10,3,1", leader.posX + "," + leader.posY + "," + leader.direction);
        assertEquals(0, leader.aiMode);
        assertEquals(1, leader.state);
    }
}
