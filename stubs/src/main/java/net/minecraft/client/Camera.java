// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package net.minecraft.client;

public class Camera {
    private float xRot, yRot;
    public float m_90589_() { return xRot; }
    public float m_90590_() { return yRot; }
    public void setRotation(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
}
