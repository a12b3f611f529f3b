/*
 * Renders three of twelve book covers as textured quads on an elliptical carousel with OpenGL ES
 * 2.0, and lets the user turn the carousel or pick the centered volume. The static OrderVolume
 * array maps display positions to volume numbers, and those numbers index textureID. Positions 0,
 * 1 and 2 are drawn in the left, center and right slots, whose offsets live in xSkew and zSkew. A
 * tap on a side slot or a horizontal fling calls rotate, which posts rotateRunnable to move the
 * slots every 20 ms; at the end it shifts OrderVolume by one and restores the rest positions. The
 * UI thread writes the slots and the order under the view's lock, and the GL thread reads them
 * under the same lock in onDrawFrame.
 */
package com.obnonia.primeschool.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.MatrixState;
import com.obnonia.primeschool.utils.ShaderUtil;
import com.obnonia.primeschool.view.listener.OnRotateListener;
import com.obnonia.primeschool.view.listener.onVolumeClickListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 选择第几册的自定义view
 */
public class VolumeChooseView extends GLSurfaceView{


    /**
     * Receives every touch event; its callbacks turn taps and flings into rotate calls or a click
     * report.
     */
    private GestureDetector detector;
    private onVolumeClickListener volumeClickListener;

    /**
     * True from rotate until the animation reaches its end; while it is set, new rotations and new
     * touches are ignored.
     */
    private boolean isAnimating;

    /**
     * Screen-pixel hit areas of the left, center and right slots. Entry i matches touch index i+1,
     * and all entries stay null until the first onSurfaceChanged.
     */
    private final Rect[] mVolumeRect = new Rect[3];



    // 贴图id
    private final int[] textureID = new int[12];

     /* 左中右三张贴图沿椭圆轨迹移动
       计算点坐标的公式: X2/4 + Z2=1
     */

    private final float[] xSkew = {-2.0f, 0f, 2.0f};

    /**
     * Together with xSkew, holds the current translation of each slot; at rest the side cards sit
     * at z = -1, one unit deeper than the center card.
     */
    private final float[] zSkew = {-1.0f, 0f, -1.0f};
    /**
     * Animation parameter that runs from 2 or -2 toward 0 in steps of 0.1; updateXZ turns it into
     * slot positions.
     */
    private float startX = -2.0f;

    /**
     * Near plane of the frustum; with the camera at z = 2, the center card at z = 0 lies inside
     * the view volume.
     */
    private static final float NEAR = 1.5f;
    /**
     * Camera z, also reused as the side-slot x offset and as the magnitude that startX starts
     * from.
     */
    private static final float Z_EYE = 2.0f;
    /**
     * Semi-axes of the ellipse (x/2)^2 + (z+1)^2 = 1 that the cards travel on.
     */
    private static final float EllipseA = 2.0f;
    private static final float EllipseB = 1.0f;


    /**
     * Surface size in pixels, set in onSurfaceChanged and used only to build the hit rectangles.
     */
    private int mWidth;
    private int mHeight;

    //各册的显示顺序, 下标1为居中的当前册
    public static int[] OrderVolume = {11,0,1,2,3,4,5,6,7,8,9,10};

    /**
     * Direction of the running animation; true when rotate(true) started it.
     */
    private boolean isRotationRtoL;
    //手势需要
    private int mTouchIndex;

    public VolumeChooseView(Context context) {
        this(context, null);
    }

    public VolumeChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //使用OpenGL ES 2.0.
        this.setEGLContextClientVersion(2);
        this.setRenderer(new MyTextureRender());
        //设置渲染模式为按需渲染
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false leaves the down event unclaimed, so touches during an animation
                // or outside every slot are not acted on.
                if(isAnimating){
                    return false;
                }
                int x = (int) e.getX();
                int y = (int) e.getY();

                int index = getTouchIndex(x, y);

                if(index < 1) {
                    return false;
                }
                // Kept for onSingleTapUp, which decides from this 1 to 3 value.
                mTouchIndex = index;

