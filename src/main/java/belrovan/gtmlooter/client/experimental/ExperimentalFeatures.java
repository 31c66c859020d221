/*
 * Static hub for the experimental client features. The first call to any accessor or unlock runs
 * initialize once, which builds one persistence manager shared by the crate tracker, list
 * validator and scout mode, builds the remaining components, and then registers each of them.
 * Flags for the HUD/restocked finder, scout mode and the unlock live in static fields here. The
 * two mark-as-fake methods take the current target from a finder, refuse positions already saved
 * as true crates, save it as fake and ask the source to refresh. resetRuntimeState clears flags
 * and component runtime state but keeps the components and the saved lists.
 */
package belrovan.gtmlooter.client.experimental;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;

@Environment(EnvType.CLIENT)
public final class ExperimentalFeatures {
    private static final String PASSWORD = "MPiExperimental";

    /**
     * Set before any component is built, so a call back into initialize from a constructor or
     * initialize method returns early instead of building twice.
     */
    private static boolean initialized = false;
    /**
     * Backs both the restocked-finder and HUD accessors, so toggling one changes what the other
     * reports.
     */
    private static boolean hudEnabled = false;
    private static boolean scoutModeEnabled = false;
    private static boolean passwordUnlocked = false;

    private static RestockedTargetTracker restockedTargetTracker;
    private static NearestChestFinder nearestChestFinder;
    private static ExperimentalHudRenderer experimentalHudRenderer;
    private static ExperimentalPersistentDataManager experimentalPersistence;
    private static CrateClassificationTracker crateClassificationTracker;
    private static ExperimentalCrateListValidator crateListValidator;
    private static ScoutMode scoutMode;

    private ExperimentalFeatures() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }

        initialized = true;

        // Persistence is built first because the tracker, validator and scout mode take it in
        // their constructors; the renderer takes the restocked tracker and finder, so those are
        // built before it.
        experimentalPersistence = new ExperimentalPersistentDataManager();
        restockedTargetTracker = new RestockedTargetTracker();
        nearestChestFinder = new NearestChestFinder();
        crateClassificationTracker = new CrateClassificationTracker(experimentalPersistence);
        crateListValidator = new ExperimentalCrateListValidator(experimentalPersistence);
        experimentalHudRenderer = new ExperimentalHudRenderer(restockedTargetTracker, nearestChestFinder);
        scoutMode = new ScoutMode(experimentalPersistence);

        // Registration starts only after every component exists.
        restockedTargetTracker.initialize();
        nearestChestFinder.initialize();
        crateClassificationTracker.initialize();
        crateListValidator.initialize();
        experimentalHudRenderer.initialize();
        scoutMode.initialize();
    }

    public static boolean unlock(String password) {
        initialize();

        // Comparison is exact and case-sensitive; a null argument returns false.
        if (PASSWORD.equals(password)) {
            passwordUnlocked = true;
            return true;
        }

        return false;
    }

    public static boolean isPasswordUnlocked() {
        return passwordUnlocked;
    }

    /**
     * Returns true on every call; the tick handlers that test it are stopped only by their other
     * conditions.
     */
    public static boolean isEnabled() {
        initialize();
        return true;
    }

    public static boolean isRuntimeEnabled() {
        initialize();
        return true;
    }

    public static boolean isRestockedFinderEnabled() {
        initialize();
        return hudEnabled;
    }

    public static boolean isHudEnabled() {
        initialize();
        return hudEnabled;
    }

    public static void setRestockedFinderEnabled(boolean enabled) {
        initialize();
        hudEnabled = enabled;
    }

    public static void toggleRestockedFinder() {
        initialize();
        hudEnabled = !hudEnabled;
    }

    public static boolean isScoutModeEnabled() {
        initialize();
        return scoutModeEnabled;
    }

    public static void setScoutModeEnabled(boolean enabled) {
        initialize();
        scoutModeEnabled = enabled;
    }

    public static void toggleScoutMode() {
        initialize();
        scoutModeEnabled = !scoutModeEnabled;
    }

    public static ScoutMode getScoutMode() {
        initialize();
        return scoutMode;
    }

    public static ExperimentalPersistentDataManager getExperimentalPersistence() {
        initialize();
        return experimentalPersistence;
    }

    public static boolean markCurrentNearestChestAsFake() {
        initialize();

        if (nearestChestFinder == null) {
            return false;
        }

        if (experimentalPersistence == null) {
            return false;
        }

        BlockPos target = nearestChestFinder.getNearestChest();
        if (target == null) {
            return false;
        }

        // The immutable copy is what gets saved, so the stored entry cannot change with the
        // finder's object.
        BlockPos immutableTarget = target.immutable();

        // A true crate is never downgraded to fake; false is returned with nothing saved.
        if (experimentalPersistence.isTrueCrate(immutableTarget)) {
            return false;
        }

        experimentalPersistence.addFakeCrate(immutableTarget);
        nearestChestFinder.forceRefresh();
        return true;
    }

    public static boolean markCurrentScoutChestAsFake() {
        initialize();

        if (scoutMode == null) {
            return false;
        }

        if (experimentalPersistence == null) {
            return false;
        }

        BlockPos target = scoutMode.getNearestScoutChest();
        if (target == null) {
            return false;
        }

        BlockPos immutableTarget = target.immutable();

        // Same rule as the nearest-chest path: a scout target already saved as a true crate stays
        // true.
        if (experimentalPersistence.isTrueCrate(immutableTarget)) {
            return false;
        }

        experimentalPersistence.addFakeCrate(immutableTarget);
        scoutMode.forceRefresh();
        return true;
    }

    public static BlockPos getCurrentNearestChest() {
        initialize();

        if (nearestChestFinder == null) {
            return null;
        }

        return nearestChestFinder.getNearestChest();
    }

    public static NearestChestFinder getNearestChestFinder() {
        initialize();
        return nearestChestFinder;
    }

    public static RestockedTargetTracker getRestockedTargetTracker() {
        initialize();
        return restockedTargetTracker;
    }

    public static CrateClassificationTracker getCrateClassificationTracker() {
        initialize();
        return crateClassificationTracker;
    }

    public static ExperimentalCrateListValidator getCrateListValidator() {
        initialize();
        return crateListValidator;
    }

    /**
     * Leaves the initialized flag and the persistence manager untouched, so no component is
     * rebuilt or re-registered and saved crates survive.
     */
    public static void resetRuntimeState() {
        hudEnabled = false;
        scoutModeEnabled = false;
        passwordUnlocked = false;

        // These null checks cover a reset before initialize has run, since this method does not
        // call initialize.
        if (restockedTargetTracker != null) {
            restockedTargetTracker.clear();
        }

        if (nearestChestFinder != null) {
            nearestChestFinder.clear();
        }

        if (crateListValidator != null) {
            crateListValidator.resetRuntimeState();
        }

        if (scoutMode != null) {
            scoutMode.clearRuntimeTarget();
        }
    }
}
