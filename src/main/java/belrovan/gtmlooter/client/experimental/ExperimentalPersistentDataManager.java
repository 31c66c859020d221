/*
 * The constructor reads both position lists from the file once into two insertion-ordered sets.
 * addTrueCrate, addFakeCrate and removeFromBoth change those sets and rewrite the whole file only
 * when a set actually changed. Lookups go straight to the sets, while the getters hand out copies
 * so callers cannot change the stored lists.
 */
package belrovan.gtmlooter.client.experimental;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;

/**
 * The saved true and fake crate positions, in gtmlooter_experimental.json under the config folder.
 * A position is never in both lists: saving it as true takes it off the fake list, and a true
 * crate is never saved as fake. The file is written only when a list changed, since the
 * classifier saves every 50 ms.
 */
@Environment(EnvType.CLIENT)
final class ExperimentalPersistentDataManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    /**
     * LinkedHashSet keeps first-added order, so the file lists positions in the order they were
     * first saved.
     */
    private final Set<BlockPos> trueCrates = new LinkedHashSet<>();
    private final Set<BlockPos> fakeCrates = new LinkedHashSet<>();

    ExperimentalPersistentDataManager() {
        this.file = FabricLoader.getInstance().getConfigDir().resolve("gtmlooter_experimental.json");
        load();
    }

    private void load() {
        if (!Files.exists(file)) {
            return;
        }
        try {
            StoredCrates stored = GSON.fromJson(Files.readString(file), StoredCrates.class);
            // Each stored array is read as x, y, z in that order.
            stored.trueCrates.forEach(position -> trueCrates.add(new BlockPos(position[0], position[1], position[2])));
            stored.fakeCrates.forEach(position -> fakeCrates.add(new BlockPos(position[0], position[1], position[2])));
        } catch (IOException exception) {
            System.out.println("GTM LOOTER: COULD NOT READ " + file + ": " + exception);
        }
    }

    private void save() {
        // Every save rebuilds both lists from the sets and replaces the whole file.
        StoredCrates stored = new StoredCrates();
        trueCrates.forEach(position -> stored.trueCrates.add(new int[]{position.getX(), position.getY(), position.getZ()}));
        fakeCrates.forEach(position -> stored.fakeCrates.add(new int[]{position.getX(), position.getY(), position.getZ()}));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(stored));
        } catch (IOException exception) {
            System.out.println("GTM LOOTER: COULD NOT WRITE " + file + ": " + exception);
        }
    }

    void addTrueCrate(BlockPos position) {
        // An immutable copy is stored because a mutable position changing after insertion would no
        // longer match its hash in the set.
        BlockPos immutablePosition = position.immutable();
        // A position found on the fake list moves to the true list with a single write; one
        // already true and not fake causes no write.
        boolean changed = fakeCrates.remove(immutablePosition);
        changed |= trueCrates.add(immutablePosition);
        if (changed) {
            save();
        }
    }

    void addFakeCrate(BlockPos position) {
        BlockPos immutablePosition = position.immutable();
        // A true crate is refused, and a position already on the fake list also skips the write.
        if (!trueCrates.contains(immutablePosition) && fakeCrates.add(immutablePosition)) {
            save();
        }
    }

    /**
     * BlockPos compares by coordinates, so a mutable position passed here still matches a stored
     * one.
     */
    boolean isTrueCrate(BlockPos position) {
        return trueCrates.contains(position);
    }

    boolean isFakeCrate(BlockPos position) {
        return fakeCrates.contains(position);
    }

    /**
     * Copies, so changes by the caller never reach the saved sets.
     */
    Set<BlockPos> getTrueCrates() {
        return new LinkedHashSet<>(trueCrates);
    }

    Set<BlockPos> getFakeCrates() {
        return new LinkedHashSet<>(fakeCrates);
    }

    /**
     * Only compares, so no immutable copy is needed; the file is written only if either set held
     * the position.
     */
    void removeFromBoth(BlockPos position) {
        boolean changed = trueCrates.remove(position);
        changed |= fakeCrates.remove(position);
        if (changed) {
            save();
        }
    }

    /**
     * The layout of the file: each position is [x, y, z].
     */
    private static class StoredCrates {
        private List<int[]> trueCrates = new ArrayList<>();
        private List<int[]> fakeCrates = new ArrayList<>();
    }
}
