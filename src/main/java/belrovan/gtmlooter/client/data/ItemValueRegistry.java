/*
 * Maps item display names to integer values held in a static table that is filled once when the
 * class loads. getValue passes a name to getBestMatch, which scans every key for the longest one
 * contained in the name, ignoring case. getValue then returns that key's value, or null when no
 * key is contained.
 */
package belrovan.gtmlooter.client.data;

import java.util.HashMap;
import java.util.Map;

public class ItemValueRegistry {

    /**
     * Keys keep their display casing. A value of 0 still counts as a match and is returned as 0,
     * unlike an unknown name, which yields null. HashMap iteration order is unspecified, so the
     * first key found among equal-length matches follows hash order, not the order of the puts
     * below.
     */
    private static final Map<String, Integer> ITEM_VALUES = new HashMap<>();

    // ==================================================================================
    // THE DATA SECTION - Simple key-value pairs
    // ==================================================================================
    static {
        // Throwables and melee

        ITEM_VALUES.put("Sticky Bomb", 600);
        ITEM_VALUES.put("Molotov Cocktail", 300);
        ITEM_VALUES.put("Proximity Mine", 390);
        ITEM_VALUES.put("Grenade", 300);
        ITEM_VALUES.put("Tear Gas", 180);

        ITEM_VALUES.put("Baseball Bat", 200);
        ITEM_VALUES.put("Chainsaw", 1000);
        ITEM_VALUES.put("Knife", 250);
        ITEM_VALUES.put("Night Stick", 150);
        ITEM_VALUES.put("Rake", 100);

        ITEM_VALUES.put("Katana", 50000);
        ITEM_VALUES.put("Chanclas", 10000);
        ITEM_VALUES.put("Golf Club", 20000);
        ITEM_VALUES.put("Machete", 100000);

        // --- WEAPONS ---

        // Pistols
        ITEM_VALUES.put("Marksman Pistol", 300);
        ITEM_VALUES.put("Combat Pistol", 400);
        ITEM_VALUES.put("Taser", 1000);
        // This short key is contained in many longer ones. For example, "Combat Pistol" contains
        // both "Pistol" (6 chars) and "Combat Pistol" (13 chars), so the longer key wins and the
        // value is 400, not 200.
        ITEM_VALUES.put("Pistol", 200);
        ITEM_VALUES.put("Heavy Pistol", 440);
        ITEM_VALUES.put("Heavy Revolver", 1750);
        ITEM_VALUES.put("Machine Pistol", 150000);
        ITEM_VALUES.put("Stun Gun", 500);

        // SMGs and MGs
        ITEM_VALUES.put("MG", 3750);
        ITEM_VALUES.put("Combat MG", 9000);
        ITEM_VALUES.put("SMG", 3125);
        ITEM_VALUES.put("Combat PDW", 3750);
        ITEM_VALUES.put("Micro SMG", 2500);
        ITEM_VALUES.put("Assault SMG", 3625);
        ITEM_VALUES.put("Gusenberg Sweeper", 4375);

        // Shotguns
        ITEM_VALUES.put("Musket", 2400);
        ITEM_VALUES.put("Sawed-off Shotgun", 2400);
        ITEM_VALUES.put("Pump Shotgun", 3000);
        ITEM_VALUES.put("Heavy Shotgun", 4500);
        ITEM_VALUES.put("Assault Shotgun", 3750);

        // Rifles
        ITEM_VALUES.put("Special Carbine", 4500);
        ITEM_VALUES.put("Carbine Rifle", 4500);
        ITEM_VALUES.put("Assault Rifle", 9000);
        ITEM_VALUES.put("Advanced Rifle", 7500);
        ITEM_VALUES.put("Bullpup Rifle", 5250);
        ITEM_VALUES.put("M4", 12000);

        // Heavy
        ITEM_VALUES.put("Grenade Launcher", 5000);
        ITEM_VALUES.put("RPG", 6250);
        ITEM_VALUES.put("Homing Launcher", 7500);
        ITEM_VALUES.put("Sniper Rifle", 8250);
        ITEM_VALUES.put("Heavy Sniper", 11250);
        ITEM_VALUES.put("Assault Sniper", 3500);
        ITEM_VALUES.put("Minigun", 13500);
        ITEM_VALUES.put("Browning M2", 10500);

        // Special / Weird
        ITEM_VALUES.put("Flamethrower", 5000);
        ITEM_VALUES.put("Net Launcher", 10000);
        ITEM_VALUES.put("Railgun", 10000);

        // Elite
        ITEM_VALUES.put("Bloody Machete", 2000000);
        ITEM_VALUES.put("Tokyo's Lego Smg", 200000);
        ITEM_VALUES.put("Cyborg's Dumbbell", 200000);

        // --- ARMOR (BODY) ---
        ITEM_VALUES.put("Shirt", 400);
        ITEM_VALUES.put("Kevlar Vest", 1000);
        ITEM_VALUES.put("Ceramic Vest", 1250);
        ITEM_VALUES.put("Titanium Vest", 5000);

        // --- CLOTHING ---
        ITEM_VALUES.put("Nikes", 250);
        ITEM_VALUES.put("Pants", 400);
        ITEM_VALUES.put("Baseball Cap", 250);
        ITEM_VALUES.put("Tactical Mask", 750);
        ITEM_VALUES.put("Pimp Crown", 750);
        ITEM_VALUES.put("Titanium Helmet", 3000);

        // --- ITEMS ---
        ITEM_VALUES.put("Jetpack", 50000);
        // "Jetpack Fuel" contains "Jetpack", but the longer key wins, so the result is 0 rather
        // than 50000.
        ITEM_VALUES.put("Jetpack Fuel", 0);
        ITEM_VALUES.put("Wingsuit", 40000);

        ITEM_VALUES.put("Poptart", 7);
        ITEM_VALUES.put("Pie", 10);
        ITEM_VALUES.put("Burrito", 6);
        ITEM_VALUES.put("Burger", 12);
        ITEM_VALUES.put("Chocolate Chip Cookie", 3);
        ITEM_VALUES.put("French Fries", 7);
        ITEM_VALUES.put("Sushi", 4);
        ITEM_VALUES.put("Bacon", 7);
        ITEM_VALUES.put("Pizza", 12);
        // --- AMMO ---

        ITEM_VALUES.put("SMG Ammo", 0);
        ITEM_VALUES.put("Assault Rifle Ammo", 0);
        ITEM_VALUES.put("MG Ammo", 0);
        ITEM_VALUES.put("Sniper Rifle Ammo", 0);
        ITEM_VALUES.put("Minigun Ammo", 0);
        ITEM_VALUES.put("Pistol Ammo", 0);
    }

