package unnamed;

/** One row of the recipe table (id|icon|resultItem|name|materials|successChance). */
public final class SkillRecord {
    public int id;
    public int icon;
    public int resultItem;
    public String name;
    public String materials;
    public int successChance;
}
