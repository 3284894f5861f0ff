/*
 * Rotates a view around the vertical axis through (centerX, centerY), with the angle moving
 * linearly from fromDegree to toDegree. The static ControlActivity.change3D is read on every frame
 * to choose the mode. When it is false, angles near ±90 snap to a full turn and others rotate
 * about a depth offset of centerX. When it is true, the view is rotated while a depth offset
 * driven by depthZ and reverse moves it along z. mCamera is created in initialize, which the
 * framework calls before applyTransformation.
 */
package com.melmelia.vod.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.melmelia.vod.activity.control.ControlActivity;

public class Custom3DAnimation extends Animation {

	public float fromDegree;

	public float toDegree;

	public float centerX;

	public float centerY;

	public float left;

	public float top;

	public float depthZ;

	public boolean changeD;

	public boolean reverse;

	public Camera mCamera;

	public Custom3DAnimation() {
	}

	public Custom3DAnimation(float fromDegree, float toDegree, float left,
			float top, float centerX, float centerY) {
		this.fromDegree = fromDegree;
		this.toDegree = toDegree;
		this.left = left;
		this.top = top;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public Custom3DAnimation(float fromDegree, float toDegree, float centerX,
			float centerY, float depthZ, boolean changeD, boolean reverse) {
		this.fromDegree = fromDegree;
		this.toDegree = toDegree;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.changeD = changeD;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {

		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		super.applyTransformation(interpolatedTime, t);
		// From 0 to 90 degrees at interpolatedTime 0.5 this gives 45.
		float degree = fromDegree + (toDegree - fromDegree) * interpolatedTime;

		float x = this.centerX;
		float y = this.centerY;
		Camera camera = mCamera;

		Matrix matrix = t.getMatrix();

		if (!ControlActivity.change3D) {
			// Near the edge the view snaps to a full 90 degree turn
			if (degree <= -76.0f) {
				degree = -90.0f;
				camera.save();
				camera.rotateY(degree);
				camera.getMatrix(matrix);
				camera.restore();
			} else if (degree >= 76.0f) {
				degree = 90.0f;
				camera.save();
				camera.rotateY(degree);
				camera.getMatrix(matrix);
				camera.restore();
			} else {
				camera.save();
				// Pushing the camera out by centerX, rotating, then pulling back rotates the view
				// about an axis centerX deep instead of about its own plane.
				camera.translate(0.0f, 0.0f, centerX);
				camera.rotateY(degree);
				camera.translate(0.0f, 0.0f, -centerX);
				camera.getMatrix(matrix);
				camera.restore();
			}
		} else {

			// With reverse set, depth grows from 0 to depthZ. Otherwise it shrinks from depthZ to 0.
			// With depthZ 200 at time 0.25, that is 50 versus 150.
			if (reverse) {
				camera.save();
				camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
				camera.rotateY(degree);
				camera.getMatrix(matrix);
				camera.restore();
			} else {
				camera.save();
				camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
				camera.rotateY(degree);
				camera.getMatrix(matrix);
				camera.restore();
			}
		}

		// Moving the origin to (x, y) before the camera matrix and back afterward makes the
		// rotation pivot on the given center. With a center of (100, 50), the point (100, 50)
		// stays fixed.
		matrix.preTranslate(-x, -y);
		matrix.postTranslate(x, y);

	}

}
