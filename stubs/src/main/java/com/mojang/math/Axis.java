// Stand-in for the host (Minecraft 1.20.1 client): a renderer stand-in that keeps what is drawn and draws nothing.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = deg -> new Quaternionf().rotationAxis((float) Math.toRadians(deg), new Vector3f(1, 0, 0));
    Axis f_252436_ = deg -> new Quaternionf().rotationAxis((float) Math.toRadians(deg), new Vector3f(0, 1, 0));

    Quaternionf m_252977_(float degrees);
}