    /**
     * The return type is a boxed Integer because null signals that no key matched, and callers
     * must check for it before unboxing. A null itemName throws NullPointerException inside
     * getBestMatch.
     */
    public static Integer getValue(String itemName) {
        String bestMatch = getBestMatch(itemName);

        if (bestMatch == null) {
            return null;
        }

        return ITEM_VALUES.get(bestMatch);
    }

    // Returns the longest matching key found in the string, or null if no match.
    private static String getBestMatch(String itemName) {
        // Both sides are lowercased so that casing in the input never prevents a match.
        String lowerItemName = itemName.toLowerCase();
        String bestMatch = null;
        // Starting at 0 lets any matching non-empty key replace the null result.
        int bestLength = 0;

        for (String lookupName : ITEM_VALUES.keySet()) {
            String lowerLookupName = lookupName.toLowerCase();

            // Check if the item name string contains the lookup name string
            // Example: "Minigun Heavy" contains "Minigun"
            if (lowerItemName.contains(lowerLookupName)) {
                // If this match is longer than what we had before, take it.
                // We use > because if there is a tie in length, we keep the first one found.
                if (lowerLookupName.length() > bestLength) {
                    bestMatch = lookupName; // Store the ORIGINAL casing (e.g. "Minigun")
                    bestLength = lowerLookupName.length();
                }
            }
        }

        // This is null only when no key is a substring of the lowercased name.
        return bestMatch;
    }
}
