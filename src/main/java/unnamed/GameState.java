package unnamed;

import java.util.Arrays;

/**
 * The state of the game being played: the player's roster, items and missions, the scene on
 * screen and the flags that script commands wait on. There is one shared instance; newGame
 * replaces it.
 */
public final class GameState
{

    private static GameState instance = new GameState();
    public static Unit[]     units;
    public static Mission[]  missions;
    public static boolean    missionsLoaded;
    public static boolean    smsUnlocked;
    public static boolean    storyEnded;
    public static int        smsCounter;
    // item counts, indexed by item id
    public static int[]      items       = new int[0];
    public Unit              player      = new Unit();
    public Scene             scene;
    public byte              state;
    public int               missionType;
    public int               stageId;
    public int[]             partyIndices;
    public int               partyCount;
    public int               addedCount;
    public boolean           missionFlag;
    public boolean           eventFlag;
    public boolean           skipJump;
    public boolean           stageChanging;
    public boolean           stageLoading;
    public boolean           choiceActive;
    public boolean           movieRunning;
    public boolean           animWaiting;
    public boolean           moveWaiting;
    public boolean           leaderAnimWaiting;
    public boolean           leaderMoveWaiting;
    public boolean           guardWaiting;
    public Mission[]         accepted    = new Mission[0];

    public static GameState getInstance()
    {
        return instance;
    }

    /**
     * Starts a new game: the roster holds the first unit of the unit table, in the party.
     */
    public static void newGame()
    {
        instance = new GameState();
        units = new Unit[] { createUnit(Integer.parseInt(ScriptReader.readLines("/unit.txt")[0].split(",")[0].trim())) };
        units[0].inParty = true;
        missions = null;
        missionsLoaded = false;
        smsUnlocked = false;
        storyEnded = false;
        smsCounter = 0;
        items = new int[0];
    }

    /**
     * The unit of row id of the unit table /unit.txt (id,hp,mp,attack,defense,agility) at level 1.
     */
    public static Unit createUnit(int id)
    {
        for (String line : ScriptReader.readLines("/unit.txt"))
        {
            String[] values = line.split(",");
            if (Integer.parseInt(values[0].trim()) == id)
            {
                Unit unit = new Unit();
                unit.unitId = id;
                unit.info.scriptId = id;
                unit.baseHp = Integer.parseInt(values[1].trim());
                unit.baseMp = Integer.parseInt(values[2].trim());
                unit.baseAttack = Integer.parseInt(values[3].trim());
                unit.baseDefense = Integer.parseInt(values[4].trim());
                unit.baseAgility = Integer.parseInt(values[5].trim());
                unit.level = 1;
                unit.nextExp = levelExp(1);
                unit.maxHp = unit.hp = scaleStat(unit.baseHp, 1);
                unit.maxMp = unit.mp = scaleStat(unit.baseMp, 1);
                unit.attack = scaleStat(unit.baseAttack, 1);
                unit.defense = scaleStat(unit.baseDefense, 1);
                unit.agility = scaleStat(unit.baseAgility, 1);
                return unit;
            }
        }
        throw new IllegalArgumentException("no unit " + id + " in /unit.txt");
    }

    public static Mission createMission(int id)
    {
        return new Mission(id);
    }

    public static void addItem(int id, int count)
    {
        if (id >= items.length)
        {
            items = Arrays.copyOf(items, id + 1);
        }
        items[id] += count;
    }

    /**
     * Unit id joins the party; it is created and added to the roster first when the roster lacks
     * it.
     */
    public static void addMember(int id, boolean announce)
    {
        Unit unit = findUnit(id);
        if (unit == null)
        {
            unit = createUnit(id);
            instance.addUnit(unit);
        }
        unit.inParty = true;
        if (announce)
        {
            System.out.println("unit " + id + " joins the party");
        }
    }

    public static void removeMember(int id, boolean announce)
    {
        Unit unit = findUnit(id);
        if (unit != null)
        {
            unit.inParty = false;
            if (announce)
            {
                System.out.println("unit " + id + " leaves the party");
            }
        }
    }

    private static Unit findUnit(int id)
    {
        for (int i = 0; i < units.length; i++)
        {
            if (units[i].unitId == id)
            {
                return units[i];
            }
        }
        return null;
    }

    public static void restoreHp(int i, int amount)
    {
        units[i].hp = Math.min(units[i].hp + amount, units[i].maxHp);
    }

    public static void restoreMp(int i, int amount)
    {
        units[i].mp = Math.min(units[i].mp + amount, units[i].maxMp);
    }

    /**
     * The experience a unit needs for the level after level.
     */
    public static int levelExp(int level)
    {
        return 10 * level * level;
    }

    /**
     * A stat of base value base at level: a tenth of the base more each level.
     */
    public static int scaleStat(int base, int level)
    {
        return base + base * (level - 1) / 10;
    }

    /**
     * Appends u to the roster: callers take the new unit from the end.
     */
    public void addUnit(Unit u)
    {
        units = append(units, u);
    }

    private static <T> T[] append(T[] array, T item)
    {
        T[] grown = Arrays.copyOf(array, array.length + 1);
        grown[array.length] = item;
        return grown;
    }

    public void removeUnitById(int id)
    {
        for (int i = 0; i < units.length; i++)
        {
            if (units[i].unitId == id)
            {
                Unit[] shrunk = new Unit[units.length - 1];
                System.arraycopy(units, 0, shrunk, 0, i);
                System.arraycopy(units, i + 1, shrunk, i, shrunk.length - i);
                units = shrunk;
                return;
            }
        }
    }

    /**
     * The scene's leader takes the player's position and direction.
     */
    public void refreshPlayer()
    {
        scene.leader.posX = player.posX;
        scene.leader.posY = player.posY;
        scene.leader.direction = player.direction;
    }

    public void acceptMission(int id, boolean done)
    {
        Mission mission = createMission(id);
        mission.done = done;
        accepted = append(accepted, mission);
    }

    public void completeMission(int id)
    {
        for (int i = 0; i < accepted.length; i++)
        {
            if (accepted[i].id == id)
            {
                accepted[i].done = true;
            }
        }
    }

    /**
     * Ends what the old scene still runs before the map changes: its movie, effect, caption and
     * the walks and actions the script waits on.
     */
    public void prepareSceneChange()
    {
        scene.stopMovie();
        movieRunning = false;
        scene.effectRunning = false;
        scene.effectHolding = false;
        scene.captionShown = false;
        animWaiting = false;
        moveWaiting = false;
        leaderAnimWaiting = false;
        leaderMoveWaiting = false;
        guardWaiting = false;
    }

    public void setState(byte state)
    {
        this.state = state;
    }

    /**
     * Lets go of what the scene still runs before command 73 drops it.
     */
    public void releaseScene()
    {
        prepareSceneChange();
    }

    /**
     * What the unlock purchase grants: every unit's HP and MP restored.
     */
    public void applySmsReward()
    {
        for (int i = 0; i < units.length; i++)
        {
            restoreHp(i, units[i].maxHp);
            restoreMp(i, units[i].maxMp);
        }
    }
}
