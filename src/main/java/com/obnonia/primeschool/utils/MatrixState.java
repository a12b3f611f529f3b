/*
 * Holds all transform state in static fields, so every caller shares one set of matrices.
 * currMatrix starts out all zeros, not as the identity, so setInitStack must run before translate
 * or getFinalMatrix gives a usable result. Each pushMatrix needs a matching later popMatrix.
 */
package com.obnonia.primeschool.utils;

import android.opengl.Matrix;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * OpenGL ES 2 的变换矩阵栈：投影、摄像机与当前模型矩阵，供 VolumeChooseView 绘制使用。
 */
public class MatrixState {
    private static final float[] projMatrix = new float[16];
    private static final float[] viewMatrix = new float[16];
    private static final float[] mvpMatrix = new float[16];
    private static final Deque<float[]> stack = new ArrayDeque<>();
    private static float[] currMatrix = new float[16];

    /** 当前模型矩阵置为单位矩阵并清空栈 */
    public static void setInitStack() {
        Matrix.setIdentityM(currMatrix, 0);
        stack.clear();
    }

    public static void pushMatrix() {
        // Saves a copy, not the array itself, so later translate calls on currMatrix leave the
        // saved state unchanged.
        stack.push(currMatrix.clone());
    }

    public static void popMatrix() {
        // Restores by swapping the reference. Pop on an empty ArrayDeque throws
        // NoSuchElementException, so every pop needs an earlier push.
        currMatrix = stack.pop();
    }

    public static void translate(float x, float y, float z) {
        Matrix.translateM(currMatrix, 0, x, y, z);
    }

    public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
                                 float upx, float upy, float upz) {
        Matrix.setLookAtM(viewMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }

    /** 透视投影 */
    public static void setProject(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projMatrix, 0, left, right, bottom, top, near, far);
    }

    /** 投影 × 摄像机 × 当前模型矩阵 */
    public static float[] getFinalMatrix() {
        float[] mv = new float[16];
        Matrix.multiplyMM(mv, 0, viewMatrix, 0, currMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, mv, 0);
        // Returns the shared mvpMatrix array, which the next call overwrites; copy it if the value
        // must outlive that call.
        return mvpMatrix;
    }
}
