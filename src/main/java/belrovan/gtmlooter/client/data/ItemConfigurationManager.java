/*
 * Keeps the settings used to price and classify items by name. A built-in table of items with
 * categories and base values is merged at construction with overrides and custom items from the
 * persistence store. Later edits go straight back to that store. Lookups by loose item text pick
 * the longest configured name it contains, ignoring case, and report that entry's value or display
 * type. The in-memory map is filled once, by the constructor, and each setter keeps the map and
 * the store in step.
 */
package belrovan.gtmlooter.client.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemConfigurationManager {

    /**
     * Built-in items keyed by exact name. Insertion order is kept, which fixes the order
     * getConfigurations returns and breaks ties in getBestMatch. It is filled only by the static
     * initializer.
     */
    private static final Map<String, DefaultItem> DEFAULT_ITEMS = new LinkedHashMap<>();

    static {
        // Registration order groups items by category. A later add with an existing name would
        // overwrite that entry's category and value but keep its original position.
        add(ItemCategory.EXPLOSIVES_THROWABLES, "Sticky Bomb", 600);
        add(ItemCategory.EXPLOSIVES_THROWABLES, "Molotov Cocktail", 300);
        add(ItemCategory.EXPLOSIVES_THROWABLES, "Proximity Mine", 390);
        add(ItemCategory.EXPLOSIVES_THROWABLES, "Grenade", 300);
        add(ItemCategory.EXPLOSIVES_THROWABLES, "Tear Gas", 180);

        add(ItemCategory.MELEE, "Baseball Bat", 200);
        add(ItemCategory.MELEE, "Chainsaw", 1000);
        add(ItemCategory.MELEE, "Knife", 250);
        add(ItemCategory.MELEE, "Night Stick", 150);
        add(ItemCategory.MELEE, "Rake", 100);
        add(ItemCategory.MELEE, "Katana", 50000);
        add(ItemCategory.MELEE, "Chanclas", 10000);
        add(ItemCategory.MELEE, "Golf Club", 20000);
        add(ItemCategory.MELEE, "Machete", 100000);

        add(ItemCategory.PISTOLS, "Marksman Pistol", 300);
        add(ItemCategory.PISTOLS, "Combat Pistol", 400);
        add(ItemCategory.PISTOLS, "Taser", 1000);
        add(ItemCategory.PISTOLS, "Pistol", 200);
        add(ItemCategory.PISTOLS, "Heavy Pistol", 440);
        add(ItemCategory.PISTOLS, "Heavy Revolver", 1750);
        add(ItemCategory.PISTOLS, "Machine Pistol", 150000);
        add(ItemCategory.PISTOLS, "Stun Gun", 500);

        add(ItemCategory.MG, "MG", 3750);
        add(ItemCategory.MG, "Combat MG", 9000);

        add(ItemCategory.SMGS, "SMG", 3125);
        add(ItemCategory.SMGS, "Combat PDW", 3750);
        add(ItemCategory.SMGS, "Micro SMG", 2500);
        add(ItemCategory.SMGS, "Assault SMG", 3625);
        add(ItemCategory.SMGS, "Gusenberg Sweeper", 4375);

        add(ItemCategory.SHOTGUNS, "Musket", 2400);
        add(ItemCategory.SHOTGUNS, "Sawed-off Shotgun", 2400);
        add(ItemCategory.SHOTGUNS, "Pump Shotgun", 3000);
        add(ItemCategory.SHOTGUNS, "Heavy Shotgun", 4500);
        add(ItemCategory.SHOTGUNS, "Assault Shotgun", 3750);

        add(ItemCategory.ASSAULT_RIFLES, "Special Carbine", 4500);
        add(ItemCategory.ASSAULT_RIFLES, "Carbine Rifle", 4500);
        add(ItemCategory.ASSAULT_RIFLES, "Assault Rifle", 9000);
        add(ItemCategory.ASSAULT_RIFLES, "Advanced Rifle", 7500);
        add(ItemCategory.ASSAULT_RIFLES, "Bullpup Rifle", 5250);
        add(ItemCategory.ASSAULT_RIFLES, "M4", 12000);

        add(ItemCategory.LAUNCHERS, "Grenade Launcher", 5000);
        add(ItemCategory.LAUNCHERS, "RPG", 6250);
        add(ItemCategory.LAUNCHERS, "Homing Launcher", 7500);

        add(ItemCategory.SNIPERS, "Sniper Rifle", 8250);
        add(ItemCategory.SNIPERS, "Heavy Sniper", 11250);
        add(ItemCategory.SNIPERS, "Assault Sniper", 3500);

        add(ItemCategory.SPECIAL_WEAPONS, "Minigun", 13500);
        add(ItemCategory.SPECIAL_WEAPONS, "Browning M2", 10500);
        add(ItemCategory.SPECIAL_WEAPONS, "Flamethrower", 5000);
        add(ItemCategory.SPECIAL_WEAPONS, "Net Launcher", 10000);
        add(ItemCategory.SPECIAL_WEAPONS, "Railgun", 10000);

        add(ItemCategory.SPECIAL_RARE, "Bloody Machete", 2000000);
        add(ItemCategory.SPECIAL_RARE, "Tokyo's Lego Smg", 200000);
        add(ItemCategory.SPECIAL_RARE, "Cyborg's Dumbbell", 200000);

        add(ItemCategory.ARMOR, "Shirt", 400);
        add(ItemCategory.ARMOR, "Kevlar Vest", 1000);
        add(ItemCategory.ARMOR, "Ceramic Vest", 1250);
        add(ItemCategory.ARMOR, "Titanium Vest", 5000);
        add(ItemCategory.ARMOR, "Nikes", 250);
        add(ItemCategory.ARMOR, "Pants", 400);
        add(ItemCategory.ARMOR, "Baseball Cap", 250);
        add(ItemCategory.ARMOR, "Tactical Mask", 750);
        add(ItemCategory.ARMOR, "Pimp Crown", 750);
        add(ItemCategory.ARMOR, "Titanium Helmet", 3000);

        add(ItemCategory.OTHER, "Jetpack", 50000);
        add(ItemCategory.OTHER, "Jetpack Fuel", 0);
        add(ItemCategory.OTHER, "Wingsuit", 40000);

        add(ItemCategory.FOOD, "Poptart", 7);
        add(ItemCategory.FOOD, "Pie", 10);
        add(ItemCategory.FOOD, "Burrito", 6);
        add(ItemCategory.FOOD, "Burger", 12);
        add(ItemCategory.FOOD, "Chocolate Chip Cookie", 3);
        add(ItemCategory.FOOD, "French Fries", 7);
        add(ItemCategory.FOOD, "Sushi", 4);
        add(ItemCategory.FOOD, "Bacon", 7);
        add(ItemCategory.FOOD, "Pizza", 12);

        add(ItemCategory.AMMO, "SMG Ammo", 0);
        add(ItemCategory.AMMO, "Assault Rifle Ammo", 0);
        add(ItemCategory.AMMO, "MG Ammo", 0);
        add(ItemCategory.AMMO, "Sniper Rifle Ammo", 0);
        add(ItemCategory.AMMO, "Minigun Ammo", 0);
        add(ItemCategory.AMMO, "Pistol Ammo", 0);
    }

    /**
     * Backing store read on load and written by every successful setter, add and remove.
     */
    private final PersistentDataManager persistence;
    /**
     * Working set keyed by exact item name: all built-in items first, then custom items in the
     * order the store yields them.
     */
    private final Map<String, ItemConfiguration> configurations = new LinkedHashMap<>();

    public ItemConfigurationManager(PersistentDataManager persistence) {
        this.persistence = persistence;
        loadConfigurations();
    }

    private void loadConfigurations() {
        configurations.clear();

        // A stored record overrides both value and display type. Without one, the item gets its
        // built-in value and TRASHCAN.
        for (Map.Entry<String, DefaultItem> entry : DEFAULT_ITEMS.entrySet()) {
            String itemName = entry.getKey();
            DefaultItem defaults = entry.getValue();
            PersistentDataManager.ItemConfigurationData stored = persistence.getItemConfiguration(itemName);

            int value = defaults.value;
            ItemDisplayType type = ItemDisplayType.TRASHCAN;

            if (stored != null) {
                value = Math.max(0, stored.getValue());
                // A null or unrecognised stored type string falls back to TRASHCAN via fromString.
                type = ItemDisplayType.fromString(stored.getType());
            }

            configurations.put(itemName, new ItemConfiguration(itemName, defaults.category, value, type));
        }

        // Custom entries with a null or blank name are dropped silently.
        for (PersistentDataManager.CustomItemData customItem : persistence.getCustomItems()) {
            if (customItem == null || customItem.getName() == null || customItem.getName().isBlank()) {
                continue;
            }

            String itemName = customItem.getName();
            // First entry wins. A custom item whose exact name matches a built-in item, or a
            // custom name already seen in this loop, is skipped, so a stored custom record cannot
            // replace a built-in item.
            if (configurations.containsKey(itemName)) {
                continue;
            }

            ItemCategory category = customItem.getCategory();
            if (category == null) {
                category = ItemCategory.OTHER;
            }

            ItemDisplayType type = ItemDisplayType.fromString(customItem.getType());
            int value = Math.max(0, customItem.getValue());
            configurations.put(itemName, new ItemConfiguration(itemName, category, value, type));
        }
    }

    /**
     * Returns a new list, so callers can sort or filter it without touching the map. The
     * ItemConfiguration objects in it are the live ones, and changing them directly skips
     * persistence.
     */
    public List<ItemConfiguration> getConfigurations() {
        return new ArrayList<>(configurations.values());
    }

    public ItemConfiguration getConfiguration(String itemName) {
        if (itemName == null) {
            return null;
        }
        return configurations.get(itemName);
    }

    /**
     * Finds the configured name that appears inside itemName, ignoring case, and prefers the
     * longest. For the input "Sniper Rifle Ammo x3", both "Sniper Rifle" (12 chars) and "Sniper
     * Rifle Ammo" (17) match, and the longer one wins. Returns null when no configured name is
     * contained.
     */
    private String getBestMatch(String itemName) {
        if (itemName == null) {
            return null;
        }

        String lowerItemName = itemName.toLowerCase();
        String bestMatch = null;
        int bestLength = 0;

        for (String lookupName : configurations.keySet()) {
            String lowerLookupName = lookupName.toLowerCase();
            // Strict greater-than keeps the first-iterated name among matches of equal length, so
            // map order decides ties. Each call scans every configuration.
            if (lowerItemName.contains(lowerLookupName) && lowerLookupName.length() > bestLength) {
                bestMatch = lookupName;
                bestLength = lowerLookupName.length();
            }
        }

        return bestMatch;
    }

    /**
     * Returns null when nothing matches. When the matched item is set to IGNORE it returns 0
     * instead of the stored value, so callers can tell unknown items from ignored ones.
     */
    public Integer getValue(String itemName) {
        String bestMatch = getBestMatch(itemName);
        if (bestMatch == null) {
            return null;
        }

        ItemConfiguration configuration = configurations.get(bestMatch);
        if (configuration == null) {
            return null;
        }
        if (configuration.getDisplayType().isIgnored()) {
            return 0;
        }
        return configuration.getValue();
    }

    /**
     * Unknown items report TRASHCAN, the same type a configured item gets by default, so this
     * result alone does not separate the two.
     */
    public ItemDisplayType getDisplayType(String itemName) {
        String bestMatch = getBestMatch(itemName);
        if (bestMatch == null) {
            return ItemDisplayType.TRASHCAN;
        }

        ItemConfiguration configuration = configurations.get(bestMatch);
        if (configuration == null) {
            return ItemDisplayType.TRASHCAN;
        }
        return configuration.getDisplayType();
    }

    /**
     * Packed RGB colour of the matched item's display type, or TRASHCAN's colour for unmatched
     * names.
     */
    public int getDisplayColor(String itemName) {
        return getDisplayType(itemName).getColor();
    }

    /**
     * Setters take the exact key. Names not in the map are ignored and nothing is persisted.
     * Negative values end up stored as 0 through ItemConfiguration.
     */
    public void setValue(String itemName, int value) {
        ItemConfiguration configuration = configurations.get(itemName);
        if (configuration == null) {
            return;
        }

        configuration.setValue(value);
        saveConfiguration(configuration);
    }

    public void setDisplayType(String itemName, ItemDisplayType type) {
        ItemConfiguration configuration = configurations.get(itemName);
        if (configuration == null) {
            return;
        }

        configuration.setDisplayType(type);
        saveConfiguration(configuration);
    }

    /**
     * Advances the item through TRASHCAN, AUCTION, KEEP, IGNORE and back to TRASHCAN, persists the
     * result and returns it. An unknown name returns TRASHCAN and changes nothing.
     */
    public ItemDisplayType cycleDisplayType(String itemName) {
        ItemConfiguration configuration = configurations.get(itemName);
        if (configuration == null) {
            return ItemDisplayType.TRASHCAN;
        }

        ItemDisplayType nextType = configuration.getDisplayType().next();
        configuration.setDisplayType(nextType);
        saveConfiguration(configuration);
        return nextType;
    }

    /**
     * Returns false for blank names and for names already present. Otherwise it stores the item in
     * memory and in persistence and returns true.
     */
    public boolean addCustomItem(String itemName, int value, ItemDisplayType type, ItemCategory category) {
        if (itemName == null || itemName.isBlank()) {
            return false;
        }

        // Only the stored name is trimmed: "  Axe " becomes "Axe", and the duplicate checks run
        // against the trimmed form.
        String normalizedName = itemName.trim();
        if (configurations.containsKey(normalizedName)) {
            return false;
        }

        if (DEFAULT_ITEMS.containsKey(normalizedName)) {
            return false;
        }

        if (type == null) {
            type = ItemDisplayType.TRASHCAN;
        }

        if (category == null) {
            category = ItemCategory.OTHER;
        }

        int normalizedValue = Math.max(0, value);
        ItemConfiguration configuration = new ItemConfiguration(normalizedName, category, normalizedValue, type);
        configurations.put(normalizedName, configuration);

        // Enum constant names are persisted for the type, which fromString matches, ignoring case,
        // on the next load.
        persistence.saveCustomItem(normalizedName, normalizedValue, type.name(), category.name());
        return true;
    }

    /**
     * Built-in items cannot be removed. The name must match a key exactly, and the store is
     * touched only when an in-memory entry was actually removed.
     */
    public boolean removeCustomItem(String itemName) {
        if (itemName == null || itemName.isBlank()) {
            return false;
        }

        if (DEFAULT_ITEMS.containsKey(itemName)) {
            return false;
        }

        ItemConfiguration removed = configurations.remove(itemName);
        if (removed == null) {
            return false;
        }

        persistence.deleteCustomItem(itemName);
        return true;
    }

    /**
     * True only for names present in the map and absent from the built-in table, that is, items
     * loaded from or added to the custom list.
     */
    public boolean isCustomItem(String itemName) {
        if (itemName == null) {
            return false;
        }

        return !DEFAULT_ITEMS.containsKey(itemName) && configurations.containsKey(itemName);
    }

    /**
     * Built-in items persist only value and type, because their category comes from the static
     * table. Custom items also save their category, which the next load reads back through
     * getCategory.
     */
    private void saveConfiguration(ItemConfiguration configuration) {
        if (DEFAULT_ITEMS.containsKey(configuration.getItemName())) {
            persistence.saveItemConfiguration(
                    configuration.getItemName(),
                    configuration.getValue(),
                    configuration.getDisplayType().name()
            );
            return;
        }

        persistence.saveCustomItem(
                configuration.getItemName(),
                configuration.getValue(),
                configuration.getDisplayType().name(),
                configuration.getCategory().name()
        );
    }

    private static void add(ItemCategory category, String name, int value) {
        DEFAULT_ITEMS.put(name, new DefaultItem(category, value));
    }

    /**
     * Fixed built-in category and base value for one item.
     */
    private static class DefaultItem {
        private final ItemCategory category;
        private final int value;

        private DefaultItem(ItemCategory category, int value) {
            this.category = category;
            this.value = value;
        }
    }
}
