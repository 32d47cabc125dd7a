package unnamed;

/**
 * The action a unit's picture plays and how many times it loops.
 */
public final class Sprite
{

    public int action;
    public int loop;

    public void setAction(int action, int loop)
    {
        this.action = action;
        this.loop = loop;
    }
}