                return true;
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Index 1 is the left slot and turns back to the previous volume, and 3 is the
                // right slot and turns to the next one; 2 reports the centered volume.
                if(mTouchIndex == 1){
                    //選擇上一册
                    rotate(false);
                } else if(mTouchIndex == 3) {
                    //选择下一册
                    rotate(true);
                } else {
                    //点击本册
                    if(volumeClickListener != null) {
                        volumeClickListener.onVolumeClick(OrderVolume[1]);
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Only mostly horizontal flings turn the carousel. A rightward fling, with
                // positive velocityX, shows the previous volume, just as a tap on the left slot
                // does.
                if(Math.abs(velocityX) > Math.abs(velocityY)){
                    if(velocityX > 0) {
                        rotate(false);
                    } else {
                        rotate(true);
                    }
                }

                return true;
            }
        });

    }

    public void setOnVolumeClickListener(onVolumeClickListener listener){
        volumeClickListener = listener;
    }

    /**
     * GLSurfaceView accepts a config chooser only before its renderer is set. This override
     * therefore sets the 8-bit RGBA, 16-bit depth config and the translucent on-top surface first,
     * and only then passes the renderer on.
     */
    @Override
    public void setRenderer(Renderer renderer) {
        // RGBA各8位, 16位深度缓冲
        this.setEGLConfigChooser(8 , 8, 8, 8, 16, 0);
        //设置SurfaceView为顶层
        this.setZOrderOnTop(true);
        //设置surface 为 透明
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        super.setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector consumes stop here; the rest fall back to the default handling.
        if (detector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Maps a pixel to 1, 2 or 3 for the left, center or right slot, checked in that order. Returns
     * 0 when no rectangle holds the point or none has been built yet.
     */
    private int getTouchIndex(int x, int y){
        for(int i=0; i<mVolumeRect.length; i++){
            Rect rect = mVolumeRect[i];
            if(rect != null && rect.contains(x, y)){
                return i+1;
            }
        }
        return 0;
    }

    /**
     * Rotates OrderVolume by one place. Starting from {11,0,1,...,10}, true gives {0,1,...,10,11},
     * moving the center from 0 to 1; false gives {10,11,0,...,9}, moving it to 11.
     */
    private void reOrderVolumes(boolean isRightToLeft) {
       if(isRightToLeft) {
           int leftTopPos = OrderVolume[0];
           OrderVolume[0]=OrderVolume[1];
           OrderVolume[1]=OrderVolume[2];
           OrderVolume[2]=OrderVolume[3];
           OrderVolume[3]=OrderVolume[4];
           OrderVolume[4]=OrderVolume[5];
           OrderVolume[5]=OrderVolume[6];
           OrderVolume[6]=OrderVolume[7];
           OrderVolume[7]=OrderVolume[8];
           OrderVolume[8]=OrderVolume[9];
           OrderVolume[9]=OrderVolume[10];
           OrderVolume[10]=OrderVolume[11];
           //顺序移动后, 第一张移到最后
           OrderVolume[11] = leftTopPos;
       } else {
           int leftTopPos = OrderVolume[11];
           OrderVolume[11]=OrderVolume[10];
           OrderVolume[10]=OrderVolume[9];
           OrderVolume[9]=OrderVolume[8];
           OrderVolume[8]=OrderVolume[7];
           OrderVolume[7]=OrderVolume[6];
           OrderVolume[6]=OrderVolume[5];
           OrderVolume[5]=OrderVolume[4];
           OrderVolume[4]=OrderVolume[3];
           OrderVolume[3]=OrderVolume[2];
           OrderVolume[2]=OrderVolume[1];
           OrderVolume[1]=OrderVolume[0];
          //逆序移动后, 最后一张移到最前
           OrderVolume[0] = leftTopPos;
       }
    }

    /**
     * Runs on the GL thread; it builds the program and textures, sets the projection and camera,
     * and draws the three slots on request.
     */
    private class MyTextureRender implements Renderer {


        Volume myTexture;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            //透明背景
            GLES20.glClearColor(0, 0, 0, 0);
            // The program and textures are made here because they need a current GL context, which
            // exists on the render thread.
            myTexture =new Volume(getProgram());

            //加载贴图
            textureID[0] = initTexture(R.drawable.book_1);
            // textureID[n] holds the cover of volume n, so the numbers in OrderVolume index it
            // directly.
            textureID[1] = initTexture(R.drawable.book_2);
            textureID[2] = initTexture(R.drawable.book_3);
            textureID[3] = initTexture(R.drawable.book_4);
            textureID[4] = initTexture(R.drawable.book_5);
            textureID[5] = initTexture(R.drawable.book_6);
            textureID[6] = initTexture(R.drawable.book_7);
            textureID[7] = initTexture(R.drawable.book_8);
            textureID[8] = initTexture(R.drawable.book_9);
            textureID[9] = initTexture(R.drawable.book_10);
            textureID[10] = initTexture(R.drawable.book_11);
            textureID[11] = initTexture(R.drawable.book_12);


            //启用深度测试
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);

            //启用2D纹理
            GLES20.glEnable(GLES20.GL_TEXTURE_2D);

            //禁用剔除
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            //初始化变换矩阵
            MatrixState.setInitStack();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mWidth = width;
            mHeight = height;
            // i runs from 1 to 3, matching the three cases of getVolumeRect.
            for(int i=1; i<4; i++) {
                //初始化每个备选区域
                getVolumeRect(i);
            }
            // 设置视口
            GLES20.glViewport(0, 0, width, height);
            // 计算GLSurfaceView的宽高比
            float ratio = (float) width / height;
            //调用此方法计算产生透视或正交投影矩阵
            MatrixState.setProject(-ratio, ratio, -1, 1, NEAR, 10);
            //调用此方法产生摄像机9参数位置矩阵
            MatrixState.setCamera(0, 0, Z_EYE, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        }


        /**
         * Draws the left, center and right slots, each translated between push and pop so the
         * offsets do not add up; depth testing keeps a card on the back arc behind the others.
         */
        @Override
        public void onDrawFrame(GL10 gl) {

            //清除深度缓冲与颜色缓冲
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

            // The slots and the volume order are read under the lock the UI thread's animation
            // steps take, so a frame never mixes two steps.
            synchronized (VolumeChooseView.this) {
                //保护现场
                MatrixState.pushMatrix();

                MatrixState.translate(xSkew[0], 0, zSkew[0]);

                myTexture.drawSelf(textureID[OrderVolume[0]]);

                MatrixState.popMatrix();


                MatrixState.pushMatrix();

                MatrixState.translate(xSkew[1], 0, zSkew[1]);

                myTexture.drawSelf(textureID[OrderVolume[1]]);

                MatrixState.popMatrix();


                MatrixState.pushMatrix();

                MatrixState.translate(xSkew[2], 0,zSkew[2]);

                myTexture.drawSelf(textureID[OrderVolume[2]]);

                MatrixState.popMatrix();
            }

        }
    }

    /**
	 * 初始化贴图
     */
    public int initTexture(int drawableId) {
        // 返回贴图id
        int[] textures = new int[1];
        // 生成纹理
        GLES20.glGenTextures(1, textures, 0);
        int currTextureId = textures[0];
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currTextureId);
        //设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        //加载图片
        Bitmap bitmapTmp = BitmapFactory.decodeResource(getResources(),
                drawableId);
        //调用此方法加载得到的纹理放好
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmapTmp, 0);
        // The pixels already live in the GL texture, so the bitmap can be freed at once.
        bitmapTmp.recycle();          // 纹理加载成功图片数据可从内存回收
        return currTextureId;
    }

    /**
     * Builds the shader program from the vertex.sh and frag.sh assets; it is called on the GL
     * thread from onSurfaceCreated.
     */
    public int getProgram() {
        //加载顶点shader
        String mVertexShader = ShaderUtil.loadFromAssetsFile("vertex.sh", getResources());
        //加载片元shader
        String mFragmentShader = ShaderUtil.loadFromAssetsFile("frag.sh", getResources());
        return ShaderUtil.createProgram(mVertexShader,mFragmentShader);

    }

    /**
     * Sets hit rectangle index-1 from the surface size, where a is half the height. With width
     * 1080 and height 720, a = 360, which gives left (42,180)-(318,540), center (333,90)-(747,630)
     * and right (761,180)-(1037,540).
     */
    private void getVolumeRect(int index){
        int halfHight = mHeight/2;
        int halfWidth = mWidth / 2;
        int a = (int) (mHeight / (2 * EllipseB));
        switch (index) {
            case 1:
                if(mVolumeRect[0] == null) {
                    mVolumeRect[0] = new Rect();
                }

                int contentHeight = (int) (1.0f * a);
                int contentWidth = (int) (EllipseB * 0.7692308f*a);
                // This local startX is the left rectangle's right edge and hides the animation
                // field of the same name.
                int startX = (int) (halfWidth - (EllipseB * 0.6153846f) * a);

                mVolumeRect[0].set(startX - contentWidth, halfHight - contentHeight/2,
                        startX, halfHight + contentHeight/2);

                break;
            case 2:
                if(mVolumeRect[1] == null) {
                    mVolumeRect[1] = new Rect();
                }
                int cHeight = (int) (1.5f * a/2);
                int cWidth = (int) (EllipseB * 1.1538461538f * a/2);
                mVolumeRect[1].set(halfWidth - cWidth,
                        halfHight - cHeight,
                        halfWidth + cWidth,
                        halfHight + cHeight);

                break;
            case 3:
                if(mVolumeRect[2] == null) {
                    mVolumeRect[2] = new Rect();
                }

                int cHeight2 = (int) (1.0f * a);
                int cWidth2 = (int) (EllipseB * 0.7692308f * a);
                int startX2 = (int) (halfWidth + (EllipseB * 0.6153846f) * a);
                mVolumeRect[2].set(startX2, halfHight - cHeight2/2,
                        startX2 + cWidth2, halfHight + cHeight2/2);
                break;
        }
    }

    // 更新xSkew[]與zSkew[]裡左中右的坐標
    private synchronized void updateXZ(boolean isRightToLeft) {
        // Moves the slots along the ellipse for the current startX. Right to left, with s going
        // from 2 to 0, the right card moves to the center, the center card to the left, and the
        // left card crosses behind from x = -2 to 2 at twice the speed. For s = 1 this gives x =
        // {0, -1, 1} and z = {-2, -0.134, -0.134}.
        float newStartPos = startX;
        if(isRightToLeft) {
            xSkew[0] = Z_EYE - newStartPos * Z_EYE;
            xSkew[1] = newStartPos - Z_EYE;
            xSkew[2] = newStartPos;
            for(int i=0; i<3; i++) {
                // On the front half z = sqrt(1 - x^2/4) - 1, which is 0 at x = 0 and -1 at x = ±2;
                // the back half negates the root, reaching -2 at x = 0.
                zSkew[i] = (float) (EllipseB * Math.sqrt(1-xSkew[i] * xSkew[i] / (EllipseA * EllipseA)));
                if(i==0) {
                    //这张贴图走椭圆的后半部
                    zSkew[i] = -zSkew[i] - EllipseB;
                } else {
                    zSkew[i] -= EllipseB;
                }
            }
        } else {
            // Left to right, with s going from -2 to 0, the left card moves to the center, the
            // center card to the right, and the right card crosses behind from 2 to -2.
            xSkew[0] = newStartPos;
            xSkew[1] = newStartPos + Z_EYE;
            xSkew[2] = newStartPos * -Z_EYE - Z_EYE;
            for(int i=0; i<3; i++) {
                zSkew[i] = (float) (EllipseB * Math.sqrt(1-xSkew[i] * xSkew[i] / (EllipseA * EllipseA)));
                if(i==2) {
                    //这张贴图走椭圆的后半部
                    zSkew[i] = -zSkew[i] - EllipseB;
                } else {
                    zSkew[i] -= EllipseB;
                }
            }
        }
    }

    /**
     * 触发滚动
     * @param toRight 滚动方向
     */
    public void rotate(boolean toRight) {
        // A rotation already in progress makes new requests do nothing.
        if(isAnimating) {
            return;
        }
        isAnimating = true;
        if(toRight) {
            // Starting at ±2 makes the first step begin from the rest positions that resetXZskew
            // sets.
            startX = Z_EYE;
        } else {
            startX = -Z_EYE;
        }
        isRotationRtoL = toRight;
        post(rotateRunnable);
        if(mListener != null) {
            // The listener is told at the start of the animation, before OrderVolume changes.
            mListener.onRotate(toRight);
        }
    }

    /**
     * Runs on the UI thread through post. Each run moves startX 0.1 toward 0 and reschedules
     * itself after 20 ms, so a turn takes about 20 steps.
     */
    private final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if(isRotationRtoL) {
                startX -= 0.1F;
                // Once startX passes 0, the order shift and the reset happen together under the
                // lock, so a frame sees either the old order with old positions or the new order
                // at rest.
                if(startX < 0) {
                    startX = 0;
                    synchronized (VolumeChooseView.this) {
                        reOrderVolumes(true);
                        resetXZskew();
                    }
                    isAnimating = false;
                } else {
                    updateXZ(true);
                    postDelayed(this, 20);
                }
            } else {
                startX += 0.1F;
                if(startX > 0) {
                    startX = 0;
                    synchronized (VolumeChooseView.this) {
                        reOrderVolumes(false);
                        resetXZskew();
                    }
                    isAnimating = false;
                } else {
                    updateXZ(false);
                    postDelayed(this,20);
                }
            }
            // The view draws only on request, so every step, the last one included, asks for a
            // frame.
            requestRender();
        }
    };


    /**
     * Rest layout is left (-2, -1), center (0, 0) and right (2, -1). The synchronized method
     * re-enters the lock that its caller already holds.
     */
    private synchronized void resetXZskew() {
        xSkew[0] = -Z_EYE;
        xSkew[1] = 0;
        xSkew[2] = Z_EYE;
        zSkew[0] = -EllipseB;
        zSkew[1] = 0;
        zSkew[2] = -EllipseB;
    }

    /**
     * Told the direction of each rotation when it starts.
     */
    private OnRotateListener mListener;

    public void setOnRotateListener(OnRotateListener listener) {
       mListener = listener;
    }



}
