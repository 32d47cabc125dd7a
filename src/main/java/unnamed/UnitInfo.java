package unnamed;

/**
 * What scripts know a unit by: the id that script commands name it with.
 */
public final class UnitInfo
{

    public int scriptId;
}
