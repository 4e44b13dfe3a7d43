/*
 * Animates a view's turn about its vertical axis. Each frame builds a Camera matrix that rotates
 * by the interpolated angle and moves along z by a share of depthZ. The matrix is then shifted so
 * the turn happens about (centerX, centerY). The no-argument constructor leaves the pivot unset,
 * and initialize then picks the view's centre.
 */
package anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis between two angles, with an optional push into the
 * screen. Without a pivot it turns about the view's centre.
 */
public class Rotate3dAnimation extends Animation {

    private float fromDegrees;
    private float toDegrees;
    private float centerX;
    private float centerY;
    /**
     * True only when the full constructor supplied a pivot, so initialize keeps it instead of
     * using the view's centre.
     */
    private boolean centerSet;
    private float depthZ;
    /**
     * Sets the z direction of the push: false starts at depthZ and ends at 0, true starts at 0 and
     * ends at depthZ.
     */
    private boolean reverse;
    private Camera camera;

    public Rotate3dAnimation() {
    }

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerSet = true;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    public void setDegrees(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        if (!centerSet) {
            centerX = width / 2f;
            centerY = height / 2f;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the two angles; for example, 0 to 90 at interpolatedTime 0.5 gives 45
        // degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's translate and rotate from building up on the shared
        // Camera.
        camera.save();
        if (reverse) {
            camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The pre-translate moves the pivot to the origin before the camera transform and the
        // post-translate moves it back, so the turn is about (centerX, centerY) rather than the
        // top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
