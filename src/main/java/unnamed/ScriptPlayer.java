/*
 * Runs a script of numbered commands, read through ScriptReader, as a step-driven interpreter that
 * changes GameState, its scene and actors, the party, the registers and SMS sending. loadScript
 * picks the reader, begin opens a script, resets cursor and indexes its label commands (opcodes 54
 * to 58), and step is then called repeatedly. Each step either fetches and dispatches one command
 * when ready is true, or, when it is false, polls the current opcode's wait condition and sets
 * ready once that condition clears. Jumps go through jumpTarget, which is taken at the next fetch,
 * and the 128 short registers persist between scripts.
 */
package unnamed;

public final class ScriptPlayer
{

    /**
     * Created eagerly when the class loads. The private constructor does no setup, so running and
     * ready start false and jumpTarget starts at 0.
     */
    private static ScriptPlayer instance = new ScriptPlayer();
    /**
     * Set by loadScript. begin calls script.open on it, so loadScript must run before the first
     * begin or that call fails with a NullPointerException.
     */
    private ScriptReader      	script;
    /**
     * True from a successful begin until something clears it: the script reaching its end, a scene
     * change (12), a stage change (25), the story end (20) or a failed unlock send (73). step does
     * nothing while it is false, and begin refuses to start while it is true.
     */
    public boolean            running;
    /**
     * When true, the next step fetches and dispatches a command. When false, step polls the
     * current opcode's wait condition and sets this back to true once that condition no longer
     * holds.
     */
    public boolean            ready;
    /**
     * Set by opcode 49 and cleared when tick reaches delay. While it is set, commands are fetched
     * with nextWithDelay and cursor is not advanced per command, and opcodes 14 and 15 do not wait
     * for their animation or move.
     */
    private boolean           delayEnabled;
    /**
     * Compared against delay at the start of each dispatch and reset to 0 when the delay expires.
     * Nothing in this class increments it, so it advances only through this public field.
     */
    public int                tick;
    /**
     * Opcode of the command most recently fetched. begin sets it to -1, and the polling half of
     * step switches on it to decide whether that command is still busy.
     */
    public int                opcode;
    /**
     * Count of commands consumed so far, compared with getCommandCount to detect the end of the
     * script. Opcode 19 sets it to that count so that the next dispatch ends the script.
     */
    private int               cursor;
    /**
     * Pending jump, taken at the next fetch and then reset, where 0 means no jump. Opcodes 36 and
     * 45 and the SMS failure path store a raw command index here. Opcodes 63 and 46 store a
     * position looked up in labels, and 17 stores the index the message box returns.
     */
    private int               jumpTarget;
    /**
     * Number of extra polling steps that opcode 53 holds for; the 53 case in the polling switch
     * counts it down.
     */
    private int               waitCounter;
    /**
     * Script variables addressed by index 0 to 127. begin does not clear them, so values carry
     * from one script to the next until resetRegisters replaces the array.
     */
    private short[]           registers   = new short[128];
    /**
     * Replaced by a new SmsManager each time opcode 72 or 73 sends. The outcome is read back
     * through SmsManager's static sending, failed and succeeded flags, not through this field.
     */
    private SmsManager        smsHandler;
    /**
     * Command index taken from argument 0 of opcode 72 and used as the jump target if that send
     * fails.
     */
    private int               savedId;
    /**
     * Command positions of the label commands (opcodes 54 to 58), in script order. labelCodes
     * holds the matching opcode at the same index, and -1 marks an unused slot. Both arrays are
     * set to null when a script runs to its end and are reallocated by begin.
     */
    private int[]             labels;
    private byte[]            labelCodes;
    /**
     * Argument of opcode 49, narrowed to a byte, so values outside -128 to 127 wrap. It is both
     * the tick count that ends delay mode and the amount added to cursor when that happens.
     */
    private byte              delay;

    public static ScriptPlayer getInstance()
    {
        return instance;
    }

    private ScriptPlayer()
    {

    }

    /**
     * Replaces the reader with one built from id. A script that is already running is not stopped,
     * and step reads through the new reader from its next call onward.
     */
    public final void loadScript(int id)
    {
        script = new ScriptReader(id);
    }

    /**
     * Creates a new zeroed array. Any reference taken earlier from getRegisters keeps pointing at
     * the old array.
     */
    public final void resetRegisters()
    {
        registers = new short[128];
    }

    /**
     * Returns the live array itself, so writes through it change what opcodes 36, 40, 45 and 46
     * see.
     */
    public final short[] getRegisters()
    {
        return registers;
    }

    /**
     * Starts script id on the loaded reader and returns its command count, or -1 if a script is
     * already running. A count of 0 or less leaves the player idle; only opcode is reset, to -1.
     */
    public final int begin(int id)
    {
        // A second begin while a script runs is refused before any state is touched.
        if (running)
        {

            return -1;
        }

        opcode = -1;

        int count;

        // Only a positive count starts the script. Setting cursor to 0 and ready to true makes the
        // first step fetch command 0.
        if ((count = script.open(id)) > 0)
        {
            cursor = 0;
            running = true;
            ready = true;
            // Turns renderer script mode on and resets input. Opcodes 4, 17, 34, 72 and 73 turn
            // script mode off while they wait for the player or a send, and so does reaching the
            // end of the script.
            Renderer.getInstance().setScriptActive(true);
            Renderer.getInstance().resetInput();


            // Holds at most five label commands. Entries left by an earlier script are cleared.
            if (labels == null)
            {
                labels = new int[5];
                labelCodes = new byte[5];
            }


            for (int i = 0; i < labels.length; i++)
            {
                labels[i] = -1;
                labelCodes[i] = -1;
            }


            // remember where the label commands (54-58) sit so later jumps can find them
            for (int i = 0, j = 0; i < count; i++)
            {
                // Example: label commands at positions 2 and 7 holding opcodes 55 and 54 give
                // labels {2, 7, -1, -1, -1} and labelCodes {55, 54, -1, -1, -1}.
                if ((script.opcodeAt(i) == 54) || (script.opcodeAt(i) == 55) || (script.opcodeAt(i) == 56) || (script.opcodeAt(i) == 57) || (script.opcodeAt(i) == 58))
                {
                    labels[j] = i;
                    labelCodes[j] = (byte) script.opcodeAt(i);
                    j++;
                }
            }

            System.out.println("execCmdNum1:   " + cursor);
        }
        // Returns the result of open unchanged whenever the start was not refused.
        return count;
    }

