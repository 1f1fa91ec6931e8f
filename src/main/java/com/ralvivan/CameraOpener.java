/*
 * Opens one device camera through the legacy android.hardware.Camera API and wraps it in a
 * CameraSession together with the camera's facing and mounting orientation. A non-negative id
 * opens exactly that index. Any other id makes the method scan cameras in index order for the
 * first back-facing one, and fall back to camera 0 when none faces back.
 */
package com.ralvivan;

import android.hardware.Camera;
import android.util.Log;

/**
 * Opens cameras.
 */
public final class CameraOpener {

  private static final String TAG = "com.ralvivan.ms";

  /**
   * Any negative id, this one included, counts as "no explicit request" in openCamera.
   */
  public static final int NO_CAMERA = -1;

  /**
   * <p>Opens the requested camera, or the first back-facing camera when no camera is requested.</p>
   *
   * <p>Uses simple (facing-based) heuristics to decide which camera to use.</p>
   *
   * @return an opened camera session, or null if no camera could be opened
   */
  public static CameraSession openCamera(int requestedId) {

    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      Log.w(TAG, "No cameras!");
      return null;
    }

    // Zero is a valid explicit request, so only negative values trigger the back-camera search.
    boolean explicitRequest = requestedId >= 0;

    int index;
    Camera.CameraInfo cameraInfo = null;
    if (explicitRequest) {
      index = requestedId;
      cameraInfo = new Camera.CameraInfo();
      Camera.getCameraInfo(index, cameraInfo);
    } else {
      // Select the first back-facing camera if no explicit camera requested
      index = 0;
      while (index < numCameras) {
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(index, cameraInfo);
        // The platform facing constant is used as an ordinal into PanelSide, so PanelSide's
        // declaration order must line up with those constants.
        if (PanelSide.values()[cameraInfo.facing] == PanelSide.BACK) {
          break;
        }
        index++;
      }
    }

    Camera camera;
    // After an unsuccessful search the index equals numCameras; an explicit id past the last
    // camera also lands here, for example id 5 with 2 cameras.
    if (index < numCameras) {
      Log.i(TAG, "Opening camera #" + index);
      camera = Camera.open(index);
    } else {
      if (explicitRequest) {
        Log.w(TAG, "Requested camera does not exist: " + requestedId);
        camera = null;
      } else {
        Log.i(TAG, "No camera facing " + PanelSide.BACK + "; returning camera #0");
        camera = Camera.open(0);
        // The camera info is reloaded for camera 0 because cameraInfo still holds the last camera
        // scanned.
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
      }
    }
    return camera == null ? null : new CameraSession(index, camera, PanelSide.values()[cameraInfo.facing], cameraInfo.orientation);
  }

  private CameraOpener() {
  }
}
