/*
 * Keeps the mod's world-wide persistent state in one SavedData: an optional cemetery location, the
 * healer player UUIDs with optional home positions, a stored CompoundTag per player in
 * ghostRecords, and a per-player expiry in milliseconds for revive protection. get reaches the
 * instance through the DimensionDataStorage of the level keyed by Level.f_46428_, handing
 * m_164861_ the load method, the no-arg constructor and the name spiritlinks. Mutators call
 * m_77762_ after changing state. m_7176_ writes the four groups under the keys that load reads
 * back, so the two must change together.
 */
package dev.cyrara.spiritlinks;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

public final class SLData extends SavedData {
    private static final String DATA_NAME = "spiritlinks";

    // Cemetery
    private boolean hasCemetery = false;
    /**
     * These defaults are what load leaves in place for a null tag, and cemeteryDim falls back to
     * the same string when its key is absent.
     */
    private String cemeteryDim = "minecraft:overworld";
    private double cemeteryX = 0.0;
    private double cemeteryY = 64.0;
    private double cemeteryZ = 0.0;

    // Healers
    private final Set<UUID> healerIds = new HashSet<>();
    // Home position per healer.
    private final Map<UUID, Vec3> healerHomes = new HashMap<>();

    // Ghost record NBT per player.
    private final Map<UUID, CompoundTag> ghostRecords = new HashMap<>();

    // Revive protection expiry timestamps (millis) per player.
    private final Map<UUID, Long> reviveProtectedUntil = new HashMap<>();

    public SLData() {
    }

