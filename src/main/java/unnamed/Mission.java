package unnamed;

/**
 * A mission: its id and whether it is done.
 */
public final class Mission
{

    public int     id;
    public boolean done;

    public Mission(int id)
    {
        this.id = id;
    }
}
