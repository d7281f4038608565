package com.dorvovex.moon.free;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base renderer for 2D sprites (OpenGL ES 1). Coordinates are pixels of the surface with the
 * origin at the bottom left and y growing upward. Subclasses draw each frame in draw(GL10).
 */
public abstract class GLRenderer implements GLSurfaceView.Renderer {

    protected int canvasWidth;
    protected int canvasHeight;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Textures are uploaded from Android bitmaps, whose colours are premultiplied by alpha.
        gl.glEnable(GL10.GL_BLEND);
        // GL_ONE as the source factor, because the colours are already multiplied by alpha;
        // GL_SRC_ALPHA would apply alpha twice and darken the edges.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Zero until the first onSurfaceChanged, so loops bounded by the canvas size draw nothing
        // before then.
        canvasWidth = width;
        canvasHeight = height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // One unit is one pixel, with the origin at the bottom left.
        gl.glOrthof(0, width, 0, height, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        draw(gl);
    }

    /**
     * Draws one frame onto the cleared surface.
     */
    public abstract void draw(GL10 gl);
}
