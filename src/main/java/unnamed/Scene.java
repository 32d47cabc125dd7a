package unnamed;

/**
 * The map on screen, read from the classpath resource /map/<mapId>.txt: lines
 * actor,<scriptId>,<x>,<y>,<direction> and building,<scriptId>. It holds the map's actors and
 * buildings, the leader, and the text, effect and movie shown over them.
 */
public final class Scene
{

    public int           mapId;
    public Unit[]        actors;
    public BuildingLayer buildingLayer;
    public Unit          leader      = new Unit();
    public boolean       locked;
    // the camera follows the actor with this script id while locked
    public int           lockTarget;
    public String        message;
    public String        caption;
    public int           captionX;
    public int           captionY;
    public int           captionTime;
    public boolean       captionShown;
    public MessageBox    messageBox  = new MessageBox();
    public boolean       viewPortShown;
    public ViewPort      viewPort;
    public boolean       dialogShown;
    public Dialog        dialog;
    public int           effectId;
    public int           effectTime;
    public int           effectLayer;
    public boolean       effectRunning;
    public boolean       effectVisible;
    public boolean       effectHolding;
    public String        movie;

    public Scene(int mapId)
    {
        this.mapId = mapId;
        String[] lines = ScriptReader.readLines("/map/" + mapId + ".txt");
        int actorCount = 0;
        for (String line : lines)
        {
            if (line.startsWith("actor,"))
            {
                actorCount++;
            }
        }
        actors = new Unit[actorCount];
        Building[] buildings = new Building[lines.length - actorCount];
        int actorIndex = 0;
        int buildingIndex = 0;
        for (String line : lines)
        {
            String[] values = line.split(",");
            if (values[0].equals("actor"))
            {
                Unit actor = new Unit();
                actor.info.scriptId = Integer.parseInt(values[1].trim());
                actor.posX = Integer.parseInt(values[2].trim());
                actor.posY = Integer.parseInt(values[3].trim());
                actor.direction = Integer.parseInt(values[4].trim());
                actors[actorIndex++] = actor;
            }
            else
            {
                buildings[buildingIndex] = new Building();
                buildings[buildingIndex++].scriptId = Integer.parseInt(values[1].trim());
            }
        }
        buildingLayer = new BuildingLayer(buildings);
    }

    /**
     * Shown until the player dismisses it, which sets message back to null.
     */
    public void showMessage(String s)
    {
        message = s;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * Shown for time frames; a time below 0 never runs out.
     */
    public void showCaption(String text, int x, int y, int time)
    {
        caption = text;
        captionX = x;
        captionY = y;
        captionTime = time;
    }

    public boolean isCaptionShowing()
    {
        return captionShown;
    }

    /**
     * Runs effect id for time frames, drawn on layer.
     */
    public void startEffect(int id, int time, int layer)
    {
        effectId = id;
        effectTime = time;
        effectLayer = layer;
    }

    /**
     * Plays until the player skips it.
     */
    public void playMovie(String path)
    {
        movie = path;
    }

    public void stopMovie()
    {
        movie = null;
    }

    /**
     * One frame: every actor and the leader move on, the caption and the effect count down.
     */
    public void update()
    {
        for (int i = 0; i < actors.length; i++)
        {
            actors[i].update();
        }
        leader.update();

        if (captionShown && (captionTime >= 0) && (--captionTime <= 0))
        {
            captionShown = false;
        }
        if (effectRunning && (--effectTime <= 0))
        {
            effectRunning = false;
        }
    }
}
