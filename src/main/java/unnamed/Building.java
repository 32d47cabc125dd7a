package unnamed;

/**
 * A building on the map, hidden by script command 6.
 */
public final class Building
{

    public int     scriptId;
    public boolean visible = true;
}
