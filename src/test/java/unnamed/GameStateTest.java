/*
 * Checks how script commands change the player's place, the map and stage, the unit roster and
 * party, and the item, mission and flag stores. Each test starts a run, steps it with Play to each
 * wait on the player, and asserts on the GameState singleton and its static arrays. rosterAndParty
 * replaces GameState.units after start and before the first frame, so the script's commands act on
 * units with known ids and values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Player, map and stage; roster and party; items, missions and flags.
 */
public class GameStateTest
{

    @Test
    public void playerMapAndStageChangesThenStoryEnd()
    {
        Main.start(94);
        final GameState gameState = GameState.getInstance();
        assertTrue(Play.toPlayer());
        // The leader is placed at x 7, y 8 facing 2, and the scene is locked with lockTarget 2.
        assertEquals("7,8,2", gameState.scene.leader.posX + "," + gameState.scene.leader.posY + "," + gameState.scene.leader.direction);
        assertTrue(gameState.scene.locked);
        assertEquals(2, gameState.scene.lockTarget);

        // 12 builds map 9 and begins its script, which unlocks and changes to stage 95.
        Play.ok();
        // After the key, map 9 is built with three actors and the leader moved to x 3, y 4 facing
        // 1.
        assertTrue(Play.toPlayer());
        assertEquals(9, gameState.scene.mapId);
        assertEquals(3, gameState.scene.actors.length);
        assertEquals("3,4,1", gameState.scene.leader.posX + "," + gameState.scene.leader.posY + "," + gameState.scene.leader.direction);
        assertFalse(gameState.scene.locked);
        assertEquals(95, Stage.currentStage);
        // All three stage flags read false, so the change to stage 95 has finished rather than
        // being pending.
        assertFalse(gameState.stageLoading || gameState.stageChanging || Flags.reloadStage);
        assertNotNull(gameState.scene.getMessage());

        // The next key ends the story: toPlayer returns false, state becomes 3 and storyEnded is
        // set.
        Play.ok();
        assertFalse(Play.toPlayer());
        assertEquals(3, gameState.state);
        assertTrue(GameState.storyEnded);
    }

    @Test
    public void rosterAndParty()
    {
        Main.start(96);
        // seven starts at 1 of 50 hp and outside the party; nine starts in the party at x 5, y 6
        // facing 3, values the later asserts trace.
        final Unit seven = new Unit();
        seven.unitId = 7;
        seven.hp = 1;
        seven.maxHp = 50;
        final Unit nine = new Unit();
        nine.unitId = 9;
        nine.inParty = true;
        nine.posX = 5;
        nine.posY = 6;
        nine.direction = 3;
        GameState.units = new Unit[] { seven, nine };
        final GameState gameState = GameState.getInstance();

        // 2 with unit ids {7, 9} and members {9, 4}: 9 joins, 4 is created and joins last.
        assertTrue(Play.toPlayer());
        assertArrayEquals(new int[] { 7, 9, 4 }, unitIds());
        assertFalse(seven.inParty);
        assertTrue(nine.inParty && GameState.units[2].inParty);
        // partyIndices[0] is 1, nine's index in the roster, with partyCount and addedCount both 1.
        assertEquals(1, gameState.partyIndices[0]);
        assertEquals(1, gameState.partyCount);
        assertEquals(1, gameState.addedCount);
        // The same commands set missions[0].id to 3 and missionType to 1.
        assertEquals(3, GameState.missions[0].id);
        assertEquals(1, gameState.missionType);

        Play.ok();
        assertTrue(Play.toPlayer());
        // After the key the roster is {7, 4, 2, 3}: nine is gone, 4 moves to index 1 and leaves
        // the party, 2 joins and 3 is summoned.
        assertArrayEquals(new int[] { 7, 4, 2, 3 }, unitIds());
        assertFalse(GameState.units[1].inParty);
        assertTrue(GameState.units[2].inParty);
        assertTrue(GameState.units[3].summoned);
        final Unit[] actors = gameState.scene.actors;
        // assertSame shows the scene's last actor is the same object as the summoned roster unit.
        assertSame(GameState.units[3], actors[actors.length - 1]);
        // actors[0] reports nine's seeded place and facing, 5,6,3.
        assertEquals("5,6,3", actors[0].posX + "," + actors[0].posY + "," + actors[0].direction);
        // no unit 42: its actor goes to 0,0 facing 0
        assertEquals("0,0,0", actors[1].posX + "," + actors[1].posY + "," + actors[1].direction);
        // seven's hp is raised from 1 to its maxHp of 50.
        assertEquals(50, seven.hp);
        assertEquals(6, GameState.missions[0].id);
        assertEquals(0, gameState.missionType);
        // A last key ends the run.
        Play.ok();
        assertFalse(Play.toPlayer());
    }

    /**
     * Collects each roster entry's unitId in order, so assertArrayEquals checks the whole roster
     * including its order.
     */
    private static int[] unitIds()
    {
        final int[] ids = new int[GameState.units.length];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = GameState.units[i].unitId;
        }
        return ids;
    }

    @Test
    public void itemsMissionsAndEventFlag()
    {
        Main.start(97);
        // The whole script runs without a wait on the player, so toPlayer returns false before any
        // assert.
        assertFalse(Play.toPlayer());
        final GameState gameState = GameState.getInstance();
        // items[5] holds 3; of the two accepted missions only the first is done, and eventFlag is
        // set.
        assertEquals(3, GameState.items[5]);
        assertEquals(2, gameState.accepted.length);
        assertTrue(gameState.accepted[0].done);
        assertFalse(gameState.accepted[1].done);
        assertTrue(gameState.eventFlag);
    }
}
