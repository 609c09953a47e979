// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * A player on the server. Besides the game's members it has one method for each action a player
 * takes, each posting what the game posts for it, in the game's order.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    private final String name;
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private boolean dead;

    public ServerPlayer(ServerLevel level, String name, java.util.UUID id) {
        super(level);
        this.name = name;
        m_20084_(id);
    }

    public String name() { return name; }
    public GameType gameMode() { return gameMode; }
    public int permissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public boolean isDead() { return dead; }

    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }
    @Override public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }
    @Override public void m_213846_(Component message) { f_8906_.m_9829_(new ClientboundSystemChatPacket(message, false)); }

    public net.minecraft.commands.CommandSourceStack m_20203_() {
        return new net.minecraft.commands.CommandSourceStack(this, permissionLevel, m_20194_(), null);
    }

    /** As Forge does in setGameMode: PlayerChangeGameModeEvent first, and no change when cancelled. */
    public boolean m_143403_(GameType mode) {
        if (mode == gameMode) return false;
        if (MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(this, gameMode, mode))) return false;
        gameMode = mode;
        m_150110_().f_35936_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        m_150110_().f_35937_ = mode == GameType.CREATIVE;
        m_150110_().f_35934_ = m_150110_().f_35937_;
        if (!m_150110_().f_35936_) m_150110_().f_35935_ = false;
        m_6885_();
        return true;
    }

    /** Moves to another level, keeping the player one object. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (m_9236_() != target) {
            m_9236_().removeEntity(this);
            target.m_7967_(this);
        }
        m_6021_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    // ------------------------------------------------------------------ actions

    /** LivingDeathEvent; unless cancelled, LivingExperienceDropEvent and the held items dropped. */
    @Override
    public void die() {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) return;
        dead = true;
        LivingExperienceDropEvent xp = new LivingExperienceDropEvent(this, null, Math.min(f_36078_ * 7, 100));
        MinecraftForge.EVENT_BUS.post(xp);
        for (int i = 0; i < m_150109_().m_6643_(); i++) {
            ItemStack s = m_150109_().m_8020_(i);
            if (!s.m_41619_()) m_36176_(s, true);
        }
        m_150109_().m_6211_();
        f_36078_ = 0; f_36080_ = 0f; f_36079_ = 0;
    }

    /** Back at the world spawn: PlayerEvent.Clone with wasDeath, then PlayerRespawnEvent. */
    public void respawn() {
        if (!dead) return;
        dead = false;
        m_21219_();
        m_21153_(m_21233_());
        m_36324_().m_38705_(20);
        f_19789_ = 0f;
        ServerLevel overworld = m_20194_().m_129783_();
        m_8999_(overworld, 0.5, 64, 0.5, 0f, 0f);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, this, true));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this, false));
    }

    /** Right-click on a block: RightClickBlock for the main hand, then the offhand unless cancelled. */
    public InteractionResult useOn(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5), pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            PlayerInteractEvent.RightClickBlock e = new PlayerInteractEvent.RightClickBlock(this, hand, pos, hit);
            if (MinecraftForge.EVENT_BUS.post(e)) return e.getCancellationResult();
        }
        return InteractionResult.PASS;
    }

    /** Right-click with the item in the main hand: RightClickItem, then the item is used up. */
    public InteractionResult use() {
        PlayerInteractEvent.RightClickItem e = new PlayerInteractEvent.RightClickItem(this, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(e)) return e.getCancellationResult();
        ItemStack s = m_21120_(InteractionHand.MAIN_HAND);
        if (s.m_41720_().m_41472_()) m_36324_().m_38705_(Math.min(20, m_36324_().m_38702_() + 5));
        else if (s.m_41720_() == Items.f_42455_) m_21219_();
        else if (!(s.m_41720_() instanceof net.minecraft.world.item.PotionItem)) return InteractionResult.PASS;
        s.m_41764_(s.m_41613_() - 1);
        return InteractionResult.CONSUME;
    }

    /** Left-click on a block (starting to dig). */
    public InteractionResult hit(BlockPos pos) {
        PlayerInteractEvent.LeftClickBlock e = new PlayerInteractEvent.LeftClickBlock(this, pos);
        return MinecraftForge.EVENT_BUS.post(e) ? e.getCancellationResult() : InteractionResult.PASS;
    }

    /** Breaking a block: BreakEvent, then the block is gone unless cancelled. */
    public boolean breakBlock(BlockPos pos) {
        BlockState st = m_9236_().m_8055_(pos);
        if (st.m_60795_() || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(m_9236_(), pos, st, this))) return false;
        return m_9236_().m_46961_(pos, false);
    }

    /** Placing a block: EntityPlaceEvent, then the block stands unless cancelled. */
    public boolean place(BlockPos pos, String blockId) {
        BlockState st = Blocks.byId(blockId).m_49966_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(m_9236_(), pos, st, this))) return false;
        m_9236_().m_46597_(pos, st, 3);
        return true;
    }

    /** Right-click on an entity: EntityInteract once per hand, main hand first, until cancelled. */
    public InteractionResult interact(Entity target) {
        for (InteractionHand hand : InteractionHand.values()) {
            PlayerInteractEvent.EntityInteract e = new PlayerInteractEvent.EntityInteract(this, hand, target);
            if (MinecraftForge.EVENT_BUS.post(e)) return e.getCancellationResult();
        }
        return InteractionResult.PASS;
    }

    /** An attack: AttackEntityEvent, then the target takes 4 damage unless cancelled. */
    public boolean attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return false;
        return target instanceof LivingEntity le && le.hurt(4.0f);
    }

    /** Picks up the nearest item within 2 blocks: EntityItemPickupEvent, then it goes in unless cancelled. */
    public ItemStack pickUp() {
        ItemEntity nearest = null;
        for (ItemEntity e : m_9236_().m_45976_(ItemEntity.class, new AABB(m_20185_() - 2, m_20186_() - 2, m_20189_() - 2, m_20185_() + 2, m_20186_() + 2, m_20189_() + 2))) {
            if (nearest == null || m_20280_(e) < m_20280_(nearest)) nearest = e;
        }
        if (nearest == null || MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(this, nearest))) return ItemStack.f_41583_;
        ItemStack s = nearest.m_32055_();
        ItemStack taken = s.m_41777_();
        m_150109_().m_36054_(s);
        if (s.m_41619_()) nearest.m_146870_();
        return taken;
    }

    @Override public String toString() { return name; }
}
