// Stand-in for the host (Minecraft Forge 47 client): the real game supplies this class at run time.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final float partialTick;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, float partialTick) { this.stage = stage; this.poseStack = poseStack; this.partialTick = partialTick; }

    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }
    public float getPartialTick() { return partialTick; }

    public static final class Stage {
        /**
         * This stub has one stage; Forge also defines others, such as AFTER_SKY and
         * AFTER_SOLID_BLOCKS.
         */
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        private final String name;
        private Stage(String name) { this.name = name; }
        @Override public String toString() { return name; }
    }
}
