/*
 * Wraps the building array a Scene builds from its map file; getBuildings returns that same array.
 */
package unnamed;

/**
 * The buildings of a map.
 */
public final class BuildingLayer
{

    private Building[] buildings;

    public BuildingLayer(Building[] buildings)
    {
        this.buildings = buildings;
    }

    public Building[] getBuildings()
    {
        return buildings;
    }
}
