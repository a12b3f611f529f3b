/*
 * Draws one textured rectangle with OpenGL ES 2.0 as two triangles of six vertices. The texture
 * coordinates spread the whole texture over the quad. The constructor builds direct float buffers
 * from the static arrays and looks up the shader handles in the given program. drawSelf then binds
 * that program, the combined matrix from MatrixState and the given texture on unit 0, and draws.
 * Both need a current GL context on the calling thread.
 */
package com.obnonia.primeschool.view.widget;

import android.opengl.GLES20;

import com.obnonia.primeschool.utils.MatrixState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 纹理矩形
 */
public class Volume
{
    /**
     * Half-width and half-height of the quad: it spans -bw..bw by -bh..bh at z = 0.
     */
    public static final float          bw = 0.7692308f;
    public static final float          bh = 1.0f;

    /**
     * Two triangles, top-left/bottom-left/bottom-right and top-left/bottom-right/top-right, three
     * floats per vertex.
     */
    private static final float [] vertices = {-bw, bh, 0, -bw, -bh, 0, bw, -bh, 0,
                                             -bw, bh, 0, bw, -bh, 0, bw, bh, 0};
    /**
     * Two floats per vertex, in the same order as vertices; t is 0 at the top vertices (y = bh)
     * and 1 at the bottom ones.
     */
    private static final float [] texCoor = {0, 0, 0, 1, 1, 1,
                                             0, 0, 1, 1, 1, 0};

    /**
     * Vertex count of the two triangles.
     */
    int vCount = 6;


    int   uniformTexture;
    int   maPositionHandle; //顶点位置属性引用
    int   maTexCoorHandle; //顶点纹理坐标属性引用
    int   muMVPMatrixHandle; //总变换矩阵引用
    FloatBuffer     mVertexBuffer;
    FloatBuffer     mTexCoorBuffer;//顶点纹理坐标数据缓冲

    int mProgram;

    public Volume(int mProgram)
    {
        initVertexData();
        initShader(mProgram);
    }

    //初始化顶点数据
    public void initVertexData()
    {
        //顶点坐标数据的初始化

        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        // glVertexAttribPointer reads these buffers directly, so they are direct and in native
        // byte order, 4 bytes per float.
        vbb.order(ByteOrder.nativeOrder());//设置字节顺序
        mVertexBuffer = vbb.asFloatBuffer();//转换为Float型缓冲
        mVertexBuffer.put(vertices);//向缓冲区中放入顶点坐标数据
        // Position reset to 0 so GL reads from the first vertex.
        mVertexBuffer.position(0);//设置缓冲区起始位置

        //纹理坐标数据初始化

        ByteBuffer cbb = ByteBuffer.allocateDirect(texCoor.length * 4);
        cbb.order(ByteOrder.nativeOrder());//设置字节顺序
        mTexCoorBuffer = cbb.asFloatBuffer();//转换为Float型缓冲
        mTexCoorBuffer.put(texCoor);//向缓冲区中放入纹理坐标数据
        mTexCoorBuffer.position(0);//设置缓冲区起始位置
    }

    //初始化着色器
    public void initShader(int mProgram)
    {
        this.mProgram = mProgram;
        //获取程序中顶点位置属性引用
        maPositionHandle = GLES20.glGetAttribLocation(mProgram,"aposition");
        //获取程序中顶点纹理坐标属性引用
        maTexCoorHandle= GLES20.glGetAttribLocation(this.mProgram, "atexCoord");
        //获取程序中总变换矩阵引用
        muMVPMatrixHandle = GLES20.glGetUniformLocation(this.mProgram,"uMVPMatrix");
        uniformTexture = GLES20.glGetUniformLocation(this.mProgram, "u_samplerTexture");//每一个这个值就是对应一个片器编号
        GLES20.glUseProgram(this.mProgram);
        //启用顶点位置、纹理坐标数据
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        GLES20.glEnableVertexAttribArray(maTexCoorHandle);
        GLES20.glEnableVertexAttribArray(muMVPMatrixHandle);
        // The sampler reads texture unit 0, the unit drawSelf activates before binding.
        GLES20.glUniform1i(uniformTexture, 0);
    }
    //初始化着色器结束

    public void drawSelf(int textureID)
    {
        // glUniform calls act on the program in use, so it is bound before the matrix is set.
        GLES20.glUseProgram(mProgram);
        //将最终变换矩阵传入渲染管线
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0);
        //为画笔指定顶点位置数据
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        //为画笔指定顶点纹理坐标数据
        GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoorBuffer);

        // Unit 0 is activated before binding, so the texture reaches the sampler set to 0 in
        // initShader.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
        //绘制纹理矩形
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
    }

}
