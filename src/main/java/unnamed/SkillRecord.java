package unnamed;

/** One row of the recipe table (id|icon|resultItem|name|materials|successChance). */
public final class SkillRecord {
    public int id;
    public int level;
    public int cost;
    public String name;
    public String description;
    public int power;
}