    /**
     * Advances the script by at most one command per call. When ready is true it fetches and
     * dispatches the next command; otherwise it polls whether the current command has finished.
     * Commands that finish at once set ready so the next call moves on, and commands that wait
     * leave ready false.
     */
    public final void step()
    {
        if (running)
        {
            if (ready)
            {
                final Renderer renderer = Renderer.getInstance();
                final GameState gameState = GameState.getInstance();

                // Reaching the command count ends the script. Renderer script mode is turned off,
                // the label tables are dropped and running is cleared, while ready is left true
                // for the next begin.
                if (cursor == script.getCommandCount())
                {
                    renderer.setScriptActive(false);

                    labels = null;
                    labelCodes = null;

                    running = false;
                    ready = true;

                    return;
                }

                // Delay mode ends once tick reaches a nonzero delay: cursor moves forward by delay
                // and tick restarts from 0. Example: delay 3 and tick 3 with cursor 10 gives
                // cursor 13.
                if ((tick >= delay) && (delay != 0))
                {
                    delayEnabled = false;
                    ready = true;
                    cursor += delay;
                    tick = 0;
                    script.endDelay();
                }


                // A pending jump takes priority over delay mode and normal stepping. Because 0 is
                // the no-jump value, command 0 can never be a jump destination. Outside delay
                // mode, cursor ends one past the target after the increment below.
                if (jumpTarget != 0)
                {
                    opcode = script.jumpTo(jumpTarget);
                    cursor = jumpTarget;
                    jumpTarget = 0;
                }
                else if (delayEnabled)
                {
                    // In delay mode the reader is asked for the next command together with the
                    // delay value, and cursor stays where it is until the delay expires.
                    opcode = script.nextWithDelay(delay);
                }
                else
                {
                    opcode = script.next();
                }

                // Cleared before dispatch; each case below sets it again when its command is done
                // at once.
                ready = false;

                // Outside delay mode cursor counts each fetch. In delay mode the whole amount is
                // added at once when the delay ends.
                if (!delayEnabled)
                {
                    cursor++;
                }



                System.out.println("");
                System.out.println("");
                System.out.println("");


                // Cases that set ready finish within this call. The others hand over to the
                // polling switch further down, which keeps ready false while its wait condition
                // holds. An opcode that sets no ready here and has no polling case, such as 52,
                // continues on the very next step.
                switch (opcode)
                {

                    // Label commands 54 to 58 do nothing when reached; they serve only as targets
                    // recorded by begin.
                    case 55:
                        ready = true;
                        break;

                    case 54:
                        ready = true;
                        break;

                    case 56:
                        ready = true;
                        break;

                    case 57:
                        ready = true;
                        break;

                    case 58:
                        ready = true;
                        break;

                    // Moves the player to arguments 1 and 2 and faces it in direction argument 3;
                    // argument 0 is not read. An exception while updating the player is printed
                    // and ignored, and the script continues.
                    case 3:

                        int newX = script.getInt(1);
                        int newY = script.getInt(2);
                        int newDirection = script.getInt(3);
                        try
                        {
                            gameState.player.posX = newX;
                            gameState.player.posY = newY;
                            gameState.player.direction = newDirection;

                            gameState.player.resetPosition();

                            gameState.refreshPlayer();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        ready = true;
                        break;

                    // Sets up a party-based mission only while missionsLoaded is false. With
                    // missions already loaded it does nothing, and the polling case then waits
                    // until missionsLoaded is cleared.
                    case 2:
                        if (!GameState.missionsLoaded)
                        {
                            gameState.missionType = 1;
                            gameState.stageId = Stage.currentStage;
                            // Argument 0 is the member count, and arguments 1 to memberCount are
                            // the member unit ids.
                            final int memberCount = script.getInt(0);
                            final int[] memberIds = new int[memberCount];
                            final int[] newMemberIds = new int[memberCount];
                            for (int i = 0; i < memberCount; i++)
                            {
                                memberIds[i] = script.getInt(1 + i);
                            }
                            // Units currently in the party are recorded in partyIndices and taken
                            // out of the party; the array has room for three entries.
                            gameState.partyIndices = new int[3];
                            gameState.partyCount = 0;
                            int partySlot = 0;
                            for (int i = 0; i < GameState.units.length; i++)
                            {
                                if (GameState.units[i].inParty)
                                {
                                    gameState.partyIndices[partySlot] = i;
                                    gameState.partyCount++;

                                    GameState.units[i].inParty = false;

                                    partySlot++;
                                }
                            }
                            gameState.addedCount = 0;

                            // members without a unit yet are collected in newMemberIds
                            int memberIdx = 0;
                            int unitTotal = GameState.units.length;
                            int newCount = 0;

                            // Each member id is looked up in GameState.units. A hit marks that
                            // unit as in the party, and a miss at the last unit records the id as
                            // new. Example: units with ids 10 and 20 and members 20 and 30 mark
                            // unit 20 and give newMemberIds {30} with newCount 1.
                            while (memberIdx < memberCount)
                            {
                                int scan = 0;

                                while (scan < unitTotal)
                                {
                                    if (GameState.units[scan].unitId == memberIds[memberIdx])
                                    {
                                        GameState.units[scan].inParty = true;
                                        memberIdx++;
                                        scan = unitTotal;
                                    }

                                    // After a hit, scan was set to unitTotal, so the increment
                                    // moves past it and the id is not also counted as new. Only a
                                    // full scan without a hit makes scan equal unitTotal exactly.
                                    if (++scan == unitTotal)
                                    {
                                        newMemberIds[newCount] = memberIds[memberIdx];
                                        memberIdx++;
                                        newCount++;
                                    }
                                }
                            }

                            // Each member without a unit gets a new one. Marking the last element
                            // of GameState.units relies on addUnit appending the unit there.
                            for (int i = 0; i < newCount; ++i)
                            {
                                gameState.addUnit(GameState.createUnit(newMemberIds[i]));
                                GameState.units[GameState.units.length - 1].inParty = true;
                                gameState.addedCount++;
                            }

                            // The mission count comes from argument 4, the mission ids from
                            // argument 5 onward and the flag from argument 8. These positions are
                            // fixed whatever the member count is.
                            final int missionCount = script.getInt(4);

                            gameState.missionFlag = script.getBoolean(8);

                            GameState.missions = new Mission[missionCount];

                            for (int i = 0; i < missionCount; i++)
                                GameState.missions[i] = GameState.createMission(script.getInt(i + 5));

                            // Once missionsLoaded is set, ready stays false and the polling case
                            // holds the script until the flag is cleared.
                            GameState.missionsLoaded = true;

                            // Writes the stage id captured at the start back to
                            // Stage.currentStage.
                            Stage.currentStage = gameState.stageId;
                        }

                        break;

                    // Works like opcode 2 without the party handling. Argument 0 is the mission
                    // count, arguments 1 onward are the mission ids and argument 4 is the flag;
                    // missionType is 0 instead of 1.
                    case 5:

                        if (!GameState.missionsLoaded)
                        {
                            gameState.missionType = 0;

                            int count = script.getInt(0);

                            gameState.missionFlag = script.getBoolean(4);

                            GameState.missions = new Mission[count];

                            for (int i = 0; i < count; i++)
                                GameState.missions[i] = GameState.createMission(script.getInt(i + 1));

                            GameState.missionsLoaded = true;


                        }
                        break;

                    // Arguments 0 and 1 go straight to addItem, and the command finishes at once,
                    // as do 8, 59, 61, 62 and 66 below.
                    case 7:
                        GameState.addItem(script.getInt(0), script.getInt(1));
                        ready = true;
                        break;

                    case 8:

                        GameState.removeMember(script.getInt(0), false);
                        ready = true;
                        break;

                    case 59:

                        GameState.addMember(script.getInt(0), false);
                        ready = true;
                        break;

                    case 61:

                        int missionID = script.getInt(0);
                        System.out.println("GET missionID:   " + missionID);
                        GameState.getInstance().acceptMission(missionID, false);
                        ready = true;
                        break;

                    case 62:

                        System.out.println("OVER missionID:   " + script.getInt(0));
                        GameState.getInstance().completeMission(script.getInt(0));
                        ready = true;
                        break;

                    case 66:

                        GameState.getInstance().eventFlag = true;
                        ready = true;
                        break;


                    // Hides one actor and every building whose scriptId equals argument 0. An
                    // exception is printed and the script goes on.
                    case 6:

                        int unitIdx = script.getInt(0);

                        try
                        {
                            int totalUnits = gameState.scene.actors.length;
                            Unit unit;
                            for (int i = 0; i < totalUnits; i++)
                            {
                                unit = gameState.scene.actors[i];
                                // Actors in state 0 or 3 are skipped, and only the first remaining
                                // match is hidden. Every actor search in this switch applies the
                                // same state filter, except the one in opcode 24.
                                if ((unit.state != 0) && (unit.state != 3))
                                {
                                    if (unit.info.scriptId == unitIdx)
                                    {
                                        unit.visible = false;
                                        break;
                                    }
                                }
                            }

                            // Unlike the actor search, every matching building is hidden, not just
                            // the first.
                            int totalBuildings = gameState.scene.buildingLayer.getBuildings().length;
                            for (int i = 0; i < totalBuildings; i++)
                            {
                                Building building = gameState.scene.buildingLayer.getBuildings()[i];
                                if (building.scriptId == unitIdx)
                                {
                                    building.visible = false;
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        ready = true;
                        break;

                    // With SMS on, argument 0 is kept in savedId as the fallback jump index and
                    // argument 1 is the id to send, and ready stays false until the send ends.
                    // With SMS off the command is skipped.
                    case 72:
                        if (Config.smsEnabled)
                        {
                            savedId = script.getInt(0);
                            int sendID = script.getInt(1);
                            System.out.println("sendID:    " + sendID);
                            renderer.setScriptActive(false);
                            smsHandler = new SmsManager();
                            smsHandler.send(sendID);
                        }
                        else
                        {
                            ready = true;
                        }
                        break;

                    // Skipped when SMS is off or already unlocked. Otherwise it sends id 12 and
                    // waits, and the polling case decides between unlocking and leaving the scene.
                    case 73:
                        if (Config.smsEnabled)
                        {

                            // This break leaves the opcode 73 case at once, with ready already
                            // set.
                            if (GameState.smsUnlocked)
                            {
                                ready = true;
                                break;
                            }
                            renderer.setScriptActive(false);
                            smsHandler = new SmsManager();
                            smsHandler.send(12);
                        }
                        else
                        {
                            ready = true;
                        }
                        break;

                    // Shows argument 0 as a message. ready stays false, and the polling case waits
                    // until the scene has no message.
                    case 10:
                        gameState.scene.showMessage(script.getString(0));
                        break;


                    // Plays an action list on the first live actor whose scriptId is argument 0.
                    // Argument 1 is the count, and each action takes a frame id and a loop count
                    // from consecutive arguments. Example: count 2 reads frames from arguments 2
                    // and 4 and loops from arguments 3 and 5.
                    case 14:

                        int unitIdx2 = script.getInt(0);

                        int actionCount = script.getInt(1);
                        int[] frameIds = new int[actionCount];
                        int[] loops = new int[actionCount];

                        for (int i = 0; i < actionCount; i++)
                        {
                            frameIds[i] = script.getInt(2 + (i << 1));
                            loops[i] = script.getInt(3 + (i << 1));
                        }

                        int totalUnits2 = gameState.scene.actors.length;

                        Unit unit2;

                        for (int i = 0; i < totalUnits2; i++)
                        {

                            unit2 = gameState.scene.actors[i];
                            if ((unit2.state != 0) && (unit2.state != 3))
                            {
                                if (unit2.info.scriptId == unitIdx2)
                                {
                                    unit2.state = 4;
                                    unit2.playActions(frameIds, loops, 4);
                                    break;
                                }

                            }
                        }

                        // Set whether or not an actor matched.
                        GameState.getInstance().animWaiting = true;

                        // In delay mode the command does not wait for the animation; otherwise
                        // polling holds while animWaiting is true.
                        if (delayEnabled)
                        {
                            ready = true;
                        }
                        break;

                    // Moves the first live actor whose scriptId is argument 0. Arguments 1 to 4
                    // are delay, width, direction and state, and moveTo takes them in the order
                    // delay, width, state, direction.
                    case 15:

                        int unitIdx3 = script.getInt(0);

                        int totalDelay = script.getInt(1);
                        int width = script.getInt(2);
                        int direction = script.getInt(3);
                        int state = script.getInt(4);

                        int totalUnits3 = gameState.scene.actors.length;

                        Unit unit3;
                        for (int i = 0; i < totalUnits3; i++)
                        {
                            unit3 = gameState.scene.actors[i];
                            if ((unit3.state != 0) && (unit3.state != 3))
                            {
                                if (unit3.info.scriptId == unitIdx3)
                                {
                                    unit3.state = 4;
                                    unit3.moving = true;
                                    unit3.moveTo(totalDelay, width, state, direction);
                                    break;
                                }
                            }

                        }

                        // Set whether or not an actor matched. As with 14, delay mode skips the
                        // wait.
                        GameState.getInstance().moveWaiting = true;

                        if (delayEnabled)
                        {
                            ready = true;
                        }
                        break;


                    // Puts the matching actor in state 5 with sprite action 0, 1, and finishes at
                    // once.
                    case 47:

                        int unitIdx4 = script.getInt(0);

                        int totalUnits4 = gameState.scene.actors.length;
                        Unit unit4;
                        for (int i = 0; i < totalUnits4; i++)
                        {
                            unit4 = gameState.scene.actors[i];
                            if ((unit4.state != 0) && (unit4.state != 3))
                            {
                                if (unit4.info.scriptId == unitIdx4)
                                {
                                    unit4.state = 5;
                                    unit4.sprite.setAction(0, 1);
                                    break;
                                }
                            }


                        }

                        ready = true;
                        break;

                    // Faces the first live matching actor in direction argument 1 and resets its
                    // frame to 0.
                    case 13:
                        int unitIdx5 = script.getInt(0);
                        int direction2 = script.getInt(1);
                        int totalUnits5 = gameState.scene.actors.length;
                        Unit unit5;
                        for (int i = 0; i < totalUnits5; i++)
                        {
                            unit5 = gameState.scene.actors[i];

                            if ((unit5.state != 0) && (unit5.state != 3))
                            {

                                if (unit5.info.scriptId == unitIdx5)
                                {
                                    unit5.frame = 0;
                                    unit5.direction = direction2;
                                    break;
                                }
                            }


                        }

                        ready = true;
                        break;


                    // Shows a caption with text, position and time taken from arguments 0 to 3. A
                    // time of -1 continues at once; any other time waits until the caption stops
                    // showing.
                    case 31:

                        String captionText = script.getString(0);
                        final int captionX = script.getInt(1);
                        final int captionY = script.getInt(2);
                        final int captionTime = script.getInt(3);

                        gameState.scene.showCaption(captionText, captionX, captionY, captionTime);
                        gameState.scene.captionShown = true;
                        if (captionTime == -1)
                        {
                            ready = true;
                            break;
                        }
                        break;

                    // Restores every unit's hp and mp by index with 99999, if units exist. It then
                    // waits while the scene shows a message, or continues on the next step if none
                    // is shown.
                    case 32:
                        if (GameState.units != null)
                        {
                            for (int i = 0; i < GameState.units.length; i++)
                            {
                                GameState.restoreHp(i, 99999);
                                GameState.restoreMp(i, 99999);
                            }
                        }
                        break;

                    // Makes the first live actor whose scriptId is argument 0 visible, reversing
                    // the actor part of opcode 6.
                    case 33:

                        int unitIdx6 = script.getInt(0);
                        int totalUnits6 = gameState.scene.actors.length;
                        for (int i = 0; i < totalUnits6; i++)
                        {
                            Unit unit6 = gameState.scene.actors[i];
                            if ((unit6.state != 0) && (unit6.state != 3))
                            {
                                if (unit6.info.scriptId == unitIdx6)
                                {
                                    unit6.visible = true;
                                    break;
                                }
                            }


                        }

                        ready = true;
                        break;

                    // Enters delay mode. ready stays false, and the polling case for 49 sets it on
                    // the next step, so the following command is fetched one call later.
                    case 49:
                        delayEnabled = true;
                        // Example: argument 300 narrows to the byte 44.
                        delay = (byte) script.getInt(0);
                        break;

                    // Shows a fixed closing message. When it is dismissed, the polling case ends
                    // the script, sets storyEnded and switches the game state to 3.
                    case 20:
                        gameState.scene.showMessage("故事就到这里...");
                        break;

                    // Moves to map argument 0 with the player at arguments 1 and 2 facing argument
                    // 3, sets game state 4 and unlocks the scene.
                    case 12:

                        gameState.prepareSceneChange();

                        gameState.scene.mapId = script.getInt(0);
                        final int playerX = script.getInt(1);
                        final int playerY = script.getInt(2);
                        final int playerDirection = script.getInt(3);

                        gameState.player.posX = playerX;
                        gameState.player.posY = playerY;
                        gameState.player.direction = playerDirection;

                        gameState.setState((byte) 4);

                        gameState.scene.locked = false;

                        ready = true;
                        // running is cleared here, so the script stops without passing the end
                        // test and without dropping the label tables; the next begin resets them.
                        running = false;
                        break;

                    // Unconditional jump to the label whose opcode matches argument 1; argument 0
                    // is not read.
                    case 63:

                        int labelId = script.getInt(1);
                        int labelPosition = 0;

                        // Labels are matched by the opcode of their label command (54 to 58), and
                        // the last match wins. No match leaves labelPosition at 0, which means no
                        // jump.
                        for (int i = 0; i < labelCodes.length; i++)
                        {
                            if (labelCodes[i] == labelId)
                            {
                                labelPosition = labels[i];
                            }
                        }

                        // skipJump suppresses one jump and is reset below whether or not a label
                        // matched. ready is set in either case.
                        if (GameState.getInstance().skipJump)
                        {
                            ready = true;
                        }
                        else
                        {
                            jumpTarget = labelPosition;
                            ready = true;
                        }
                        GameState.getInstance().skipJump = false;

                        break;

                    // Starts effect argument 0 for time argument 1 and waits while the scene
                    // reports effectRunning.
                    case 64:

                        int effectId = script.getInt(0);
                        int effectTime = script.getInt(1);

                        gameState.scene.effectRunning = true;
                        gameState.scene.effectVisible = true;
                        gameState.scene.startEffect(effectId, effectTime, 6);
                        break;

                    // Holds the script while effectHolding stays true. Once it is cleared, polling
                    // hides the effect and continues.
                    case 65:

                        gameState.scene.effectHolding = true;
                        break;

                    // Plays the movie named by argument 0. Polling waits while movieRunning is
                    // true and then calls stopMovie before continuing.
                    case 67:

                        String pathName = script.getString(0);

                        gameState.scene.playMovie(pathName);

                        gameState.movieRunning = true;

                        break;

                    // Opens the message box with argument 0, header text argument 1 and position
                    // flag argument 2, turning renderer script mode off. Polling waits until the
                    // box is no longer showing.
                    case 4:

                        renderer.setScriptActive(false);

                        String head = script.getString(1);

                        boolean pos = script.getBoolean(2);

                        gameState.scene.messageBox.show(script.getInt(0), head, pos);
                        break;

                    // Shows a choice list. Argument 0 is the count, followed by pairs of text and
                    // label arguments. Example: count 2 reads texts from arguments 1 and 3 and
                    // labels from arguments 2 and 4.
                    case 17:
                        renderer.setScriptActive(false);
                        String[] choiceTexts = new String[script.getInt(0)];
                        int[] choiceLabels = new int[choiceTexts.length];
                        for (int i = 0; i < choiceTexts.length; i++)
                        {
                            choiceTexts[i] = script.getString(1 + (i << 1));
                            choiceLabels[i] = script.getInt(2 + (i << 1));
                        }
                        // jumpTarget is always 0 here, because the fetch above either consumed a
                        // pending jump or found none. Once a choice is made, the index the box
                        // returns becomes the jump target.
                        gameState.scene.messageBox.showChoices(choiceTexts, choiceTexts.length, jumpTarget, choiceLabels);
                        break;

                    // Type 0 opens a view port and type 1 a dialog, each with its shown flag set;
                    // other types just continue. Opcode 69 clears both flags.
                    case 68:
                        int frameType = script.getInt(0);
                        if (frameType == 0)
                        {
                            gameState.scene.viewPortShown = true;
                            gameState.scene.viewPort = new ViewPort(240, 320, 200, false,
                                    null, 240, 320);
                        }
                        else if (frameType == 1)
                        {
                            gameState.scene.dialogShown = true;
                            gameState.scene.dialog = new Dialog();
                        }
                        ready = true;
                        break;

                    // Acts only when argument 0 is 1. It compares the registers named by arguments
                    // 1 and 3, and with compare type 1 and unequal values it stores argument 4 in
                    // jumpTarget as a raw command index. Other compare types do nothing.
                    case 36:
                        if (script.getInt(0) == 1)
                        {
                            int registerA = script.getInt(1);
                            int compareType = script.getInt(2);
                            int registerB = script.getInt(3);
                            int jumpLabel = script.getInt(4);

                            switch (compareType)
                            {
                                case 1:
                                    if (registers[registerA] != registers[registerB])
                                    {
                                        jumpTarget = jumpLabel;
                                    }
                                    break;

                                default:

                                    break;
                            }

                        }

                        ready = true;
                        break;

                    // Register-to-constant form of 36, also acting only when argument 0 is 1.
                    case 45:
                        if (script.getInt(0) == 1)
                        {
                            int registerId = script.getInt(1);
                            int compareType = script.getInt(2);
                            int compareValue = script.getInt(3);
                            int jumpLabel = script.getInt(4);

                            switch (compareType)
                            {
                                case 1:
                                    // Only type 1 is handled, and jumpLabel is used directly as a
                                    // command index.
                                    if (registers[registerId] != compareValue)
                                    {
                                        jumpTarget = jumpLabel;
                                    }
                                    break;

                                default:

                                    break;
                            }

                        }

                        ready = true;
                        break;

                    // Register-to-constant comparison that jumps to a label. Argument 4 is matched
                    // against labelCodes as in 63, so it should be a label opcode from 54 to 58.
                    // No match gives position 0, which takes no jump even when the comparison
                    // holds.
                    case 46:
                        if (script.getInt(0) == 1)
                        {
                            int registerId = script.getInt(1);
                            int compareType = script.getInt(2);
                            int compareValue = script.getInt(3);
                            int jumpLabel = script.getInt(4);

                            int jumpPosition = 0;

                            for (int i = 0; i < labelCodes.length; i++)
                            {
                                if (labelCodes[i] == jumpLabel)
                                {
                                    jumpPosition = labels[i];
                                }
                            }

                            // Types 1 to 6 jump when the register is !=, ==, >=, >, <= or < the
                            // value. Example: a register holding 3 with type 4 and value 2 gives 3
                            // > 2, so jumpTarget takes the label's position.
                            switch (compareType)
                            {
                                case 1:
                                    if (registers[registerId] != compareValue)
                                    {
                                        jumpTarget = jumpPosition;
                                    }
                                    break;

                                case 2:
                                    if (registers[registerId] == compareValue)
                                    {
                                        jumpTarget = jumpPosition;
                                    }
                                    break;

                                case 3:
                                    if (registers[registerId] >= compareValue)
                                    {
                                        jumpTarget = jumpPosition;
                                    }
                                    break;

                                case 4:
                                    if (registers[registerId] > compareValue)
                                    {
                                        jumpTarget = jumpPosition;
                                    }
                                    break;

                                case 5:
                                    if (registers[registerId] <= compareValue)
                                    {
                                        jumpTarget = jumpPosition;
                                    }
                                    break;

                                case 6:
                                    System.out.println("aaaaaaaaaa   " + registers[registerId]);
                                    System.out.println("bbbbbbbbbb   " + compareValue);
                                    if (registers[registerId] < compareValue)
                                    {
                                        jumpTarget = jumpPosition;
                                    }
                                    break;

                                default:

                                    break;
                            }

                        }

                        ready = true;
                        break;

                    // Hides both the view port and the dialog opened by 68.
                    case 69:

                        gameState.scene.viewPortShown = false;
                        gameState.scene.dialogShown = false;
                        ready = true;
                        break;

                    // Locks the scene on target argument 0; opcode 22 unlocks it.
                    case 21:

                        gameState.scene.locked = true;

                        gameState.scene.lockTarget = script.getInt(0);

                        ready = true;
                        break;

                    case 22:

                        gameState.scene.locked = false;

                        ready = true;
                        break;

                    // Starts the change to stage argument 0 and clears running at once, so step
                    // stops here. The 25 polling case is reached only if running becomes true
                    // again while opcode is still 25.
                    case 25:

                        Stage.nextStage = script.getInt(0);
                        gameState.stageChanging = true;
                        Flags.reloadStage = true;
                        gameState.stageLoading = true;
                        Stage.changeStage();

                        running = false;
                        break;

                    // Turns renderer script mode off and sets choiceActive. Polling waits until
                    // choiceActive is cleared.
                    case 34:

                        renderer.setScriptActive(false);

                        gameState.choiceActive = true;

                        break;

                    // Stores argument 1 in the register named by argument 0, narrowed to short:
                    // 40000 becomes -25536. The register index must be in 0 to 127.
                    case 39:
                        int registerId = script.getInt(0);
                        int value = script.getInt(1);
                        registers[registerId] = (short) value;
                        ready = true;
                        break;

                    // Adds argument 1 to the register named by argument 0. The compound assignment
                    // narrows the result back to short, so 32767 plus 1 wraps to -32768.
                    case 40:
                        int addRegisterId = script.getInt(0);
                        int amount = script.getInt(1);
                        registers[addRegisterId] += amount;
                        ready = true;
                        break;

                    // Leader form of 14. Argument 0 is the action count, followed by frame and
                    // loop pairs from argument 1. It sets aiMode 1 and waits while
                    // leaderAnimWaiting is true, and delay mode does not skip this wait.
                    case 50:

                        int leaderActionCount = script.getInt(0);
                        int[] leaderFrames = new int[leaderActionCount];
                        int[] leaderLoops = new int[leaderActionCount];

                        for (int i = 0; i < leaderActionCount; i++)
                        {
                            leaderFrames[i] = script.getInt(1 + (i << 1));
                            leaderLoops[i] = script.getInt(2 + (i << 1));
                        }

                        gameState.scene.leader.aiMode = 1;
                        gameState.scene.leader.frame = 1;
                        gameState.scene.leader.playActions(leaderFrames, leaderLoops, 4);
                        GameState.getInstance().leaderAnimWaiting = true;
                        break;

                    // Leader form of 15, with arguments 0 to 3 as delay, width, direction and
                    // state. It sets aiMode 2, and polling waits while leaderMoveWaiting is true.
                    case 51:

                        int leaderDelay = script.getInt(0);
                        int leaderWidth = script.getInt(1);
                        int leaderDirection = script.getInt(2);
                        int leaderState = script.getInt(3);

                        gameState.scene.leader.aiMode = 2;
                        gameState.scene.leader.moveTo(leaderDelay, leaderWidth, leaderState, leaderDirection);
                        GameState.getInstance().leaderMoveWaiting = true;
                        break;

                    // Turns the leader to direction argument 0. With no polling case, the script
                    // continues on the next step.
                    case 52:

                        int leaderFacing = script.getInt(0);
                        gameState.scene.leader.direction = leaderFacing;
                        break;

                    // Sets a guard area on the leader from arguments 0 to 4 and aiMode 3, then
                    // waits while guardWaiting is true.
                    case 60:

                        final int areaHeight = script.getInt(0);
                        final int areaWidth = script.getInt(1);
                        final int areaDepth = script.getInt(2);
                        final int areaPos = script.getInt(3);
                        final boolean areaBlock = script.getBoolean(4);

                        gameState.scene.leader.aiMode = 3;
                        Unit guard = gameState.scene.leader;
                        guard.guardHeight = areaHeight;
                        guard.guardWidth = areaWidth;
                        guard.guardDepth = areaDepth;
                        guard.guardPos = (byte) areaPos;
                        guard.blockGuard = areaBlock;
                        GameState.getInstance().guardWaiting = true;

                        break;

                    // Ends the script: with cursor at the command count, the end test at the top
                    // of the next dispatch stops it.
                    case 19:

                        cursor = script.getCommandCount();
                        System.out.println("execCmdNum9:   " + cursor);
                        ready = true;
                        break;

                    // Places scene actor argument 1 at the position and direction of unit argument
                    // 0 and shows it. Unlike the other actor searches, this one does not skip
                    // actors in state 0 or 3.
                    case 24:

                        int unitId = script.getInt(0);
                        int actorId = script.getInt(1);

                        int x = 0;
                        int y = 0;
                        int facing = 0;

                        for (int i = 0; i < GameState.units.length; i++)
                        {
                            if (GameState.units[i].unitId == unitId)
                            {
                                x = GameState.units[i].posX;
                                y = GameState.units[i].posY;
                                facing = GameState.units[i].direction;
                                break;
                            }
                        }

                        Unit actor;
                        int totalActors = gameState.scene.actors.length;
                        for (int i = 0; i < totalActors; i++)
                        {
                            actor = gameState.scene.actors[i];

                            if (actor.info.scriptId == actorId)
                            {

                                actor.posX = x;
                                actor.posY = y;
                                actor.direction = facing;
                                actor.visible = true;
                                break;
                            }
                        }

                        // The position is read before the unit is removed. If no unit has unitId,
                        // the actor is placed at 0,0 with direction 0.
                        gameState.removeUnitById(unitId);
                        ready = true;
                        break;

                    // Summons unit argument 0, marks it summoned and updates Stage.unitCount to
                    // the new unit total.
                    case 23:

                        final Unit newUnit = GameState.createUnit(script.getInt(0));
                        newUnit.summoned = true;
                        gameState.addUnit(newUnit);
                        Stage.unitCount = GameState.units.length;
                        // The actors array is copied into one that is a slot longer, and the new
                        // last unit of GameState.units goes into that slot. This relies on addUnit
                        // appending the unit there.
                        Unit[] grownActors = new Unit[gameState.scene.actors.length + 1];
                        System.arraycopy(gameState.scene.actors, 0, grownActors, 0, gameState.scene.actors.length);
                        gameState.scene.actors = grownActors;
                        gameState.scene.actors[gameState.scene.actors.length - 1] = GameState.units[GameState.units.length - 1];

                        ready = true;
                        break;

                    // Opcodes 18 and 48 do nothing and continue.
                    case 18:

                        ready = true;
                        break;

                    case 48:

                        ready = true;
                        break;

                    // Waits for argument 0 further polling steps before continuing.
                    case 53:

                        waitCounter = script.getInt(0);
                        break;

                    // Other opcodes do nothing here and leave ready false. Unless the polling
                    // switch has a case for them, as it does for 70, they continue on the next
                    // step.
                    default:
                        break;
                }
            }
            else
            {
                // the current command is still running; check whether it has finished
                GameState gameState2 = GameState.getInstance();




                // Stays false unless a case finds its command still busy; a false value lets the
                // end of this branch set ready.
                boolean skipUpdate = false;

                switch (opcode)
                {
                    // Opcodes 14, 15, 51, 60 and 50 wait on flags set at dispatch, and nothing in
                    // this class clears those flags.
                    case 14:
                        if (gameState2.animWaiting)
                        {
                            skipUpdate = true;
                        }
                        break;

                    case 15:
                        if (gameState2.moveWaiting)
                        {
                            skipUpdate = true;
                        }
                        break;

                    case 51:
                        if (gameState2.leaderMoveWaiting)
                        {
                            skipUpdate = true;
                        }
                        break;
                    case 60:
                        if (gameState2.guardWaiting)
                        {
                            skipUpdate = true;
                        }
                        break;
                    case 50:
                        if (gameState2.leaderAnimWaiting)
                        {
                            skipUpdate = true;
                        }
                        break;

                    // Always releases 49 after one polling step; skipUpdate only keeps the end
                    // test from setting ready a second time.
                    case 49:
                        ready = true;
                        skipUpdate = true;
                        break;

                    // The movie is stopped here once movieRunning turns false, before the script
                    // continues.
                    case 67:
                        if (gameState2.movieRunning)
                        {
                            skipUpdate = true;
                        }
                        else
                        {
                            gameState2.scene.stopMovie();
                        }
                        break;

                    case 64:
                        if (gameState2.scene.effectRunning)
                        {
                            skipUpdate = true;
                        }
                        break;

                    // Once the hold ends, the effectVisible flag set by 64 is cleared.
                    case 65:
                        if (gameState2.scene.effectHolding)
                        {
                            skipUpdate = true;
                        }
                        else
                        {
                            gameState2.scene.effectVisible = false;
                        }
                        break;

                    case 34:
                        if (gameState2.choiceActive)
                        {
                            skipUpdate = true;
                        }
                        break;

                    // Unlike most cases, 2 and 5 wait while their flag, missionsLoaded, is true.
                    case 2:
                        if (GameState.missionsLoaded)
                        {
                            skipUpdate = true;
                        }
                        break;

                    case 5:
                        if (GameState.missionsLoaded)
                        {
                            skipUpdate = true;
                        }
                        break;

                    // Ends the script when the closing message has been dismissed. With ready true
                    // and running false, the player can accept the next begin.
                    case 20:
                        if (gameState2.scene.getMessage() == null)
                        {
                            ready = true;
                            running = false;
                            GameState.storyEnded = true;
                            gameState2.setState((byte) 3);
                            skipUpdate = true;
                        }
                        else
                        {
                            skipUpdate = true;
                        }
                        break;

                    case 25:
                        if (!gameState2.stageLoading)
                        {
                            ready = true;
                            running = false;
                            skipUpdate = true;
                        }
                        else
                        {
                            skipUpdate = true;
                        }
                        break;

                    // Opcodes 32 and 10 wait while any scene message is present.
                    case 32:
                        if (gameState2.scene.getMessage() != null)
                            skipUpdate = true;
                        break;

                    case 10:
                        if (gameState2.scene.getMessage() != null)
                            skipUpdate = true;
                        break;

                    // Waits while the message box opened by 4 is still showing.
                    case 4:
                        if (gameState2.scene.messageBox.isShowing())
                            skipUpdate = true;
                        break;

                    // Once a choice exists, its index becomes jumpTarget and ready is set below.
                    // The next step then jumps there directly as a command index.
                    case 17:
                        if (gameState2.scene.messageBox.hasChoice())
                        {
                            System.out.println("---------------------------------------->OK");
                            jumpTarget = gameState2.scene.messageBox.getChoice();
                        }
                        else
                            skipUpdate = true;
                        break;

                    // Opcodes 3, 23, 33 and 70 do not finish in this switch. 3, 23 and 33 set
                    // ready at dispatch, so they get here only if ready is cleared while they are
                    // current. 70 has no dispatch case, so only an outside write to ready moves
                    // past it.
                    case 3:
                        skipUpdate = true;
                        break;

                    case 31:
                        if (gameState2.scene.isCaptionShowing())
                            skipUpdate = true;
                        break;

                    case 23:
                        skipUpdate = true;

                        break;

                    case 33:

                        skipUpdate = true;

                        break;

                    // Counts waitCounter down by one per step. Example: 3 holds for three steps (3
                    // to 2, 2 to 1, 1 to 0), and the fourth step sets ready.
                    case 53:

                        if (waitCounter > 0)
                        {
                            waitCounter--;
                            skipUpdate = true;
                        }
                        else
                        {
                            waitCounter = 0;
                        }
                        break;

                    case 70:
                        skipUpdate = true;
                        break;

                    // Waits while a send is in progress. On failure it stops the player, releases
                    // and drops the scene and sets game state 2, leaving ready false. On success
                    // it resets smsCounter, marks SMS unlocked, applies the reward and continues.
                    // With neither flag set it keeps waiting.
                    case 73:
                        if (!SmsManager.sending)
                        {
                            System.out.println("---------------------------------------->SMS2");
                            if (SmsManager.failed)
                            {
                                SmsManager.failed = false;
                                instance.running = false;
                                gameState2.releaseScene();

                                gameState2.scene = null;
                                gameState2.setState((byte) 2);
                                skipUpdate = true;
                            }
                            else if (SmsManager.succeeded)
                            {
                                GameState.smsCounter = 0;
                                SmsManager.succeeded = false;
                                GameState.smsUnlocked = true;
                                gameState2.applySmsReward();
                            }
                            else
                                skipUpdate = true;
                        }
                        else
                            skipUpdate = true;

                        break;

                    // Once sending ends, the command continues in every outcome. Failure jumps to
                    // savedId as a raw command index, success with lastId 11 raises every unit
                    // three levels, and any other success simply goes on.
                    case 72:
                        if (!SmsManager.sending)
                        {
                            System.out.println("---------------------------------------->SMS");
                            if (SmsManager.failed)
                            {
                                SmsManager.failed = false;
                                jumpTarget = savedId;
                            }
                            else if (SmsManager.succeeded)
                            {
                                SmsManager.succeeded = false;
                                switch (SmsManager.lastId)
                                {
                                    case 11:

                                        for (int i = 0; i < GameState.units.length; i++)
                                        {
                                            GameState.units[i].level += 3;
                                            // Each stat is recomputed through scaleStat from its
                                            // base value at the new level, rather than added to.
                                            GameState.units[i].nextExp = GameState.levelExp(GameState.units[i].level);
                                            GameState.units[i].maxHp = GameState.scaleStat(GameState.units[i].baseHp, GameState.units[i].level);
                                            GameState.units[i].maxMp = GameState.scaleStat(GameState.units[i].baseMp, GameState.units[i].level);
                                            GameState.units[i].attack = GameState.scaleStat(GameState.units[i].baseAttack, GameState.units[i].level);
                                            GameState.units[i].defense = GameState.scaleStat(GameState.units[i].baseDefense, GameState.units[i].level);
                                            GameState.units[i].agility = GameState.scaleStat(GameState.units[i].baseAgility, GameState.units[i].level);
                                        }
                                }
                            }
                            // ready is set here directly, and skipUpdate keeps the end test from
                            // setting it a second time.
                            ready = true;
                            skipUpdate = true;
                            break;
                        }
                        else
                            skipUpdate = true;
                }

                if (!skipUpdate)
                {
                    ready = true;
                }
            }
        }
    }


}
