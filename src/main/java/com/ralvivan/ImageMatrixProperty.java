/*
 * Exposes an ImageView's image matrix as a Property for animation.
 */
package com.ralvivan;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public class ImageMatrixProperty extends Property<ImageView, Matrix> {
    private final Matrix tempMatrix = new Matrix();

    public ImageMatrixProperty() {
        super(Matrix.class, "imageMatrixProperty");
    }

    @Override
    public void set(ImageView object, Matrix value) {
        object.setImageMatrix(value);
    }

    @Override
    public Matrix get(ImageView object) {
        // Copies into one reused Matrix, so each get overwrites the previous result and callers
        // never receive the view's own matrix.
        tempMatrix.set(object.getImageMatrix());
        return tempMatrix;
    }
}
