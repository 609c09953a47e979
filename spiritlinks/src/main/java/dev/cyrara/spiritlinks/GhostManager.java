/*
 * Turns a dying survival-mode player into a ghost, holds their items and experience aside, and
 * later revives them with those items restored. At death, onDeath copies the inventory, experience
 * and baubles into a GhostData, empties the player and stores the record through SLData. The
 * respawn and login handlers then apply ghost state with makeGhost, and onPlayerTick keeps it in
 * place. A revive happens through a click near the death point, a healer offer that must be
 * confirmed, or the cemetery, and each of these ends in resurrectAt. All per-player state lives in
 * concurrent maps keyed by UUID: the ghost records are mirrored to SLData so they survive logouts
 * and restarts, while the tick counters exist only in memory.
 */
package dev.cyrara.spiritlinks;

import dev.cyrara.spiritlinks.net.MsgClearDeathPoint;
import dev.cyrara.spiritlinks.net.MsgSetDeathPoint;
import dev.cyrara.spiritlinks.net.MsgSetHealerTarget;
import dev.cyrara.spiritlinks.net.SLNetwork;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class GhostManager {

    /**
     * Snapshot of one death: where and when it happened, the 36 main, 4 armor and 1 offhand
     * stacks, an optional baubles array, and the experience, which is taken away while the player
     * is a ghost and handed back on revive.
     */
    public static final class GhostData {
        /**
         * The death position and wall-clock time never change after construction. deathMillis is
         * the basis for every cooldown and reminder check.
         */
        public final String deathDim; public final double deathX,deathY,deathZ; public final long deathMillis;
        /**
         * Each array index is a slot number. These arrays are replaced or edited in place by
         * applyDurabilityLossToSnapshot, so the stored record must be persisted again after such
         * edits for the changes to survive.
         */
        public ItemStack[] main, armor, offhand, baubles;
        public int level; public float exp; public int totalExp;
        /**
         * Set once the reminder chat message has gone out, and persisted, so a relog does not send
         * the reminder twice.
         */
        public boolean reminderSent = false;
        /**
         * Guards maybeTeleportGhostToCemeteryOnce so the move to the cemetery happens on the first
         * respawn or login only, not on every later one.
         */
        public boolean initialTeleportDone = false;

        /**
         * Captures the player's current dimension id, position and the current wall-clock time.
         * The inventory and experience are filled in afterwards by snapshotInto.
         */
        GhostData(ServerPlayer p){
            deathDim=p.m_9236_().m_46472_().m_135782_().toString();
            deathX=p.m_20185_(); deathY=p.m_20186_(); deathZ=p.m_20189_();
            deathMillis=System.currentTimeMillis();
        }
        /**
         * Used by fromNBT to rebuild a record with its original death time, so the cooldowns keep
         * counting from the real death.
         */
        GhostData(String dim,double x,double y,double z,long deathMillis){
            this.deathDim=dim; this.deathX=x; this.deathY=y; this.deathZ=z; this.deathMillis=deathMillis;
        }
        /**
         * Rounds the stored double coordinates to a block position, used as the centre for tomb
         * breaking.
         */
        public BlockPos deathPos(){ return BlockPos.m_274561_(deathX,deathY,deathZ); }

        /**
         * Serializes the record for SLData. Negative levels and out-of-range progress are clamped
         * on the way out, so a stored record always reads back in range.
         */
        public CompoundTag toNBT(){
            CompoundTag n = new CompoundTag();
            n.m_128359_("deathDim", deathDim);
            n.m_128347_("deathX", deathX);
            n.m_128347_("deathY", deathY);
            n.m_128347_("deathZ", deathZ);
            n.m_128356_("deathMillis", deathMillis);
            // Example: a level of -3 is written as 0, and an exp of 1.7 is written as 1.0.
            n.m_128405_("level", Math.max(0, level));
            n.m_128350_("exp", clamp01(exp));
            n.m_128405_("totalExp", Math.max(0, totalExp));
            n.m_128379_("reminderSent", reminderSent);
            n.m_128379_("initialTeleportDone", initialTeleportDone);
            n.m_128365_("main", writeStacks(main));
            n.m_128365_("armor", writeStacks(armor));
            n.m_128365_("offhand", writeStacks(offhand));
            // baublesSize is written even when the count is zero, so that fromNBT can tell the
            // array length apart from the highest occupied slot.
            if (baubles != null) {
                n.m_128405_("baublesSize", Math.max(0, baubles.length));
                n.m_128365_("baubles", writeStacks(baubles));
            } else {
                n.m_128405_("baublesSize", 0);
            }
            return n;
        }

        /**
         * Rebuilds a record from SLData. A missing or failing position field falls back to the
         * overworld at 0,0,0 with a time of 0, so a damaged record still yields a ghost that can
         * be revived.
         */
        public static GhostData fromNBT(CompoundTag n){
            if (n == null) return null;

            // These defaults stand in for any field whose read throws, or, for the dimension, for
            // one that comes back empty.
            String dim = "minecraft:overworld"; double x=0,y=0,z=0; long millis=0L;
            try { dim = n.m_128461_("deathDim"); } catch (Throwable ignored) {}
            if (dim == null || dim.isEmpty()) dim = "minecraft:overworld";
            try { x = n.m_128459_("deathX"); } catch (Throwable ignored) {}
            try { y = n.m_128459_("deathY"); } catch (Throwable ignored) {}
            try { z = n.m_128459_("deathZ"); } catch (Throwable ignored) {}
            // A deathMillis of 0 makes secondsSinceDeath very large, so every cooldown check
            // passes right away.
            try { millis = n.m_128454_("deathMillis"); } catch (Throwable ignored) { millis = 0L; }

            GhostData gd = new GhostData(dim, x, y, z, millis);
            // The same clamping as toNBT, applied again in case the record was written by
            // something other than toNBT.
            gd.level = Math.max(0, n.m_128451_("level"));
            gd.exp = clamp01(n.m_128457_("exp"));
            gd.totalExp = Math.max(0, n.m_128451_("totalExp"));
            gd.reminderSent = n.m_128471_("reminderSent");
            gd.initialTeleportDone = n.m_128471_("initialTeleportDone");

            // 10 = compound tag type
            ListTag mainL = n.m_128437_("main", 10);
            ListTag armorL = n.m_128437_("armor", 10);
            ListTag offL = n.m_128437_("offhand", 10);
            // Fixed array sizes match the slots that snapshotInto copies. Slots outside these
            // sizes are dropped by readStacks.
            gd.main = readStacks(mainL, 36);
            gd.armor = readStacks(armorL, 4);
            gd.offhand = readStacks(offL, 1);

            // When baublesSize is absent or 0, the size is inferred from the highest Slot in the
            // baubles list. Example: stored slots 0 and 3 give maxSlot 3 and a size of 4.
            int bs = 0;
            try { bs = n.m_128451_("baublesSize"); } catch (Throwable ignored) { bs = 0; }
            if (bs <= 0) {
                ListTag bl = n.m_128437_("baubles", 10);
                int maxSlot = -1;
                for (int i=0;i<bl.size();i++) {
                    CompoundTag t = bl.m_128728_(i);
                    int slot = t.m_128445_("Slot") & 0xFF;
                    if (slot > maxSlot) maxSlot = slot;
                }
                bs = (maxSlot >= 0 ? maxSlot + 1 : 0);
            }
            // No baubles at all leaves the array null, which restoreBaubles and giveSnapshotBack
            // receive as it is.
            if (bs > 0) {
                ListTag bl = n.m_128437_("baubles", 10);
                gd.baubles = readStacks(bl, bs);
            } else {
                gd.baubles = null;
            }
            return gd;
        }

        /**
         * Writes only the non-empty stacks, each tagged with its array index as Slot. A stack
         * whose save throws is skipped, so that one item is lost rather than the whole record.
         */
        private static ListTag writeStacks(ItemStack[] arr){
            ListTag out = new ListTag();
            if (arr == null) return out;
            for (int i=0;i<arr.length;i++){
                ItemStack s = arr[i];
                if (s != null && !s.m_41619_()){
                    CompoundTag t = new CompoundTag();
                    // Slot is stored as a byte, which readStacks reads back as unsigned, so
                    // indexes up to 255 round-trip.
                    t.m_128344_("Slot", (byte)i);
                    try { s.m_41739_(t); out.add(t); } catch (Throwable ignored) {}
                }
            }
            return out;
        }
        /**
         * Returns an array of the given size, filled with empty stacks and then overlaid with the
         * listed slots. Entries whose Slot is out of range are ignored, and unreadable entries
         * become empty.
         */
        private static ItemStack[] readStacks(ListTag list, int size){
            ItemStack[] out = new ItemStack[Math.max(0,size)];
            // The array is pre-filled with empty stacks so that callers never see a null element
            // for a slot that was not written.
            for (int i=0;i<out.length;i++) out[i] = ItemStack.f_41583_;
            if (list == null) return out;
            for (int i=0;i<list.size();i++){
                CompoundTag t = list.m_128728_(i);
                // The mask turns the signed byte into 0 to 255. Example: a stored byte of -1 reads
                // as 255, which is out of range for a 36-slot array and is skipped.
                int slot = t.m_128445_("Slot") & 0xFF;
                if (slot >= 0 && slot < out.length){
                    try {
                        ItemStack s = ItemStack.m_41712_(t);
                        // An entry that loads as null or empty becomes the shared empty stack,
                        // which keeps the same no-null invariant.
                        out[slot] = (s == null || s.m_41619_()) ? ItemStack.f_41583_ : s;
                    } catch (Throwable ignored) {
                        out[slot] = ItemStack.f_41583_;
                    }
                }
            }
            return out;
        }
    }

    /**
     * A healer offer waiting for a yes or no. It stores the healer's position at offer time, so
     * the revive goes there even if the healer has moved since. The cost is fixed when the offer
     * is made, and createdMillis drives both expiry checks.
     */
    private static final class PendingHealerConfirm {
        final String dim; final double x,y,z; final int xpCost; final long createdMillis;
        PendingHealerConfirm(String dim, double x, double y, double z, int xpCost){
            this.dim=dim; this.x=x; this.y=y; this.z=z; this.xpCost=Math.max(0, xpCost); this.createdMillis=System.currentTimeMillis();
        }
    }

    /**
     * The UUID-to-record map that defines who counts as a ghost for isGhost. It is filled at death
     * or on demand from SLData by ensureGhostLoaded, and emptied on revive, forced removal or
     * logout.
     */
    private final Map<UUID, GhostData> ghosts = new ConcurrentHashMap<>();
    /**
     * Wall-clock end time in milliseconds of post-revive protection, mirrored to SLData. Entries
     * past their time are only removed by tickProtection.
     */
    private final Map<UUID, Long> reviveProtectedUntil = new ConcurrentHashMap<>();
    /**
     * Tick countdowns. Each fires when it reaches 0 and is then reset to its period, so a reset
     * value of N fires every N+1 ticks.
     */
    private final Map<UUID, Integer> ghostMusicCooldown = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> rescuePromptCooldown = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> healerTargetCooldown = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> ghostAggroClearCooldown = new ConcurrentHashMap<>();
    /**
     * At most one pending healer offer per player. A new request replaces the old one, and
     * answering removes it.
     */
    private final Map<UUID, PendingHealerConfirm> healerConfirm = new ConcurrentHashMap<>();

    /**
     * Wall-clock time of the last healer click sound, used to play that sound at most once a
     * second.
     */
    private final Map<UUID, Long> healerClickSoundLast = new ConcurrentHashMap<>();
    private final HealerSystems healers;

    /**
     * UUIDs whose snapshot was taken during the current death event. onDeathFinal uses it to undo
     * only a snapshot made in this same event.
     */
    private final Set<UUID> snapshottedThisDeath = ConcurrentHashMap.newKeySet();

    public GhostManager(HealerSystems healers){ this.healers=healers; }

    /**
     * Checks the in-memory map only. Callers that may run before the record is loaded call
     * ensureGhostLoaded first.
     */
    public boolean isGhost(ServerPlayer p){ return p!=null && ghosts.containsKey(p.m_20148_()); }
    public GhostData getGhostData(UUID id){ return ghosts.get(id); }

    /**
     * Ends protection both in memory and in SLData. clearReviveProtected is called both through
     * persistProtection and directly, so the stored entry is removed by either path.
     */
    public void forceClearProtection(ServerPlayer p){
        if (p == null) return;
        UUID id = p.m_20148_();
        reviveProtectedUntil.remove(id);
        persistProtection(p, null);
        SLData data = dataOrNull(p.m_20194_());
        if (data != null) {
            try { data.clearReviveProtected(id); } catch (Throwable ignored) {}
        }
    }

    /**
     * Ends ghost state without a revive location. The snapshot items go back into the current
     * inventory, and protection, cooldowns, the pending offer, the stored record and the client
     * markers are all cleared.
     */
    public void forceRemoveGhost(ServerPlayer p){
        if (p == null) return;
        UUID id = p.m_20148_();
        // Loads the stored record first, so a ghost whose record is only in SLData still gets its
        // items back.
        ensureGhostLoaded(p);
        GhostData gd = ghosts.get(id);
        clearGhostStateButKeepRecord(p);
        if (gd != null) {
            // Experience from the snapshot is added back only when the player currently has level
            // 0 and no progress. Otherwise includeXp is false and their current experience stays
            // as it is.
            boolean hasNoXp = p.f_36078_ == 0 && p.f_36080_ <= 0.0f;
            giveSnapshotBack(p, gd, hasNoXp);
        }
        // Removed from the map before the game mode switch below, because onGameModeChange cancels
        // any change other than ADVENTURE while the UUID is still present.
        ghosts.remove(id);
        // SURVIVAL only once out of the ghost map, which onGameModeChange guards.
        try { p.m_143403_(GameType.SURVIVAL); } catch (Throwable ignored) {}
        reviveProtectedUntil.remove(id);
        ghostMusicCooldown.remove(id);
        rescuePromptCooldown.remove(id);
        healerTargetCooldown.remove(id);
        ghostAggroClearCooldown.remove(id);
        healerConfirm.remove(id);
        healerClickSoundLast.remove(id);
        removePersistedGhost(p);
        persistProtection(p, null);
        SLData data = dataOrNull(p.m_20194_());
        if (data != null) { try { data.clearReviveProtected(id); } catch (Throwable ignored) {} }
        // Tells the client to drop its death-point marker once the player is no longer a ghost.
        clearClientMarkers(p);
    }

    public boolean isReviveProtected(ServerPlayer p){
        if (p == null) return false;
        return isReviveProtected(p.m_20148_());
    }
    /**
     * True only while the current wall-clock time is before the stored end. An expired entry still
     * answers false even before tickProtection removes it.
     */
    public boolean isReviveProtected(UUID id){
        Long until = reviveProtectedUntil.get(id);
        if (until == null) return false;
        return System.currentTimeMillis() < until;
    }

    /**
     * Whole seconds since death, never negative. A null record gives Long.MAX_VALUE, so cooldown
     * checks treat it as long over. Example: a death 12.9 s ago gives 12.
     */
    public long secondsSinceDeath(GhostData gd){ if(gd==null) return Long.MAX_VALUE; return Math.max(0, (System.currentTimeMillis()-gd.deathMillis)/1000L); }

    /**
     * Every SLData access goes through this method, so a failing lookup turns into null and the
     * persistence step is skipped instead of throwing into event handlers.
     */
    private SLData dataOrNull(MinecraftServer server){
        if (server == null) return null;
        try { return SLData.get(server); } catch (Throwable ignored) { return null; }
    }

    /**
     * Overwrites the stored record with the current in-memory state. It is called whenever a flag,
     * cost or durability change needs to survive a restart.
     */
    private void persistGhost(ServerPlayer p, GhostData gd){
        if (p == null || gd == null) return;
        MinecraftServer server = p.m_20194_();
        SLData data = dataOrNull(server); if (data == null) return;
        try { data.putGhostRecord(p.m_20148_(), gd.toNBT()); } catch (Throwable ignored) { }
    }

    /**
     * Returns true when the player has a ghost record, loading it from SLData into the map if
     * needed. A record that cannot be read counts as no record.
     */
    private boolean ensureGhostLoaded(ServerPlayer p){
        if (p == null) return false;
        UUID id = p.m_20148_();
        if (ghosts.containsKey(id)) return true;
        MinecraftServer server = p.m_20194_();
        SLData data = dataOrNull(server);
        if (data == null) return false;
        CompoundTag n = null;
        try { n = data.getGhostRecordCopy(id); } catch (Throwable ignored) { n = null; }
        if (n == null) return false;
        GhostData gd = GhostData.fromNBT(n);
        if (gd == null) return false;
        ghosts.put(id, gd);
        return true;
    }

    /**
     * Deletes the stored record. The in-memory entry is left for the caller to remove.
     */
    private void removePersistedGhost(ServerPlayer p){
        if (p == null) return;
        MinecraftServer server = p.m_20194_();
        SLData data = dataOrNull(server); if (data == null) return;
        try { data.removeGhostRecord(p.m_20148_()); } catch (Throwable ignored) { }
    }

    /**
     * At login, restores protection that is still running from SLData. A stored end time already
     * in the past is deleted from SLData rather than loaded.
     */
    private void ensureProtectionLoaded(ServerPlayer p){
        if (p == null) return;
        UUID id = p.m_20148_();
        if (reviveProtectedUntil.containsKey(id)) return;
        MinecraftServer server = p.m_20194_();
        SLData data = dataOrNull(server); if (data == null) return;
        Long until = null;
        try { until = data.getReviveProtectedUntil(id); } catch (Throwable ignored) { until = null; }
        if (until == null) return;
        long now = System.currentTimeMillis();
        if (until > now) {
            reviveProtectedUntil.put(id, until);
        } else {
            try { data.clearReviveProtected(id); } catch (Throwable ignored) {}
        }
    }

    /**
     * A positive end time is stored, while null or 0 clears the stored entry. Callers use null to
     * end protection.
     */
    private void persistProtection(ServerPlayer p, Long until){
        if (p == null) return;
        MinecraftServer server = p.m_20194_();
        SLData data = dataOrNull(server); if (data == null) return;
        try {
            if (until != null && until > 0L) data.setReviveProtectedUntil(p.m_20148_(), until);
            else data.clearReviveProtected(p.m_20148_());
        } catch (Throwable ignored) { }
    }

    /**
     * Runs every tick for every player and does nothing unless a protection end time is present.
     */
    private void tickProtection(ServerPlayer p){
        if (p == null) return;
        UUID id = p.m_20148_();
        Long until = reviveProtectedUntil.get(id);
        if (until == null) return;
        long now = System.currentTimeMillis();

        // Cap protection at the configured duration (plus one second of slack)
        long maxUntil = now + (Math.max(0, SLConfig.revive.getProtectionSeconds()) + 1) * 1000L;
        // Example: with 10 configured seconds, any end time later than now plus 11 s is cut to now
        // plus 11 s, both in memory and in SLData. This bounds protection loaded from storage
        // after the setting was lowered.
        if (until > maxUntil) {
            until = maxUntil;
            reviveProtectedUntil.put(id, until);
            persistProtection(p, until);
        }
        // Sends the end-of-protection chat message once, on the tick the entry is removed.
        if (now >= until) {
            reviveProtectedUntil.remove(id);
            try { persistProtection(p, null); } catch (Throwable t) { SpiritLinks.LOG.warn("SpiritLinks: failed to clear protection persistence", t); }
            p.m_213846_(Component.m_237113_(color("&aRevive protection ended. You can interact normally.")));
        }
    }

    /**
     * Moves a newly respawned ghost to the cemetery at most once, depending on the respawn policy.
     * The flag is set and persisted whether or not a move happens, so this decision is made only
     * once per death.
     */
    private void maybeTeleportGhostToCemeteryOnce(ServerPlayer p, GhostData gd){
        if (p==null || gd==null) return;
        if (gd.initialTeleportDone) return;

        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        SLData data = dataOrNull(server);
        if (data == null) return;
        if (!data.hasCemetery()) return;

        // A missing policy counts as same_world. Any value other than always_cemetery or
        // same_world never teleports.
        String policy = SLConfig.respawnPolicy.get()==null? "same_world" : SLConfig.respawnPolicy.get().trim().toLowerCase(Locale.ROOT);
        boolean doCem = "always_cemetery".equals(policy)
                || ("same_world".equals(policy) && data.getCemeteryDim().equals(gd.deathDim));

        if (!doCem) {

            // No move is needed, but the flag is still recorded so later logins skip this check.
            gd.initialTeleportDone = true;
            persistGhost(p, gd);
            return;
        }

        Vec3 c = data.getCemeteryVec();
        String dim = data.getCemeteryDim();
        // A failed teleport still marks the step as done, so it is not retried.
        try { teleportPlayer(p, dim, c.f_82479_, c.f_82480_, c.f_82481_); } catch (Throwable ignored) {}
        gd.initialTeleportDone = true;
        persistGhost(p, gd);
    }

    /**
     * Sends the death point to the client for its marker. It is skipped when the player has no
     * network connection (f_8906_ is null).
     */
    private void syncClientDeathPoint(ServerPlayer p, GhostData gd){
        if (p==null || p.f_8906_==null || gd==null) return;
        try {
            SLNetwork.sendTo(new MsgSetDeathPoint(gd.deathDim, gd.deathX, gd.deathY, gd.deathZ, gd.deathMillis), p);
        } catch (Throwable ignored) { }
    }

    /**
     * Sends the nearest marked healer's position, or a "none" message carrying the player's own
     * dimension and zeros when no healer is found or it is being removed.
     */
    private void syncClientHealerTarget(ServerPlayer p){
        if (p==null || p.f_8906_==null) return;
        Entity nearest = null;
        try {
            if (healers != null) nearest = healers.findNearestMarkedHealer(p);
        } catch (Throwable ignored) { }

        String pDim = p.m_9236_().m_46472_().m_135782_().toString();
        if (nearest == null || nearest.m_213877_()) {
            try { SLNetwork.sendTo(new MsgSetHealerTarget(false, pDim, 0,0,0), p); } catch (Throwable ignored) {}
        } else {
            try {
                String nDim = nearest.m_9236_().m_46472_().m_135782_().toString();
                SLNetwork.sendTo(new MsgSetHealerTarget(true, nDim, nearest.m_20185_(), nearest.m_20186_(), nearest.m_20189_()), p);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Only MsgClearDeathPoint is sent here, so no separate clear message goes out for the healer
     * target.
     */
    private void clearClientMarkers(ServerPlayer p){
        if (p==null || p.f_8906_==null) return;
        try { SLNetwork.sendTo(new MsgClearDeathPoint(), p); } catch (Throwable ignored) {}
    }

    /**
     * Revives a ghost at a clicked point when they stand within the configured horizontal distance
     * of their death point in the same dimension. It returns false without changing anything when
     * any check fails.
     */
    public boolean tryRescueAtClick(ServerPlayer p, Vec3 clickVec){
        if (p==null || p.m_9236_()==null || p.m_9236_().f_46443_) return false;
        if (!(p.m_9236_() instanceof ServerLevel)) return false;
        if (!SLConfig.rescue.isEnabled()) return false;

        ensureGhostLoaded(p);
        GhostData gd = ghosts.get(p.m_20148_());
        if (gd == null) return false;

        String pDim = p.m_9236_().m_46472_().m_135782_().toString();
        // The dimension must match, because only x and z are compared below.
        if (!pDim.equals(gd.deathDim)) return false;

        double r = Math.max(0.1, SLConfig.rescue.getClickDistance());
        double dx = p.m_20185_()-gd.deathX;
        double dz = p.m_20189_()-gd.deathZ;
        // The distance is checked in 2D only, so height is ignored. Example: with r = 3, offsets
        // dx = 2 and dz = 2 give 8, which is within 9 and passes.
        if ((dx*dx + dz*dz) > (r*r)) return false;

        ServerLevel w = (ServerLevel) p.m_9236_();

        // Tombs are broken before the player is moved and restored, so tombs around the death
        // point are gone by the time the items come back.
        if (SLConfig.rescue.isBreakTombs()) {
            breakNearbyTombs(w, gd.deathPos(), Math.max(0, SLConfig.rescue.getTombBreakRadius()));
        }

        // The click is first validated against the radius, and the result is then lowered onto
        // solid ground before the revive.
        Vec3 click = validateClick(p, w, clickVec, gd, r);
        Vec3 safe = safeSnapToGround(w, click);

        clearTitlesAndActionbar(p);
        resurrectAt(p, pDim, safe.f_82479_, safe.f_82480_, safe.f_82481_);

        // The rescue path uses the corpse penalty settings, with no durability charged by this
        // class.
        applyRpgPenalty(p, false, false);
        return true;
    }

    /**
     * Returns a revive point for a client-reported click. The result is the click itself, pulled
     * back from a block it passes into, or the player's own position if the click is invalid or
     * too far from the death point.
     */
    private Vec3 validateClick(ServerPlayer p, ServerLevel w, Vec3 clickVec, GhostData gd, double radius){
        Vec3 own = new Vec3(p.m_20185_(), p.m_20186_(), p.m_20189_());
        // Non-finite coordinates, or no click at all, fall back to standing in place.
        if (clickVec==null || !Double.isFinite(clickVec.f_82479_) || !Double.isFinite(clickVec.f_82480_) || !Double.isFinite(clickVec.f_82481_)) {
            return own;
        }
        Vec3 eyes = p.m_20299_(1.0f);
        Vec3 target = clickVec;
        // Casts a ray from the eyes to the click against block collision shapes, ignoring fluids,
        // to find where the line of sight meets a block.
        HitResult hit = w.m_45547_(new ClipContext(eyes, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // Pull the point slightly back from the hit block face
            Vec3 dir = target.m_82546_(eyes);
            double len = dir.m_82553_();
            // The hit point is moved back 0.3 blocks toward the eyes. Example: eyes at (0,65,0)
            // and a click at (10,65,0) give dir length 10, back = (0.3,0,0), and a wall hit at x =
            // 5 becomes x = 4.7.
            Vec3 back = (len > 1.0e-4) ? dir.m_82490_(0.3 / len) : Vec3.f_82478_;
            target = hit.m_82450_().m_82546_(back);
        }

        double dx = target.f_82479_ - gd.deathX;
        double dz = target.f_82481_ - gd.deathZ;
        // The adjusted point must also lie within the radius of the death point, or the player
        // revives where they stand.
        if ((dx*dx + dz*dz) > (radius*radius)) {
            return own;
        }
        return target;
    }

    /**
     * First step of a healer revive: checks the cooldown and whether the player can pay, then
     * stores a pending offer and shows the confirmation prompt. Nothing is charged until
     * answerHealerRevive accepts.
     */
    public void requestHealerRevive(ServerPlayer p, Entity healerEntity){
        if (p==null || healerEntity==null || p.m_9236_()==null || p.m_9236_().f_46443_) return;
        ensureGhostLoaded(p);
        if (!isGhost(p)) return;
        GhostData gd = ghosts.get(p.m_20148_());
        if (gd==null) return;

        long cd = Math.max(0, SLConfig.cooldownSeconds.get());
        long since = secondsSinceDeath(gd);
        // Example: a 30 s cooldown with 12 s elapsed reports 18 seconds remaining.
        if (since < cd) {
            p.m_213846_(Component.m_237113_(color(SLConfig.messages.getCooldown().replace("%secs%", String.valueOf(cd - since)))));
            return;
        }

        int xpCost = computeHealerXpCost(p.m_20148_());

        // Funds are the level stored in the snapshot, not the player's live level, which makeGhost
        // has set to 0.
        if (SLConfig.healer.isRequireFunds() && xpCost > 0) {
            if (gd.level < xpCost) {
                p.m_213846_(Component.m_237113_(color(SLConfig.messages.getNoFunds())));
                return;
            }
        }

        String hDim = healerEntity.m_9236_().m_46472_().m_135782_().toString();
        // Replaces any earlier offer and restarts the timeout, so clicking again refreshes the
        // prompt.
        healerConfirm.put(p.m_20148_(), new PendingHealerConfirm(hDim, healerEntity.m_20185_(), healerEntity.m_20186_(), healerEntity.m_20189_(), xpCost));

        long nowMs = System.currentTimeMillis();
        Long lastClick = healerClickSoundLast.get(p.m_20148_());
        // Throttles the click sound to once per second while still resending the prompt on every
        // click.
        if (lastClick == null || nowMs - lastClick > 1000L) {
            playHealerClickSound(p);
            healerClickSoundLast.put(p.m_20148_(), nowMs);
        }
        sendHealerConfirmPrompt(p, xpCost);
    }

    /**
     * Resolves the pending offer. It returns true for a successful revive or a cancellation, and
     * false when there is no offer, it has expired, or the revive cannot proceed.
     */
    public boolean answerHealerRevive(ServerPlayer p, boolean accept){
        if (p==null || p.m_9236_()==null || p.m_9236_().f_46443_) return false;
        ensureGhostLoaded(p);

        UUID id = p.m_20148_();
        // The offer is removed before any check, so each offer can be answered only once, and a
        // failed accept needs a new click.
        PendingHealerConfirm pc = healerConfirm.remove(id);
        if (pc == null) {
            p.m_213846_(Component.m_237113_(color("&cNo pending Spirit Healer offer.")));
            return false;
        }
        int timeout = Math.max(1, SLConfig.healer.getConfirmTimeoutSeconds());
        // Example: a timeout of 0 is raised to 1 s. An offer 1.5 s old with a 1 s timeout is
        // rejected as expired.
        if (System.currentTimeMillis() - pc.createdMillis > timeout * 1000L) {
            p.m_213846_(Component.m_237113_(color(SLConfig.messages.getHealerConfirmExpired())));
            return false;
        }
        // Declining counts as handled and returns true.
        if (!accept) {
            p.m_213846_(Component.m_237113_(color(SLConfig.messages.getHealerConfirmCanceled())));
            return true;
        }

        GhostData gd = ghosts.get(id);
        if (gd == null) {
            p.m_213846_(Component.m_237113_(color("&cYou are not a ghost.")));
            return false;
        }

        // The cooldown is checked again, since time may have passed between the offer and the
        // answer.
        long cd = Math.max(0, SLConfig.cooldownSeconds.get());
        long since = secondsSinceDeath(gd);
        if (since < cd) {
            p.m_213846_(Component.m_237113_(color(SLConfig.messages.getCooldown().replace("%secs%", String.valueOf(cd - since)))));
            return false;
        }

        if (SLConfig.healer.isRequireFunds() && pc.xpCost > 0) {
            if (gd.level < pc.xpCost) {
                p.m_213846_(Component.m_237113_(color(SLConfig.messages.getNoFunds())));
                return false;
            }
            // The levels charged are taken from the snapshot, which resurrectAt then restores.
            // Example: level 12 with a cost of 5 becomes level 7 with progress 0 and totalExp 91.
            int newLevel = Math.max(0, gd.level - pc.xpCost);
            gd.level = newLevel;
            gd.exp = 0.0f;
            gd.totalExp = totalExpToReachLevel(newLevel);
            p.m_213846_(Component.m_237113_(color(SLConfig.messages.getChargedXP().replace("%amt%", String.valueOf(pc.xpCost)))));
        }

        // The durability fraction is clamped to 0 to 1 and applied to the snapshot before
        // restoration, so the damage lands on the returned items.
        double pct = SLConfig.healer.getDurabilityCostPercent();
        if (pct < 0.0) pct = 0.0;
        if (pct > 1.0) pct = 1.0;
        if (pct > 0.0) {
            applyDurabilityLossToSnapshot(gd, pct);
        }

        // Tombs must be broken here, while the ghost record still exists, because resurrectAt
        // removes it.
        if (SLConfig.destroyTombOnRes.get()) breakNearbyTombsAtDeath(p);

        p.m_213846_(Component.m_237113_(color(SLConfig.messages.getHealerUse())));
        clearTitlesAndActionbar(p);
        // Revives one block above the healer's stored position.
        resurrectAt(p, pc.dim, pc.x, pc.y + 1.0, pc.z);
        // Passing pct > 0 tells applyRpgPenalty that durability was already charged, which
        // prevents a second durability penalty.
        applyRpgPenalty(p, true, pct > 0.0);
        return true;
    }

    /**
     * Healer cost in levels: base plus step times the number of recent revives when scaling is on.
     * The sum is computed in long to avoid overflow and capped by max when max is positive. It is
     * 0 when funds are not required.
     */
    private int computeHealerXpCost(UUID playerId){
        if (playerId == null) return 0;
        if (!SLConfig.healer.isRequireFunds()) return 0;

        int base = Math.max(0, SLConfig.scalingCosts.xp.getBase());
        int step = Math.max(0, SLConfig.scalingCosts.xp.getStep());
        int max  = SLConfig.scalingCosts.xp.getMax();

        int recent = 0;
        if (SLConfig.scalingCosts.xp.isEnabled() && healers != null) {
            long window = Math.max(0L, SLConfig.scalingCosts.getWindowSeconds());
            try { recent = Math.max(0, healers.getRecentResCount(playerId, window)); } catch (Throwable ignored) { recent = 0; }
        }
        // Example: base 5, step 2 and 3 recent revives give 11. A max of 8 lowers this to 8, and a
        // max of 0 leaves it uncapped.
        long costL = (long) base + (long) step * (long) recent;
        int cost = (costL > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) costL;
        if (max > 0) cost = Math.min(cost, max);
        return Math.max(0, cost);
    }

    /**
     * Shows the offer as a title and a chat line with clickable yes and no parts that run the
     * accept and deny commands. The %pct% and %xp% placeholders are filled in, and the cost is
     * appended when no %xp% is present.
     */
    private void sendHealerConfirmPrompt(ServerPlayer p, int xpCost){
        if (p == null) return;
        // Example: a fraction of 0.25 becomes 25, so the default text with %pct%% reads "25%".
        int pctInt = (int) Math.round(Math.max(0.0, SLConfig.healer.getDurabilityCostPercent()) * 100.0);
        boolean showXp = SLConfig.healer.isRequireFunds() && xpCost > 0;

        String t = SLConfig.messages.getHealerConfirmTitle();
        if (t == null || t.trim().isEmpty()) t = "&eSpirit Healer";
        String sub = SLConfig.messages.getHealerConfirmSubtitle();
        if (sub == null || sub.trim().isEmpty()) sub = "&7Revive here for &6%pct%% &7durability loss";
        // The placeholder check is done before substitution, because the replaced text no longer
        // contains %xp%.
        boolean subHasXp = sub.contains("%xp%");
        sub = sub.replace("%pct%", String.valueOf(pctInt));
        if (subHasXp) sub = sub.replace("%xp%", String.valueOf(xpCost));
        else if (showXp) sub = sub + " &7(&b" + xpCost + " levels&7)";
        sendTitle(p, color(t), color(sub), 0, 40, 0);

        String line = SLConfig.messages.getHealerConfirm();
        if (line == null || line.trim().isEmpty()) {
            line = "&eRevive here for &6%pct%% &edurability loss?";
        }
        boolean lineHasXp = line.contains("%xp%");
        line = line.replace("%pct%", String.valueOf(pctInt));
        if (lineHasXp) line = line.replace("%xp%", String.valueOf(xpCost));
        else if (showXp) line = line + " &7(&b" + xpCost + " levels&7)";

        // The trailing spaces separate the prompt, yes and no parts once they are appended into
        // one component.
        MutableComponent base = Component.m_237113_(color(line + " "));

        MutableComponent yes = Component.m_237113_(color(SLConfig.messages.getHealerConfirmYes()) + " ");
        // The click runs the command as if the player typed it. The hover text explains each
        // choice.
        Style ys = Style.f_131099_.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/spirit healaccept"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(color("&aRevive now"))));
        yes.m_6270_(ys);

        MutableComponent no = Component.m_237113_(color(SLConfig.messages.getHealerConfirmNo()));
        Style ns = Style.f_131099_.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/spirit healdeny"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(color("&cCancel"))));
        no.m_6270_(ns);

        base.m_7220_(yes);
        base.m_7220_(no);
        p.m_213846_(base);
    }

    /**
     * Applies damageStack to every slot of the snapshot in place, so the changed stacks are what
     * restoreFromSnapshot returns later.
     */
    private void applyDurabilityLossToSnapshot(GhostData gd, double pct){
        if (gd==null) return;
        if (gd.main != null) for (int i=0;i<gd.main.length;i++) gd.main[i] = damageStack(gd.main[i], pct);
        if (gd.armor != null) for (int i=0;i<gd.armor.length;i++) gd.armor[i] = damageStack(gd.armor[i], pct);
        if (gd.offhand != null) for (int i=0;i<gd.offhand.length;i++) gd.offhand[i] = damageStack(gd.offhand[i], pct);
        if (gd.baubles != null) for (int i=0;i<gd.baubles.length;i++) gd.baubles[i] = damageStack(gd.baubles[i], pct);
    }

    /**
     * Adds a fraction of maximum durability as damage, rounded up and at least 1, but never beyond
     * one point short of breaking. Stacks without durability, or tagged Unbreakable, come back
     * unchanged.
     */
    private ItemStack damageStack(ItemStack in, double pct){
        if (in==null || in.m_41619_()) return ItemStack.f_41583_;
        if (!in.m_41763_()) return in;
        // Reads the Unbreakable flag directly from the stack's tag. Any error reading it is
        // treated as breakable.
        try { if (in.m_41782_() && in.m_41783_()!=null && in.m_41783_().m_128471_("Unbreakable")) return in; } catch (Throwable ignored) {}
        int max = in.m_41776_();
        if (max <= 0) return in;
        // Example: max 250 and pct 0.1 add 25. At current damage 240 the result is min(265, 249) =
        // 249. Tiny fractions still add 1, since ceil(250 × 0.001) = 1.
        int add = (int)Math.ceil(max * pct);
        if (add <= 0) add = 1;
        int cur = in.m_41773_();
        // Never break the item outright
        int nd = Math.min(cur + add, max - 1);
        // An item already at 249 of 250 cannot take more damage and is returned as it is.
        if (nd <= cur) return in;
        // A copy is changed rather than the input stack, and the caller stores the copy back into
        // the snapshot.
        ItemStack out = in.m_41777_();
        out.m_41721_(nd);
        return out;
    }

    /**
     * Revives a ghost at the configured cemetery after the cooldown and cost checks, and tells the
     * player why when a check fails.
     */
    public boolean tryResurrectAtCemetery(ServerPlayer p){
        if (p == null || p.m_9236_() == null || p.m_9236_().f_46443_) return false;
        ensureGhostLoaded(p);
        GhostData gd = ghosts.get(p.m_20148_());
        if (gd == null) { p.m_213846_(Component.m_237113_(color(SLConfig.messages.getNotGhost()))); return false; }
        MinecraftServer server = p.m_20194_();
        if (server == null) return false;
        SLData data = dataOrNull(server); if (data == null) return false;
        if (!data.hasCemetery()) { p.m_213846_(Component.m_237113_(color(SLConfig.messages.getNeedCemetery()))); return false; }

        long cd = Math.max(0, SLConfig.cooldownSeconds.get());
        long since = secondsSinceDeath(gd);
        if (since < cd) { p.m_213846_(Component.m_237113_(color(SLConfig.messages.getCooldown().replace("%secs%", String.valueOf(cd - since))))); return false; }

        // A missing cost type counts as xp. With type xp and a positive amount, levels are taken
        // from the snapshot in the same way as the healer charge.
        String type = SLConfig.cost.getType()==null? "xp" : SLConfig.cost.getType().trim().toLowerCase(Locale.ROOT);
        int amt = Math.max(0, SLConfig.cost.getAmount());
        if (amt > 0 && !"none".equals(type)) {
            if ("xp".equals(type)) {
                int have = Math.max(0, gd.level);
                if (have < amt) { p.m_213846_(Component.m_237113_(color(SLConfig.messages.getNoFunds()))); return false; }
                int newLevel = Math.max(0, have - amt);
                // Example: 10 levels with a cost of 3 leave level 7 with progress 0 and totalExp
                // 91.
                gd.level = newLevel; gd.exp = 0; gd.totalExp = totalExpToReachLevel(newLevel);
                p.m_213846_(Component.m_237113_(color(SLConfig.messages.getChargedXP().replace("%amt%", String.valueOf(amt)))));
            }
        }
        Vec3 c = data.getCemeteryVec();
        String dim = data.getCemeteryDim();
        clearTitlesAndActionbar(p);
        resurrectAt(p, dim, c.f_82479_, c.f_82480_, c.f_82481_);
        // Cemetery revives use the healer penalty settings, and no durability has been charged at
        // this point.
        applyRpgPenalty(p, true, false);
        return true;
    }

    /**
     * Shared end of every revive path. It moves the player, sets health and food, restores the
     * snapshot, starts protection, then drops the ghost record and cooldowns and records the
     * revive for scaling. The snapshot is read before the ghosts entry is removed.
     */
    public void resurrectAt(ServerPlayer p, String targetDim, double x, double y, double z){
        if (p==null || p.m_9236_()==null || p.m_9236_().f_46443_) return;
        ensureGhostLoaded(p);
        GhostData gd = ghosts.get(p.m_20148_());
        // A revive by any path discards a pending healer offer.
        healerConfirm.remove(p.m_20148_());

        // Ghost state is cleared before teleporting and restoring items.
        clearGhostStateButKeepRecord(p);
        teleportPlayer(p, targetDim, x, y, z);
        float maxHp = p.m_21233_();
        float pctVal = clamp01((float) SLConfig.revive.getHealthPercent());
        // Example: max health 20 at 50% gives 10. A 0% setting is raised to 1%, which gives 0.2,
        // and then to the 1.0 floor.
        float hp = Math.max(1.0f, maxHp * Math.max(0.01f, pctVal));
        p.m_21153_(hp);
        try { p.m_36324_().m_38705_(20); p.m_36324_().m_38717_(20.0f); } catch (Throwable ignored) {}
        // gd may be null if no record exists, in which case restoreFromSnapshot leaves the
        // inventory alone.
        restoreFromSnapshot(p, gd);

        int sec = Math.max(0, SLConfig.revive.getProtectionSeconds());
        Long until = null;
        // Example: 5 protection seconds set the end time to now plus 5000 ms. Nearby mobs
        // targeting the player drop that target right away, before the per-tick clearing takes
        // over.
        if (sec > 0) {
            until = System.currentTimeMillis() + sec * 1000L;
            reviveProtectedUntil.put(p.m_20148_(), until);
            persistProtection(p, until);
            try { clearAggroAround(p, 32.0); } catch (Throwable ignored) {}
        } else {
            reviveProtectedUntil.remove(p.m_20148_());
            persistProtection(p, null);
        }

        clearTitlesAndActionbar(p);
        playSoundTo(p, SoundEvents.f_12275_, 1.0f, 1.2f);
        sendTitle(p, color(SLConfig.messages.getRevivedTitle()), "", 10, 60, 10);

        // The player leaves the ghosts map before the switch to SURVIVAL, so onGameModeChange lets
        // the change through.
        ghosts.remove(p.m_20148_());
        try { p.m_143403_(GameType.SURVIVAL); } catch (Throwable ignored) {}
        ghostMusicCooldown.remove(p.m_20148_());
        rescuePromptCooldown.remove(p.m_20148_());
        healerTargetCooldown.remove(p.m_20148_());
        ghostAggroClearCooldown.remove(p.m_20148_());
        healerClickSoundLast.remove(p.m_20148_());
        removePersistedGhost(p);
        // Each revive is counted, and computeHealerXpCost and applyRpgPenalty read that count to
        // scale later costs.
        if (healers != null) healers.recordRes(p.m_20148_());

        clearClientMarkers(p);
    }

    /**
     * Runs at the highest priority, before other mods see the death, and takes the inventory,
     * experience and baubles into a new record, leaving the player empty. Creative and spectator
     * players, and players who are already ghosts, are skipped.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDeath(LivingDeathEvent e){
        if (e.getEntity() == null || e.getEntity().m_9236_()==null || e.getEntity().m_9236_().f_46443_) return;
        if (!(e.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        UUID id = p.m_20148_();

        // A player who is already a ghost keeps the original record, and this event is not added
        // to snapshottedThisDeath.
        if (ghosts.containsKey(id)) return;

        if (p.m_7500_() || p.m_5833_()) {
            return;
        }

        GhostData gd = new GhostData(p);
        // The snapshot must be taken before the inventory and baubles are cleared.
        snapshotInto(gd, p);
        gd.baubles = BaublesCompat.snapshotBaubles(p);
        p.m_150109_().m_6211_();
        BaublesCompat.clearBaubles(p);
        ghosts.put(id, gd);
        healerConfirm.remove(id);
        rescuePromptCooldown.remove(id);
        ghostMusicCooldown.remove(id);
        healerTargetCooldown.remove(id);
        ghostAggroClearCooldown.remove(id);
        persistGhost(p, gd);

        // Marks this death so onDeathFinal can tell a snapshot made in this event from an existing
        // ghost.
        snapshottedThisDeath.add(id);

        syncClientDeathPoint(p, gd);
        syncClientHealerTarget(p);
    }

    /**
     * Runs last, and also for cancelled events. If another handler cancelled the death after
     * onDeath took the items, the snapshot is handed back and the ghost record is discarded.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onDeathFinal(LivingDeathEvent e){
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (p.m_9236_().f_46443_) return;

        UUID id = p.m_20148_();
        // The marker is removed unconditionally, so it never lingers into a later death.
        boolean snapshottedNow = snapshottedThisDeath.remove(id);

        // Another handler cancelled the death: hand back what we took
        if (!e.isCanceled()) return;
        if (!snapshottedNow) return;

        GhostData gd = ghosts.remove(id);
        if (gd == null) return;
        // Experience is left out of the return, since it is not cleared from the player at death.
        giveSnapshotBack(p, gd, /*includeXp*/ false);
        removePersistedGhost(p);
        clearClientMarkers(p);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDrops(PlayerEvent.Clone e){}

    /**
     * A ghost drops no experience orbs, so the snapshot is the only copy of their experience.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onExpDrop(LivingExperienceDropEvent e){
        if (e.getEntity()==null || e.getEntity().m_9236_()==null || e.getEntity().m_9236_().f_46443_) return;
        if (!(e.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        ensureGhostLoaded(p); if (!ghosts.containsKey(p.m_20148_())) return;
        e.setDroppedExperience(0);
    }

    /**
     * After a death respawn, the new player entity's inventory is emptied again when a ghost
     * record exists, so nothing copied across by the clone comes back.
     */
    @SubscribeEvent
    public void onClone(PlayerEvent.Clone e){
        if (e.getEntity()==null || e.getEntity().m_9236_()==null || e.getEntity().m_9236_().f_46443_) return;
        if (!e.isWasDeath()) return;
        if (!(e.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();

        ensureGhostLoaded(p); if (!ghosts.containsKey(p.m_20148_())) return;
        p.m_150109_().m_6211_();
    }

    /**
     * A respawned ghost may be moved to the cemetery once, and then gets ghost state applied.
     */
    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent e){
        if (e.getEntity()==null || e.getEntity().m_9236_()==null || e.getEntity().m_9236_().f_46443_) return;
        if (!(e.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        ensureGhostLoaded(p);
        GhostData gd = ghosts.get(p.m_20148_());
        if (gd == null) return;
        maybeTeleportGhostToCemeteryOnce(p, gd);
        makeGhost(p);
    }

    /**
     * Restores protection and ghost state for returning players. Ghost state is applied again here
     * because the effects and abilities set by makeGhost are not kept once the record has left
     * memory at logout.
     */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent e){
        if (e.getEntity()==null || e.getEntity().m_9236_()==null || e.getEntity().m_9236_().f_46443_) return;
        if (!(e.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        // Protection is loaded even for non-ghosts, since it outlives the ghost record after a
        // revive.
        ensureProtectionLoaded(p);
        if (!ensureGhostLoaded(p)) return;
        GhostData gd = ghosts.get(p.m_20148_());
        if (gd == null) return;
        maybeTeleportGhostToCemeteryOnce(p, gd);
        makeGhost(p);
    }

    /**
     * While the UUID is in the ghosts map, any change to a mode other than ADVENTURE is cancelled,
     * and the ghost title text is sent as a chat message.
     */
    @SubscribeEvent
    public void onGameModeChange(PlayerEvent.PlayerChangeGameModeEvent e){
        if (!(e.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer sp = (ServerPlayer) e.getEntity();
        if (!ghosts.containsKey(sp.m_20148_())) return;
        if (e.getNewGameMode() != GameType.ADVENTURE) {
            e.setCanceled(true);
            sp.m_213846_(Component.m_237113_(color(SLConfig.messages.getGhostTitle())));
        }
    }

    /**
     * Saves protection and the ghost record, then removes the ghost and all counters from memory.
     * The record reloads through ensureGhostLoaded when the player next appears.
     */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent e){
        if (e==null || e.getEntity()==null || e.getEntity().m_9236_()==null || e.getEntity().m_9236_().f_46443_) return;
        if (!(e.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        UUID id = p.m_20148_();

        Long until = reviveProtectedUntil.get(id);
        // Protection stays only in SLData after logout, and onLogin loads it back if it has not
        // expired.
        if (until != null && until > 0L) {
            persistProtection(p, until);
        }

        GhostData gd = ghosts.get(id);
        if (gd != null) {
            // The record is saved before it leaves memory so flags set in memory, such as
            // reminderSent, are not lost.
            persistGhost(p, gd);
            ghosts.remove(id);
        }

        ghostMusicCooldown.remove(id);
        rescuePromptCooldown.remove(id);
        healerTargetCooldown.remove(id);
        ghostAggroClearCooldown.remove(id);
        healerConfirm.remove(id);
        healerClickSoundLast.remove(id);
    }

    /**
     * Per-player server tick at the end phase. It expires offers, advances protection, keeps
     * protected players free of mob targeting, and for ghosts keeps their state and runs the
     * prompt, healer sync, music and reminder timers.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent e){
        if (e.player==null || e.player.m_9236_()==null || e.player.m_9236_().f_46443_ || !(e.player instanceof ServerPlayer)) return;
        if (e.phase != TickEvent.Phase.END) return;
        ServerPlayer p = (ServerPlayer) e.player;

        UUID id = p.m_20148_();
        // Every 100 ticks of f_19797_, an offer older than 30 s is dropped. This runs separately
        // from the configured timeout that answerHealerRevive checks.
        if ((p.f_19797_ % 100) == 0) {
            PendingHealerConfirm pc = healerConfirm.get(id);
            if (pc != null && System.currentTimeMillis() - pc.createdMillis > 30_000L) {
                healerConfirm.remove(id);
            }
        }
        tickProtection(p);

        // A revived player who is still protected has nearby mob targeting cleared once per 20
        // ticks of f_19797_, and the ghost logic below is skipped.
        if (!isGhost(p) && isReviveProtected(id)) {
            if ((p.f_19797_ % 20) == 0) {
                try { clearAggroAround(p, 32.0); } catch (Throwable ignored) {}
            }
            return;
        }

        if (!isGhost(p)) return;

        keepGhostState(p);

        GhostData gd = ghosts.get(id);

        // Example: the counter starts at 0 and fires, is set to 20, counts down to 0 and fires
        // again, so aggro is cleared every 21 ticks.
        int acd = ghostAggroClearCooldown.getOrDefault(id, 0);
        if (acd <= 0) {
            try { clearAggroAround(p, 32.0); } catch (Throwable ignored) {}
            ghostAggroClearCooldown.put(id, 20);
        } else {
            ghostAggroClearCooldown.put(id, acd - 1);
        }

        String pDim = p.m_9236_().m_46472_().m_135782_().toString();
        // The rescue prompt is shown only in the death dimension and within the same horizontal
        // radius that tryRescueAtClick accepts.
        if (gd != null && SLConfig.rescue.isEnabled() && pDim.equals(gd.deathDim)) {
            double r = Math.max(0.1, SLConfig.rescue.getClickDistance());
            double dx = p.m_20185_()-gd.deathX; double dz=p.m_20189_()-gd.deathZ;
            double d2 = dx*dx + dz*dz;
            if (d2 <= (r*r)) {
                int cd = rescuePromptCooldown.getOrDefault(id, 0);
                if (cd <= 0) {
                    String title = SLConfig.messages.getRescuePromptTitle();
                    if (title == null || title.trim().isEmpty()) title = "&eYou can revive here";
                    String sub = SLConfig.messages.getRescuePromptSubtitle();
                    if (sub == null || sub.trim().isEmpty()) sub = "&7(click anywhere)";
                    sendTitle(p, color(title), color(sub), 0, 10, 0);
                    // The title stays 10 ticks and is resent every 11 ticks, so it appears steady
                    // while the player stays in range.
                    rescuePromptCooldown.put(id, 10);
                } else {
                    rescuePromptCooldown.put(id, cd - 1);
                }
            } else {
                // Leaving the radius resets the countdown, so the prompt appears again as soon as
                // the player comes back.
                rescuePromptCooldown.remove(id);
            }
        }

        int hcd = healerTargetCooldown.getOrDefault(id, 0);
        if (hcd <= 0) {
            syncClientHealerTarget(p);
            // The healer target is resent at least every 10 ticks apart, even if the configured
            // period is lower.
            healerTargetCooldown.put(id, Math.max(10, SLConfig.client.breadcrumb.getSyncEveryTicks()));
        } else {
            healerTargetCooldown.put(id, hcd - 1);
        }

        int cd = ghostMusicCooldown.getOrDefault(id, 0);
        if (cd <= 0) {
            if (SLConfig.music.isEnabled()) {
                playSoundToKey(p, SLConfig.music.getGhostLoopKey(), (float)SLConfig.music.getVolume(), 1.0f);
            }
            // The music timer resets even when music is off, with a floor of 20 ticks between loop
            // plays.
            ghostMusicCooldown.put(id, Math.max(20, SLConfig.music.getGhostLoopEveryTicks()));
        } else {
            ghostMusicCooldown.put(id, cd - 1);
        }

        // The reminder fires once, when the configured number of seconds has passed since death. A
        // setting of 0 disables it.
        if (gd != null && !gd.reminderSent) {
            int rem = Math.max(0, SLConfig.reminderSeconds.get());
            if (rem > 0 && secondsSinceDeath(gd) >= rem) {
                gd.reminderSent = true;
                p.m_213846_(Component.m_237113_(color(SLConfig.messages.getReminder())));
                persistGhost(p, gd);
            }
        }
    }

    /**
     * Cancels every incoming attack on ghosts and protected players before other handlers act.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttackIncoming(LivingAttackEvent e){
        if (e.getEntity()==null || e.getEntity().m_9236_()==null || e.getEntity().m_9236_().f_46443_) return;
        if (!(e.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        if ((isGhost(p) || isReviveProtected(p)) && e.isCancelable()) e.setCanceled(true);
    }

    /**
     * Also cancels the hurt stage and zeroes the amount, which covers damage that gets past the
     * attack event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onHurt(LivingHurtEvent e){
        if (e.getEntity()==null || e.getEntity().m_9236_()==null || e.getEntity().m_9236_().f_46443_) return;
        if (!(e.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        if (isGhost(p) || isReviveProtected(p)) { e.setCanceled(true); e.setAmount(0.0f); }
    }

    /**
     * Ghosts and protected players cannot pick up items.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPickup(EntityItemPickupEvent e){
        if (e.getEntity()==null || e.getEntity().m_9236_()==null || e.getEntity().m_9236_().f_46443_) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        if (isGhost(p) || isReviveProtected(p)) e.setCanceled(true);
    }

    /**
     * Stops mobs from choosing a ghost or protected player as a target, and clears that target on
     * the mob directly.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onChangeTarget(LivingChangeTargetEvent e){
        if (e == null) return;
        LivingEntity target = e.getNewTarget();
        if (!(target instanceof ServerPlayer p)) return;
        if (!isReviveProtected(p) && !isGhost(p)) return;

        try { if (e.isCancelable()) e.setCanceled(true); } catch (Throwable ignored) {}
        try {
            // Clearing the mob's target covers the case where cancelling the event alone would
            // leave it set.
            if (e.getEntity() instanceof Mob mob) {
                mob.m_6710_(null);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Clears the target of every mob within an axis-aligned cube of the given half-size that is
     * currently targeting this player. Mobs targeting someone else are left alone.
     */
    private void clearAggroAround(ServerPlayer p, double radius){
        if (p == null || p.m_9236_() == null || p.m_9236_().f_46443_) return;
        if (!(p.m_9236_() instanceof ServerLevel w)) return;
        double r = Math.max(1.0, radius);
        // The radius is at least 1. Example: a radius of 32 spans 64 blocks on each axis around
        // the player.
        AABB box = new AABB(p.m_20185_()-r, p.m_20186_()-r, p.m_20189_()-r, p.m_20185_()+r, p.m_20186_()+r, p.m_20189_()+r);
        for (Mob mob : w.m_45976_(Mob.class, box)) {
            if (mob == null || mob.m_213877_()) continue;
            if (mob.m_5448_() == p) mob.m_6710_(null);
        }
    }

    /**
     * Copies each slot into a fresh stack, storing empty slots as the shared empty stack. The
     * experience is stored as level, progress and a total derived from the level alone.
     */
    private void snapshotInto(GhostData gd, ServerPlayer p){
        gd.main = new ItemStack[36]; for (int i=0;i<36;i++){ ItemStack s = p.m_150109_().f_35974_.get(i); gd.main[i] = s.m_41619_()? ItemStack.f_41583_ : s.m_41777_(); }
        gd.armor = new ItemStack[4];  for (int i=0;i<4;i++){  ItemStack s = p.m_150109_().f_35975_.get(i); gd.armor[i] = s.m_41619_()? ItemStack.f_41583_ : s.m_41777_(); }
        gd.offhand = new ItemStack[1]; ItemStack oh = p.m_150109_().f_35976_.get(0); gd.offhand[0] = oh.m_41619_()? ItemStack.f_41583_ : oh.m_41777_();
        // The level is clamped to 0 or more and progress to 0 to 1.
        gd.level = Math.max(0, p.f_36078_); gd.exp = clamp01(p.f_36080_); gd.totalExp = totalExpToReachLevel(p.f_36078_);
    }
    /**
     * Replaces the inventory with the snapshot, slot for slot, then restores baubles and
     * experience. Every stack is copied, so the snapshot array is never placed into the inventory
     * itself.
     */
    private void restoreFromSnapshot(ServerPlayer p, GhostData gd){
        if (gd == null) return;
        // wipeInventory also sets experience to 0, which setXp then overwrites at the end.
        wipeInventory(p);
        if (gd.main != null) for (int i=0;i<Math.min(36, gd.main.length);i++){ ItemStack s = gd.main[i]; p.m_150109_().f_35974_.set(i, (s==null||s.m_41619_())? ItemStack.f_41583_ : s.m_41777_()); }
        if (gd.armor != null) for (int i=0;i<Math.min(4, gd.armor.length);i++){ ItemStack s = gd.armor[i];  p.m_150109_().f_35975_.set(i, (s==null||s.m_41619_())? ItemStack.f_41583_ : s.m_41777_()); }
        if (gd.offhand!=null && gd.offhand.length>0){ ItemStack s = gd.offhand[0]; p.m_150109_().f_35976_.set(0, (s==null||s.m_41619_())? ItemStack.f_41583_ : s.m_41777_()); }
        BaublesCompat.restoreBaubles(p, gd.baubles);
        p.m_150109_().m_6596_();
        // The experience comes from the snapshot, including any levels charged by a healer or
        // cemetery revive.
        setXp(p, gd.level, gd.exp);
    }
    /**
     * Sets level, progress and the matching total points, then pushes them to the client so the
     * bar updates at once.
     */
    private void setXp(ServerPlayer p,int level,float progress){
        p.f_36078_=Math.max(0,level);
        p.f_36080_=clamp01(progress);
        // The total is the points for the whole levels plus the floor of progress times the value
        // m_36323_ gives. The sum is computed in long and capped at Integer.MAX_VALUE.
        long total=(long)totalExpToReachLevel(p.f_36078_)+(long)Math.floor(p.f_36080_ * p.m_36323_());
        p.f_36079_=(int)Math.min(Integer.MAX_VALUE, total);
        if (p.f_8906_!=null){ p.f_8906_.m_9829_(new ClientboundSetExperiencePacket(p.f_36080_, p.f_36079_, p.f_36078_)); }
    }

    /**
     * Returns snapshot items into the current inventory without replacing anything. Armor and
     * offhand fill only empty slots, and everything else goes through giveOrDrop. Experience is
     * added as points only when includeXp is set.
     */
    private void giveSnapshotBack(ServerPlayer p, GhostData gd, boolean includeXp){
        if (p == null || gd == null) return;
        if (gd.armor != null) for (int i=0;i<Math.min(4, gd.armor.length); i++){
            ItemStack s = gd.armor[i]; if (s==null || s.m_41619_()) continue;
            // An occupied armor slot keeps its current item, and the snapshot piece goes to the
            // inventory or is dropped.
            if (p.m_150109_().f_35975_.get(i).m_41619_()) p.m_150109_().f_35975_.set(i, s.m_41777_());
            else giveOrDrop(p, s.m_41777_());
        }
        if (gd.offhand != null && gd.offhand.length>0 && gd.offhand[0]!=null && !gd.offhand[0].m_41619_()){
            if (p.m_150109_().f_35976_.get(0).m_41619_()) p.m_150109_().f_35976_.set(0, gd.offhand[0].m_41777_());
            else giveOrDrop(p, gd.offhand[0].m_41777_());
        }
        // Main and bauble stacks are not returned to their original slot indexes, only added to
        // the inventory wherever they fit.
        if (gd.main != null) for (ItemStack s : gd.main) if (s!=null && !s.m_41619_()) giveOrDrop(p, s.m_41777_());
        if (gd.baubles != null) for (ItemStack s : gd.baubles) if (s!=null && !s.m_41619_()) giveOrDrop(p, s.m_41777_());
        p.m_150109_().m_6596_();
        if (includeXp) {

            // Example: level 10 with progress 0.5 gives 160 + floor(0.5 × 27) = 173 points.
            long points = (long) totalExpToReachLevel(Math.max(0, gd.level))
                    + (long) Math.floor(clamp01(gd.exp) * xpNeededForNextLevel(Math.max(0, gd.level)));
            if (points > 0) p.m_6756_((int)Math.min(Integer.MAX_VALUE, points));
        }
    }

    /**
     * Points needed to go from this level to the next. Example: level 10 needs 27, level 20 needs
     * 37 + 25 = 62, and level 35 needs 112 + 45 = 157.
     */
    private static int xpNeededForNextLevel(int level) {
        if (level >= 30) return 112 + (level - 30) * 9;
        if (level >= 15) return 37 + (level - 15) * 5;
        return 7 + level * 2;
    }

    /**
     * Tries to add the stack to the inventory, and drops whatever is left in the world if it does
     * not fit completely.
     */
    private static void giveOrDrop(ServerPlayer p, ItemStack s){
        if (!p.m_150109_().m_36054_(s)) if (!s.m_41619_()) p.m_36176_(s, false);
    }
    /**
     * Sets every main, armor and offhand slot to empty and experience to zero. Baubles are not
     * touched here.
     */
    private void wipeInventory(ServerPlayer p){
        for (int i=0;i<p.m_150109_().f_35974_.size();i++) p.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
        for (int i=0;i<p.m_150109_().f_35975_.size();i++) p.m_150109_().f_35975_.set(i, ItemStack.f_41583_);
        for (int i=0;i<p.m_150109_().f_35976_.size();i++) p.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
        p.m_150109_().m_6596_();
        setXp(p,0,0f);
    }

    /**
     * Applies the ghost condition: empty inventory, ADVENTURE mode, both ability flags on, and
     * status effects, three lasting 72000 ticks and one lasting 40. It then resends the client
     * markers and saves the record.
     */
    private void makeGhost(ServerPlayer p){
        if (p==null) return;
        // The container clear runs before wipeInventory, which also zeroes experience and marks
        // the inventory changed.
        p.m_150109_().m_6211_();
        wipeInventory(p);
        try { p.m_143403_(GameType.ADVENTURE); } catch (Throwable ignored) {}
        // These are the same two ability flags that keepGhostState re-asserts every tick and
        // clearGhostStateButKeepRecord turns off. The change is resent through m_6885_.
        p.m_150110_().f_35936_=true; p.m_150110_().f_35935_=true; p.m_6885_();
        // The effects have a fixed length, so they are applied again on every respawn and login by
        // this method rather than being kept up each tick.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19619_,72000,0,true,false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19611_,72000,0,true,false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19610_,40,0,true,false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19609_,72000,0,true,false));
        sendTitle(p, color(SLConfig.messages.getGhostTitle()), color(SLConfig.messages.getGhostSubtitle()), 10, 80, 20);

        // When there is no record, only the body state changes, and nothing is synced or saved.
        GhostData gd = ghosts.get(p.m_20148_());
        if (gd != null) {
            syncClientDeathPoint(p, gd);
            syncClientHealerTarget(p);
            persistGhost(p, gd);
        }
    }

    /**
     * Runs every ghost tick. It zeroes f_19789_ and turns back on either ability flag if something
     * switched it off, resending abilities only when a flag changed.
     */
    private void keepGhostState(ServerPlayer p){
        p.f_19789_ = 0f;
        if (!p.m_150110_().f_35936_){ p.m_150110_().f_35936_=true; p.m_6885_(); }
        if (!p.m_150110_().f_35935_){ p.m_150110_().f_35935_=true; p.m_6885_(); }
    }

    /**
     * Undoes the effects and ability flags from makeGhost. The ghosts entry and the stored record
     * are left in place so the caller can still read the snapshot.
     */
    private void clearGhostStateButKeepRecord(ServerPlayer p){
        p.m_21219_();
        p.m_150110_().f_35935_=false;
        p.m_150110_().f_35936_=false;
        p.m_6885_();
        ghostMusicCooldown.remove(p.m_20148_());
    }

    /**
     * Breaks tombs around the ghost's recorded death point, using the level the player is in now.
     */
    public void breakNearbyTombsAtDeath(ServerPlayer p){
        if (p == null) return;
        GhostData gd = ghosts.get(p.m_20148_());
        if (gd == null) return;
        if (!(p.m_9236_() instanceof ServerLevel w)) return;
        breakNearbyTombs(w, gd.deathPos(), Math.max(0, SLConfig.rescue.getTombBreakRadius()));
    }

    /**
     * Breaks every block within a cube of the given radius around the centre whose registry name
     * contains any configured token. Nothing happens when tomb breaking is off, the radius is 0 or
     * less, or no tokens are set.
     */
    public void breakNearbyTombs(ServerLevel w, BlockPos center, int radius){
        if (w == null || center == null) return;
        if (!SLConfig.rescue.isBreakTombs()) return;
        if (radius <= 0) return;
        // The tokens are substrings, not exact ids. A token of "grave" matches any block id
        // containing that text.
        List<String> tokens = SLConfig.rescue.getTombBlocks();
        if (tokens == null || tokens.isEmpty()) return;

        int cx = center.m_123341_(), cy = center.m_123342_(), cz = center.m_123343_();
        // The cube holds (2r+1)³ positions. Example: radius 2 checks 125 blocks, and only loaded
        // positions are read.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = new BlockPos(cx + dx, cy + dy, cz + dz);
                    if (!w.m_46749_(pos)) continue;
                    BlockState st = w.m_8055_(pos);
                    if (st == null || st.m_60795_()) continue;
                    ResourceLocation regName = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
                    String reg = regName != null ? regName.toString().toLowerCase(Locale.ROOT) : "";
                    if (reg.isEmpty()) continue;
                    // The match is made against the lower-cased registry name, so tokens are
                    // matched without regard to case.
                    if (matchesAnyToken(reg, tokens)) {
                        try { w.m_46961_(pos, true); } catch (Throwable ignored) {}
                    }
                }
            }
        }
    }

    /**
     * A case-insensitive substring test against each trimmed token, skipping null and blank
     * entries so they never match everything.
     */
    private boolean matchesAnyToken(String lowerRegistryName, List<String> tokens){
        for (String t : tokens) {
            if (t == null) continue;
            String s = t.trim().toLowerCase(Locale.ROOT);
            if (s.isEmpty()) continue;
            if (lowerRegistryName.contains(s)) return true;
        }
        return false;
    }

    /**
     * True only for the plain water block, not for other fluids or waterlogged blocks.
     */
    private boolean isWater(ServerLevel w, BlockPos pos) {
        if (w == null || pos == null) return false;
        return w.m_8055_(pos).m_60713_(Blocks.f_49990_);
    }

    /**
     * A block counts as passable when it is air, holds any fluid, or fails the m_280296_ test.
     * This is the opposite of the ground test in safeSnapToGround, so the feet and head checks
     * agree with the ground scan.
     */
    private boolean isPassable(ServerLevel w, BlockPos pos) {
        if (w == null || pos == null) return false;
        BlockState st = w.m_8055_(pos);
        if (st == null) return true;
        if (st.m_60795_()) return true;
        FluidState fluid = st.m_60819_();
        if (!fluid.m_76178_()) return true;
        return !st.m_280296_();
    }

    /**
     * Lowers a revive point onto ground with two blocks of room. The original fractional x and z
     * are kept, only y changes, and y becomes a whole block height.
     */
    private Vec3 safeSnapToGround(ServerLevel w, Vec3 base){
        if (w == null || base == null) return base;
        double sx = base.f_82479_, sy = base.f_82480_, sz = base.f_82481_;

        int x = Mth.m_14107_(sx);
        int y = Mth.m_14107_(sy);
        int z = Mth.m_14107_(sz);

        BlockPos here = new BlockPos(x, y, z);
        BlockPos below = here.m_7495_();

        // Leave positions in water untouched
        if (isWater(w, here) || isWater(w, below)) {
            // The exact point is returned unchanged when the block here or the one below is water.
            return new Vec3(sx, sy, sz);
        }

        // Integer.MIN_VALUE marks that no solid ground was found yet.
        int targetY = Integer.MIN_VALUE;

        // Scan down for the first solid, fluid-free block
        int minY = w.m_141937_();
        // The scan stops above the world's minimum height. The first fluid-free block that passes
        // m_280296_ sets the target one block above it.
        for (int yy = y; yy > minY; yy--) {
            BlockPos pos = new BlockPos(x, yy, z);
            if (!w.m_46749_(pos)) continue;
            BlockState st = w.m_8055_(pos);
            if (st == null) continue;
            if (st.m_60795_()) continue;
            FluidState fluid = st.m_60819_();
            if (fluid.m_76178_() && st.m_280296_()) {
                targetY = yy + 1;
                break;
            }
        }

        // When no ground was found, the top of the MOTION_BLOCKING heightmap plus one is used
        // instead.
        if (targetY < minY + 1) {
            int sky = w.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
            targetY = sky + 1;
        }

        // Find room for feet and head within a few blocks above
        for (int up = 0; up <= 8; up++) {
            // Checks up to nine heights above the target and returns the first where both the feet
            // and head blocks are loaded and passable.
            int yy = targetY + up;
            BlockPos feet = new BlockPos(x, yy, z);
            BlockPos head = feet.m_7494_();
            if (!w.m_46749_(feet) || !w.m_46749_(head)) continue;

            if (isPassable(w, feet) && isPassable(w, head)) {
                return new Vec3(sx, yy, sz);
            }
        }

        // With no room found, the ground target is returned anyway.
        return new Vec3(sx, targetY, sz);
    }

    /**
     * Moves the player to coordinates in the named dimension. An unknown dimension falls back to
     * the player's current level. A cross-dimension move keeps the current yaw and pitch.
     */
    private void teleportPlayer(ServerPlayer p,String dimStr,double x,double y,double z){
        var server=p.m_20194_(); if(server==null) return;
        var dimKey= ResourceKey.m_135785_(Registries.f_256858_,new ResourceLocation(dimStr));
        ServerLevel target=server.m_129880_(dimKey); if(target==null) target=(ServerLevel)p.m_9236_(); if(target==null) return;
        // Within the same level, only the position is set, so no level change happens.
        if(!p.m_9236_().m_46472_().equals(target.m_46472_())) p.m_8999_(target, x, y, z, p.m_146908_(), p.m_146909_()); else p.m_6021_(x,y,z);
    }

    /**
     * Plays the configured healer click sound to this player alone, and only when music is
     * enabled.
     */
    public void playHealerClickSound(ServerPlayer p){
        if (!SLConfig.music.isEnabled()) return;
        playSoundToKey(p, SLConfig.music.getHealerClickKey(), 1.0f, 1.0f);
    }

    /**
     * Sends the sound packet straight to this player at their position, so no one else hears it.
     * The seed comes from the level's random source.
     */
    public void playSoundTo(ServerPlayer p, SoundEvent se, float vol, float pit){
        if (p==null || p.f_8906_==null || se==null) return;
        p.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(se),
                SoundSource.PLAYERS, p.m_20185_(), p.m_20186_(), p.m_20189_(), vol, pit, p.m_9236_().f_46441_.m_188505_()));
    }

    /**
     * Plays a sound by its configured id. Blank keys are ignored.
     */
    public void playSoundToKey(ServerPlayer p, String key, float vol, float pit){
        if (p==null || p.f_8906_==null) return;
        if (key == null || key.trim().isEmpty()) return;
        ResourceLocation rl = new ResourceLocation(key.trim());
        SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(rl);
        // An id not in the Forge registry still gets a sound event built from the location, so the
        // client can play a sound it knows about.
        if (se == null) se = SoundEvent.m_262824_(rl);
        p.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(se),
                SoundSource.PLAYERS, p.m_20185_(), p.m_20186_(), p.m_20189_(), vol, pit, p.m_9236_().f_46441_.m_188505_()));
    }

    /**
     * Sends the timing packet first so it applies to the title and subtitle that follow. Empty
     * texts are not sent, so an empty subtitle leaves the client's current one in place.
     */
    public void sendTitle(ServerPlayer p,String title,String subtitle,int fadeIn,int stay,int fadeOut){
        if (p==null || p.f_8906_==null) return;
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeIn,stay,fadeOut));
        if(title!=null && !title.isEmpty()) p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_(title)));
        if(subtitle!=null && !subtitle.isEmpty()) p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_(subtitle)));
    }

    /**
     * A null message is sent as empty text, which clears the action bar.
     */
    private void sendActionBar(ServerPlayer p, String msg){
        if (p==null || p.f_8906_==null) return;
        if (msg == null) msg = "";
        p.f_8906_.m_9829_(new ClientboundSetActionBarTextPacket(Component.m_237113_(msg)));
    }

    /**
     * Clears both titles and the action bar before revive messages, so a leftover ghost prompt
     * does not overlap them.
     */
    private void clearTitlesAndActionbar(ServerPlayer p){
        if (p==null || p.f_8906_==null) return;
        try { p.f_8906_.m_9829_(new ClientboundClearTitlesPacket(true)); } catch (Throwable ignored) {}
        try { sendActionBar(p, ""); } catch (Throwable ignored) {}
    }

    /**
     * Turns '&' color codes into the section sign used for chat formatting. Null becomes an empty
     * string.
     */
    public static String color(String s){ if(s==null) return ""; return s.replace('&','§'); }

    /**
     * Optional extra penalty through LucRpgCompat, scaled by recent revive count. Healer and
     * cemetery revives use the healer settings, and click rescues use the corpse settings.
     */
    private void applyRpgPenalty(ServerPlayer p, boolean isHealerOrCemetery, boolean durabilityAlreadyCharged) {
        if (!SLConfig.rpgPenalty.isEnabled()) return;
        if (!LucRpgCompat.isAvailable()) return;

        int recentDeaths = 0;
        if (healers != null) {

            // The window is at least 1 s, while computeHealerXpCost allows 0.
            long window = Math.max(1, SLConfig.scalingCosts.getWindowSeconds());
            recentDeaths = healers.getRecentResCount(p.m_20148_(), window);
        }

        double xpPct, durPct;
        if (isHealerOrCemetery) {
            xpPct = LucRpgCompat.scaledPenalty(
                SLConfig.rpgPenalty.healer.getBasePct(),
                SLConfig.rpgPenalty.healer.getStepPct(),
                SLConfig.rpgPenalty.healer.getMaxPct(),
                recentDeaths
            );
            durPct = SLConfig.rpgPenalty.healer.getDurabilityPct();
        } else {
            xpPct = LucRpgCompat.scaledPenalty(
                SLConfig.rpgPenalty.corpse.getBasePct(),
                SLConfig.rpgPenalty.corpse.getStepPct(),
                SLConfig.rpgPenalty.corpse.getMaxPct(),
                recentDeaths
            );
            durPct = SLConfig.rpgPenalty.corpse.getDurabilityPct();
        }
        // Zeroing the durability penalty keeps a healer revive with durability cost from being
        // charged twice.
        if (durabilityAlreadyCharged) durPct = 0.0;
        LucRpgCompat.applyRevivePenalty(p, xpPct, durPct);
    }

    /**
     * Clamps to 0 to 1 and maps NaN to 0, so bad stored progress never reaches the client.
     */
    private static float clamp01(float f){ return Float.isNaN(f)?0f:(f<0f?0f:(f>1f?1f:f)); }

    /**
     * Total points to reach a level from 0, in three pieces. Example: level 10 gives 100 + 60 =
     * 160, level 20 gives 1000 − 810 + 360 = 550, and level 40 gives 7200 − 6500 + 2220 = 2920.
     */
    public static int totalExpToReachLevel(int level){
        if (level <= 0) return 0;
        if (level <= 15) return level * level + 6 * level;
        if (level <= 30) return (int) Math.floor(2.5 * level * level - 40.5 * level + 360.0);
        return (int) Math.floor(4.5 * level * level - 162.5 * level + 2220.0);
    }
}
