package com.oblavik.stagebox.light;

/**
 * Ordinals travel on the wire in StageLightControlPacket, so new types go at the end.
 */
public enum StageLightType {
    LASER,
    DISCO_BALL
}
