package unnamed;

/**
 * One row of the item table (id|type|price|name|desc|icon, and bonus|duration|materials for ids
 * above 66). Quest rows (StageData) extend it.
 */
public class UnitEntry {
    public int id;
    public int type;
    public int price;
    public String name;
    public String description;
    public int icon;
    public int bonus;
    public int duration;
    public String materials;
}
