/*
 * Fixed set of item categories, each carrying a readable label for display; declaration order here
 * is the order values() returns.
 */
package belrovan.gtmlooter.client.data;

public enum ItemCategory {
    EXPLOSIVES_THROWABLES("Explosives / Throwables"),
    MELEE("Melee"),
    PISTOLS("Pistols"),
    MG("MG"),
    SMGS("SMGs"),
    SHOTGUNS("Shotguns"),
    ASSAULT_RIFLES("Assault Rifles"),
    LAUNCHERS("Launchers"),
    SNIPERS("Snipers"),
    SPECIAL_WEAPONS("Special Weapons"),
    SPECIAL_RARE("Special / Rare"),
    ARMOR("Armor"),
    OTHER("Other"),
    FOOD("Food"),
    AMMO("Ammo");

    private final String displayName;

    ItemCategory(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
