/*
 * Immutable record of an opened camera: its index, the Camera object, the side it faces and its
 * orientation, all fixed at construction.
 */
package com.ralvivan;

import android.hardware.Camera;

/**
 * An opened camera with its index, the side it faces and its orientation.
 */
public final class CameraSession {
    public final int index;
    public final Camera camera;
    public final PanelSide facing;
    public final int orientation;

    public CameraSession(int index, Camera camera, PanelSide facing, int orientation) {
        this.index = index;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }
}
