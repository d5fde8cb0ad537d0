package com.mojang.blaze3d.pipeline;

/**
 * Stand-in for Blaze3D's RenderPipeline: only its location name, since nothing is drawn.
 */
public final class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location;
    }
}
