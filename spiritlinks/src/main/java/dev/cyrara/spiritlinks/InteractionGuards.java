package dev.cyrara.spiritlinks;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Guards player interactions:
 *  - Ghosts cannot break/place/attack, and cannot interact with entities other than healers.
 *  - Players revived from ghost are immune: they cannot break/place/attack/use anything
 *    EXCEPT consumable items (food/potions). Block interactions (right-click on doors, etc.) are BLOCKED.
 *  - Admins with permission level 2 can toggle ANY entity to a marked Healer by right-clicking with the configured mark item.
 */
public final class InteractionGuards {

    private final GhostManager ghosts;
    private final HealerSystems healers;

    public InteractionGuards(GhostManager ghosts, HealerSystems healers) {
        this.ghosts = ghosts;
        this.healers = healers;
    }

    // ----------------------------------------------------------------
    // Global guards for ghosts
    // ----------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBreak(BlockEvent.BreakEvent e) {
        if (!serverSide(e.getPlayer())) return;
        ServerPlayer p = (ServerPlayer) e.getPlayer();
        // Breaking is denied to ghosts and revive-protected players alike.
        if (ghosts.isGhost(p) || ghosts.isReviveProtected(p)) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlace(BlockEvent.EntityPlaceEvent e) {
        // Place events also come from non-player entities, and those pass untouched.
        if (!(e.getEntity() instanceof Player)) return;
        if (!serverSide(e.getEntity())) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        if (ghosts.isGhost(p) || ghosts.isReviveProtected(p)) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttack(AttackEntityEvent e) {
        if (!serverSide(e.getEntity())) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        if (ghosts.isGhost(p) || ghosts.isReviveProtected(p)) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        if (!serverSide(e.getEntity())) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        // Ghost item use is left alone here. Only revive-protected players are restricted.
        if (ghosts.isGhost(p)) return; // ghosts can use items

        // Only restrict post-revive protection
        if (!ghosts.isReviveProtected(p)) return;

        ItemStack stack = e.getItemStack();
        // Consumables cover edible items, potions and one listed item, so a protected player can
        // still eat or drink.
        if (isConsumable(stack)) return; // allow eating/drinking

        // Block all other item usage
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (!serverSide(e.getEntity())) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();

        if (ghosts.isGhost(p)) return; // allow ghosts to right-click blocks

        // Only restrict post-revive protection
        if (!ghosts.isReviveProtected(p)) return;

        ItemStack stack = e.getItemStack();
        if (isConsumable(stack)) {
            // Allow item use but NOT block interaction
            e.setUseBlock(Event.Result.DENY);
            e.setUseItem(Event.Result.ALLOW);
            return;
        }

        // Block ALL right-click block interactions (doors, chests, etc.)
        e.setUseBlock(Event.Result.DENY);
        e.setUseItem(Event.Result.DENY);
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
        if (!serverSide(e.getEntity())) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        if (ghosts.isGhost(p)) return;
        if (ghosts.isReviveProtected(p)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
        }
    }

    // ----------------------------------------------------------------
    // Entity interactions (Healer logic, ghost blocks, revive-protect blocks)
    // ----------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEntityInteract(PlayerInteractEvent.EntityInteract e) {
        if (!serverSide(e.getEntity())) return;
        // The event fires once per hand. Handling only the main hand keeps one click from toggling
        // a healer twice.
        if (e.getHand() != InteractionHand.MAIN_HAND) return; // only handle main hand to avoid double events

        ServerPlayer p = (ServerPlayer) e.getEntity();
        Entity target = e.getTarget();

        // 1) Post-revive protection first: block ALL entity interactions for revive-protected players
        if (!ghosts.isGhost(p) && ghosts.isReviveProtected(p)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
            return; // ghost-revive check only applies to ghosts
        }

        // 2) Admin toggles a marked Healer by holding the configured gesture while right-clicking
        if (!ghosts.isGhost(p) && canAdmin(p) && isMarkGesture(p, e.getHand())) {
            e.setCanceled(true);
            // Cancelling with SUCCESS reports the click as handled and stops the target's own
            // interaction.
            e.setCancellationResult(InteractionResult.SUCCESS);
            healers.toggleHealer(p, target);
            return;
        }

        // 3) Ghost interacting with a healer -> ask for revival
        if (ghosts.isGhost(p) && target != null && healers.isHealer(target)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.SUCCESS);
            ghosts.requestHealerRevive(p, target);
            return;
        }

        // 4) Ghosts cannot touch anything else
        if (ghosts.isGhost(p)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
        }
    }

    // Armor stands and other position-specific targets are handled through this event, before
    // EntityInteract, so ghosts and revive-protected players are stopped here too.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific e) {
        if (!serverSide(e.getEntity())) return;
        ServerPlayer p = (ServerPlayer) e.getEntity();
        // A ghost's click on a healer goes on to onEntityInteract, which asks for the revival.
        if (ghosts.isGhost(p) ? !healers.isHealer(e.getTarget()) : ghosts.isReviveProtected(p)) {
            e.setCanceled(true);
            e.setCancellationResult(InteractionResult.FAIL);
        }
    }

    // ----------------------------------------------------------------
    // Helpers
    // ----------------------------------------------------------------

    private boolean serverSide(Entity entity) {
        if (!(entity instanceof Player)) return false;
        Player player = (Player) entity;
        // This also guarantees the ServerPlayer casts in the handlers succeed.
        return player.m_9236_() != null && !player.m_9236_().f_46443_ && player instanceof ServerPlayer;
    }

    private boolean canAdmin(ServerPlayer p) {
        // Requires permission level 2.
        return p != null && p.m_20310_(2);
    }

    private boolean isMarkGesture(ServerPlayer p, InteractionHand hand) {
        if (p == null) return false;
        // When the config requires sneaking, a non-sneaking click is never a gesture.
        if (SLConfig.healer.isRequireSneakToMark() && !p.m_6144_()) return false;

        ItemStack held = p.m_21120_(hand);
        if (held == null || held.m_41619_()) return false;

        Item want = resolveMarkItem();
        // The mark item is resolved from config on every check rather than cached.
        return held.m_41720_() == want;
    }

    private Item resolveMarkItem() {
        String raw = SLConfig.healer.getMarkItem();
        // A null config value falls back to the wooden shovel, and "wood_spade" is accepted as an
        // alias.
        String key = (raw == null ? "minecraft:wooden_shovel" : raw.trim().toLowerCase(Locale.ROOT));
        if (key.equals("wood_spade") || key.equals("wooden_shovel")) {
            key = "minecraft:wooden_shovel";
        }
        // Bare names get the minecraft namespace, e.g. "stick" becomes "minecraft:stick".
        if (!key.contains(":")) key = "minecraft:" + key;

        Item byId = ForgeRegistries.ITEMS.getValue(new ResourceLocation(key));
        // An unregistered id, which the registry answers with air, falls back to Items.f_42421_, so
        // the comparison above always has an item.
        return byId != null && byId != Items.f_41852_ ? byId : Items.f_42421_;
    }

    private boolean isConsumable(ItemStack s) {
        if (s == null || s.m_41619_()) return false;
        Item it = s.m_41720_();
        if (it == null) return false;
        if (it.m_41472_()) return true;
        if (it instanceof PotionItem) return true;
        if (it == Items.f_42455_) return true;
        return false;
    }
}