    /**
     * A null server raises IllegalArgumentException, and a null result from m_129880_ raises
     * IllegalStateException.
     */
    public static SLData get(MinecraftServer server) {
        if (server == null) throw new IllegalArgumentException("server == null");
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null)
            throw new IllegalStateException("Could not get a ServerLevel to load SLData");
        DimensionDataStorage storage = overworld.m_8895_();
        return storage.m_164861_(SLData::load, SLData::new, DATA_NAME);
    }

    public boolean hasCemetery() {
        return hasCemetery;
    }

    public String getCemeteryDim() {
        return cemeteryDim;
    }

    /**
     * The coordinates come back even when hasCemetery is false, so only hasCemetery tells whether
     * they mean anything.
     */
    public Vec3 getCemeteryVec() {
        return new Vec3(cemeteryX, cemeteryY, cemeteryZ);
    }

    public void setCemetery(String dim, double x, double y, double z) {
        this.hasCemetery = true;
        this.cemeteryDim = dim;
        this.cemeteryX = x;
        this.cemeteryY = y;
        this.cemeteryZ = z;
        this.m_77762_();
    }

    /**
     * Only the flag is cleared; dimension and coordinates stay in memory and are still written by
     * m_7176_.
     */
    public void clearCemetery() {
        this.hasCemetery = false;
        this.m_77762_();
    }

    public boolean isHealer(UUID id) {
        return id != null && healerIds.contains(id);
    }

    /**
     * Adding an ID already present skips m_77762_, and a new healer starts without a home.
     */
    public void addHealer(UUID id) {
        if (id == null) return;
        if (healerIds.add(id)) {
            m_77762_();
        }
    }

    /**
     * The home is dropped even when the ID was not in the set, but m_77762_ runs only when the set
     * itself shrank.
     */
    public void removeHealer(UUID id) {
        if (id == null) return;
        healerHomes.remove(id);
        if (healerIds.remove(id)) {
            m_77762_();
        }
    }

    public Vec3 getHealerHome(UUID id) {
        if (id == null) return null;
        return healerHomes.get(id);
    }

    /**
     * Stores a home for any ID, but m_7176_ writes homes only for IDs in healerIds, so a home for
     * a non-healer is not saved.
     */
    public void setHealerHome(UUID id, Vec3 home) {
        if (id == null) return;
        if (home == null) return;
        healerHomes.put(id, home);
        m_77762_();
    }

    /**
     * Returns the new state: a healer loses its ID and home and false comes back; anyone else is
     * added without a home and true comes back.
     */
    public boolean toggleHealer(UUID id) {
        if (id == null) return false;
        boolean now;
        if (healerIds.contains(id)) {
            healerIds.remove(id);
            healerHomes.remove(id);
            now = false;
        } else {
            healerIds.add(id);
            now = true;
        }
        m_77762_();
        return now;
    }

    /**
     * Returns an unmodifiable view of registered healer UUIDs.
     */
    public Collection<UUID> getHealerIdsView() {
        return Collections.unmodifiableSet(healerIds);
    }

    /**
     * Cleanup: remove IDs that do not match a player on any loaded level.
     */
    public void cleanupStaleHealers(MinecraftServer server) {
        if (server == null) return;
        if (healerIds.isEmpty()) return;
        // A UUID is kept as soon as m_8791_ on one level from m_129785_ returns non-null, and
        // dropped when every level returns null. healerHomes is not touched here.
        healerIds.removeIf(uuid -> {
            for (ServerLevel lvl : server.m_129785_()) {
                if (lvl.m_8791_(uuid) != null) return false;
            }
            return true;
        });
        m_77762_();
    }

    public boolean hasGhostRecord(UUID id) {
        return id != null && ghostRecords.containsKey(id);
    }

    /**
     * Returns the m_6426_ result of the stored tag rather than the stored tag itself, or null when
     * no record exists.
     */
    public CompoundTag getGhostRecordCopy(UUID id) {
        if (id == null) return null;
        CompoundTag t = ghostRecords.get(id);
        return t == null ? null : t.m_6426_();
    }

    public void putGhostRecord(UUID id, CompoundTag ghostNbt) {
        if (id == null || ghostNbt == null) return;
        ghostRecords.put(id, ghostNbt.m_6426_());
        m_77762_();
    }

    public void removeGhostRecord(UUID id) {
        if (id == null) return;
        if (ghostRecords.remove(id) != null) {
            m_77762_();
        }
    }

    public Long getReviveProtectedUntil(UUID id) {
        if (id == null) return null;
        return reviveProtectedUntil.get(id);
    }

    /**
     * A value of zero or less clears the entry instead of storing it: -1 for a protected player
     * removes the entry and calls m_77762_, and for an unprotected player does nothing.
     */
    public void setReviveProtectedUntil(UUID id, long untilMillis) {
        if (id == null) return;
        if (untilMillis <= 0) {
            if (reviveProtectedUntil.remove(id) != null) m_77762_();
            return;
        }
        reviveProtectedUntil.put(id, untilMillis);
        m_77762_();
    }

    public void clearReviveProtected(UUID id) {
        if (id == null) return;
        if (reviveProtectedUntil.remove(id) != null) m_77762_();
    }

    /**
     * A null tag yields a default instance with no cemetery, no healers, no ghost records and no
     * protections.
     */
    public static SLData load(CompoundTag nbt) {
        SLData data = new SLData();
        if (nbt == null) return data;

        // Cemetery
        data.hasCemetery = nbt.m_128471_("hasCemetery");
        data.cemeteryDim = nbt.m_128441_("cemeteryDim") ? nbt.m_128461_("cemeteryDim") : "minecraft:overworld";
        data.cemeteryX = nbt.m_128459_("cemeteryX");
        data.cemeteryY = nbt.m_128459_("cemeteryY");
        data.cemeteryZ = nbt.m_128459_("cemeteryZ");

        // Healers
        data.healerIds.clear();
        // An entry needs a non-empty id that UUID.fromString accepts; a bad string logs a warning
        // and skips both ID and home, since the home is put only after parsing. An entry with id
        // and homeX gets a home, one with only id does not.
        ListTag list = nbt.m_128437_("healers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            String s = t.m_128461_("id");
            if (s != null && !s.isEmpty()) {
                try {
                    UUID hid = UUID.fromString(s);
                    data.healerIds.add(hid);
			        if (t.m_128441_("homeX")) {
				        data.healerHomes.put(hid, new Vec3(t.m_128459_("homeX"), t.m_128459_("homeY"), t.m_128459_("homeZ")));
			        }
		        } catch (IllegalArgumentException ex) {
			        SpiritLinks.LOG.warn("SpiritLinks: error parsing healer UUID", ex);
		        }
            }
        }

        // Ghost records
        data.ghostRecords.clear();
        ListTag ghosts = nbt.m_128437_("ghosts", 10);
        for (int i = 0; i < ghosts.size(); i++) {
            CompoundTag gt = ghosts.m_128728_(i);
            String s = gt.m_128461_("id");
            // Entries with an empty id are skipped; an id that UUID.fromString rejects is logged
            // and its g tag discarded.
            if (s == null || s.isEmpty()) continue;
            CompoundTag g = gt.m_128469_("g");
            try {
                data.ghostRecords.put(UUID.fromString(s), g);
            } catch (IllegalArgumentException ex) {
                SpiritLinks.LOG.warn("SpiritLinks: error parsing ghost record UUID", ex);
            }
        }

        // Revive protection
        data.reviveProtectedUntil.clear();
        ListTag prot = nbt.m_128437_("reviveProt", 10);
        for (int i = 0; i < prot.size(); i++) {
            CompoundTag t = prot.m_128728_(i);
            String s = t.m_128461_("id");
            if (s == null || s.isEmpty()) continue;
            long until = 0L;
            // Any Throwable while reading until is logged and turned into 0, which the next check
            // skips, so a broken entry drops only that player's protection instead of aborting the
            // load.
            try { until = t.m_128454_("until"); } catch (Throwable ex) { SpiritLinks.LOG.warn("SpiritLinks: error reading revive protection timestamp", ex); until = 0L; }
            if (until <= 0) continue;
            try {
                data.reviveProtectedUntil.put(UUID.fromString(s), until);
            } catch (IllegalArgumentException ex) {
                SpiritLinks.LOG.warn("SpiritLinks: error parsing revive protection UUID", ex);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        // A null tag is replaced by a new one, which is then filled and returned.
        if (nbt == null) nbt = new CompoundTag();

        // Cemetery
        nbt.m_128379_("hasCemetery", hasCemetery);
        nbt.m_128359_("cemeteryDim", cemeteryDim);
        nbt.m_128347_("cemeteryX", cemeteryX);
        nbt.m_128347_("cemeteryY", cemeteryY);
        nbt.m_128347_("cemeteryZ", cemeteryZ);

        // Healers
        ListTag list = new ListTag();
        // Iterating healerIds rather than healerHomes means a home is written only beside the id
        // of a registered healer, as homeX, homeY and homeZ.
        for (UUID id : healerIds) {
            if (id == null) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", id.toString());
		    Vec3 home = healerHomes.get(id);
		    if (home != null) {
			    t.m_128347_("homeX", home.f_82479_);
			    t.m_128347_("homeY", home.f_82480_);
			    t.m_128347_("homeZ", home.f_82481_);
		    }
            list.add(t);
        }
        nbt.m_128365_("healers", list);

        // Ghost records
        ListTag ghosts = new ListTag();
        for (Map.Entry<UUID, CompoundTag> e : ghostRecords.entrySet()) {
            if (e == null || e.getKey() == null || e.getValue() == null) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", e.getKey().toString());
            t.m_128365_("g", e.getValue());
            ghosts.add(t);
        }
        nbt.m_128365_("ghosts", ghosts);

        // Revive protection
        ListTag prot = new ListTag();
        for (Map.Entry<UUID, Long> e : reviveProtectedUntil.entrySet()) {
            if (e == null || e.getKey() == null || e.getValue() == null) continue;
            long until = e.getValue();
            // Non-positive expiries are left out, matching the filter in load.
            if (until <= 0) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", e.getKey().toString());
            t.m_128356_("until", until);
            prot.add(t);
        }
        nbt.m_128365_("reviveProt", prot);

        return nbt;
    }
}
