package unnamed;

/**
 * A character: a member of the player's roster, an actor on the map or the leader. update moves
 * it on by one frame: the actions it plays, its walk and, for the leader, its guard.
 */
public final class Unit
{

    public int        unitId;
    public UnitInfo   info        = new UnitInfo();
    public Sprite     sprite      = new Sprite();
    // 0 and 3 are skipped by scripts, 4 is scripted, 5 stopped.
    public int        state       = 1;
    public boolean    visible     = true;
    public boolean    moving;
    public int        frame;
    // 0 up, 1 down, 2 left, 3 right
    public int        direction;
    public int        posX;
    public int        posY;
    public boolean    inParty;
    public boolean    summoned;
    public int        level;
    public int        nextExp;
    public int        hp;
    public int        mp;
    public int        maxHp;
    public int        maxMp;
    public int        attack;
    public int        defense;
    public int        agility;
    public int        baseHp;
    public int        baseMp;
    public int        baseAttack;
    public int        baseDefense;
    public int        baseAgility;
    // 1 plays the leader's actions, 2 walks it, 3 guards
    public int        aiMode;
    public int        guardHeight;
    public int        guardWidth;
    public int        guardDepth;
    public byte       guardPos;
    // kept for the battle code
    public boolean    blockGuard;
    private int[]     actions;
    private int[]     loops;
    private int       frameTicks;
    private int       actionIndex;
    private int       actionTicks;
    private int       moveFrames;
    private int       moveTick;
    private int       startX;
    private int       startY;
    private int       moveX;
    private int       moveY;
    private int       endState;

    /**
     * Plays each action its loop count of times, a loop lasting frameTicks frames.
     */
    public void playActions(int[] actions, int[] loops, int frameTicks)
    {
        this.actions = actions;
        this.loops = loops;
        this.frameTicks = frameTicks;
        actionIndex = -1;
        actionTicks = 0;
    }

    /**
     * Walks distance in direction over frames frames, then takes endState.
     */
    public void moveTo(int frames, int distance, int endState, int direction)
    {
        this.direction = direction;
        this.endState = endState;
        moveFrames = frames;
        moveTick = 0;
        startX = posX;
        startY = posY;
        moveX = (direction == 2) ? -distance : (direction == 3) ? distance : 0;
        moveY = (direction == 0) ? -distance : (direction == 1) ? distance : 0;
        moving = true;
    }

    /**
     * Stops any walk or action where the unit now stands.
     */
    public void resetPosition()
    {
        actions = null;
        moving = false;
        frame = 0;
    }

    public void update()
    {
        final GameState gameState = GameState.getInstance();

        if ((actions != null) && (--actionTicks <= 0))
        {
            if (++actionIndex < actions.length)
            {
                actionTicks = loops[actionIndex] * frameTicks;
                sprite.setAction(actions[actionIndex], loops[actionIndex]);
            }
            else
            {
                actions = null;
                if (aiMode == 1)
                {
                    aiMode = 0;
                    gameState.leaderAnimWaiting = false;
                }
                else
                {
                    gameState.animWaiting = false;
                }
            }
        }

        if (moving)
        {
            if (++moveTick < moveFrames)
            {
                posX = startX + moveX * moveTick / moveFrames;
                posY = startY + moveY * moveTick / moveFrames;
            }
            else
            {
                posX = startX + moveX;
                posY = startY + moveY;
                moving = false;
                state = endState;
                if (aiMode == 2)
                {
                    aiMode = 0;
                    gameState.leaderMoveWaiting = false;
                }
                else
                {
                    gameState.moveWaiting = false;
                }
            }
        }

        if (aiMode == 3)
        {
            // One step a frame towards the guarded area.
            posX += (posX < guardPos) ? 1 : (posX > guardPos + guardWidth) ? -1 : 0;
            posY += (posY < guardHeight) ? 1 : (posY > guardHeight + guardDepth) ? -1 : 0;
            if ((posX >= guardPos) && (posX <= guardPos + guardWidth) && (posY >= guardHeight) && (posY <= guardHeight + guardDepth))
            {
                aiMode = 0;
                gameState.guardWaiting = false;
            }
        }
    }
}
