/*
 * Turns shader source text into a linked GL program. loadFromAssetsFile reads an asset into a
 * string, and createProgram compiles both sources through loadShader and then links them. Every
 * failure logs and returns a sentinel, null for text and 0 for ids, and a null source passes
 * through as 0, so callers only need to check the final program id. The GL calls need a thread
 * with a current GL context.
 */
package com.obnonia.primeschool.utils;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 中的着色器源码，编译并链接成 OpenGL ES 2 程序。
 */
public class ShaderUtil {
    private static final String TAG = "ShaderUtil";

    /** 读取失败时返回 null */
    public static String loadFromAssetsFile(String fileName, Resources r) {
        try (InputStream in = r.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding once, after all bytes are collected, keeps multi-byte UTF-8 characters that
            // straddle 1024-byte reads intact. Windows line endings are then reduced to \n.
            return out.toString("UTF-8").replaceAll("\\r\\n", "\n");
        } catch (IOException e) {
            Log.e(TAG, "读取着色器失败：" + fileName, e);
            return null;
        }
    }

    /** 链接成功返回程序 id，否则返回 0 */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // If either shader fails, 0 is returned before any program object is created.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On link failure the program is deleted, so a returned 0 never stands for a half-built
        // program.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "链接失败：" + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        // A null source, which loadFromAssetsFile returns on a read error, becomes 0 without any
        // GL call.
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means the compile failed. The info log is read before the shader is
        // deleted, since deleting the shader discards it.
        if (compiled[0] == 0) {
            Log.e(TAG, "编译失败：" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
