package belrovan.gtmlooter.client.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Keeps item overrides, custom items, the running session's timeline and the saved sessions in
 * gtmlooter.json under the config folder. Every change is written at once and read back on the
 * next start. Exported sessions go to the gtmlooter_exports folder beside it.
 */
public class PersistentDataManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    private final Path exportDirectory;
    private final StoredData data;

    public PersistentDataManager() {
        Path configDirectory = FabricLoader.getInstance().getConfigDir();
        this.file = configDirectory.resolve("gtmlooter.json");
        this.exportDirectory = configDirectory.resolve("gtmlooter_exports");
        this.data = load();
    }

    private StoredData load() {
        if (!Files.exists(file)) {
            return new StoredData();
        }
        try {
            return GSON.fromJson(Files.readString(file), StoredData.class);
        } catch (IOException exception) {
            System.out.println("GTM LOOTER: COULD NOT READ " + file + ": " + exception);
            return new StoredData();
        }
    }

    private void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(data));
        } catch (IOException exception) {
            System.out.println("GTM LOOTER: COULD NOT WRITE " + file + ": " + exception);
        }
    }

    /**
     * The stored override of a built-in item, or null when it has none.
     */
    public ItemConfigurationData getItemConfiguration(String itemName) {
        return data.itemConfigurations.get(itemName);
    }

    public void saveItemConfiguration(String itemName, int value, String type) {
        data.itemConfigurations.put(itemName, new ItemConfigurationData(value, type));
        save();
    }

    public List<CustomItemData> getCustomItems() {
        return new ArrayList<>(data.customItems);
    }

    /**
     * Rewrites the custom item of that name in place, or adds it at the end.
     */
    public void saveCustomItem(String itemName, int value, String type, String category) {
        CustomItemData item = new CustomItemData(itemName, value, type, category);
        for (int i = 0; i < data.customItems.size(); i++) {
            if (itemName.equals(data.customItems.get(i).getName())) {
                data.customItems.set(i, item);
                save();
                return;
            }
        }
        data.customItems.add(item);
        save();
    }

    public void deleteCustomItem(String itemName) {
        if (data.customItems.removeIf(item -> itemName.equals(item.getName()))) {
            save();
        }
    }

    /**
     * Adds a sample to the running session's timeline.
     */
    public void recordSnapshot(SessionStats stats, long now, long elapsedSeconds) {
        data.currentTimeline.add(new SessionRecord.Snapshot(now, elapsedSeconds, stats.getTotalValue(),
                stats.getBankGain(), stats.getChestCount()));
        save();
    }

    /**
     * Stores the running session, with the samples taken since its first crate, and starts an
     * empty timeline. Samples left from a session that was never saved are dropped.
     */
    public void saveSession(SessionStats stats, long endTime) {
        long startTime = stats.getChestTimerStart();
        List<SessionRecord.Snapshot> timeline = new ArrayList<>(data.currentTimeline);
        timeline.removeIf(snapshot -> snapshot.getTimestamp() < startTime);

        data.sessions.add(new SessionRecord(startTime, endTime, stats.getActiveDurationSecondsAt(endTime),
                stats.getTotalValue(), stats.getBankGain(), stats.getChestCount(), timeline));
        data.currentTimeline.clear();
        save();
    }

    /**
     * Oldest first; an index into this list is what deleteSession takes.
     */
    public List<SessionRecord> getSessions() {
        return new ArrayList<>(data.sessions);
    }

    public void deleteSession(int index) {
        if (index < 0 || index >= data.sessions.size()) {
            return;
        }
        data.sessions.remove(index);
        save();
    }

    /**
     * Writes one session as JSON, named after its start time. Returns null when it cannot be
     * written.
     */
    public Path exportSession(SessionRecord session) {
        Path target = exportDirectory.resolve("session-" + session.getStartTime() + ".json");
        try {
            Files.createDirectories(exportDirectory);
            Files.writeString(target, GSON.toJson(session));
            return target;
        } catch (IOException exception) {
            System.out.println("GTM LOOTER: SESSION EXPORT FAILED: " + exception);
            return null;
        }
    }

    /**
     * The layout of gtmlooter.json.
     */
    private static class StoredData {
        private Map<String, ItemConfigurationData> itemConfigurations = new LinkedHashMap<>();
        private List<CustomItemData> customItems = new ArrayList<>();
        private List<SessionRecord.Snapshot> currentTimeline = new ArrayList<>();
        private List<SessionRecord> sessions = new ArrayList<>();
    }

    /**
     * A built-in item's stored value and display type name.
     */
    public static class ItemConfigurationData {
        private final int value;
        private final String type;

        private ItemConfigurationData(int value, String type) {
            this.value = value;
            this.type = type;
        }

        public int getValue() {
            return value;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * A custom item; type and category are stored by their constant names.
     */
    public static class CustomItemData {
        private final String name;
        private final int value;
        private final String type;
        private final String category;

        private CustomItemData(String name, int value, String type, String category) {
            this.name = name;
            this.value = value;
            this.type = type;
            this.category = category;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public String getType() {
            return type;
        }

        /**
         * Null when the stored name is no ItemCategory.
         */
        public ItemCategory getCategory() {
            for (ItemCategory category : ItemCategory.values()) {
                if (category.name().equals(this.category)) {
                    return category;
                }
            }
            return null;
        }
    }
}
