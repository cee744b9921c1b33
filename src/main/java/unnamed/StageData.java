/*
 * Plain stage record on top of UnitEntry: public fields only, no methods.
 */
package unnamed;

public final class StageData extends UnitEntry {
    public String description;
    public int level;
    public int requiredRank;
    public int rewardExperience;
    public int cost;
    public String details;
}
