package com.dorvovex.moon.free;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap held as an OpenGL ES 1 texture, drawn as a rectangle in the pixel coordinates of
 * GLRenderer (y up). width and height are the bitmap's size in pixels.
 */
public class GLSprite {

    // A unit square as a triangle strip: bottom left, bottom right, top left, top right.
    private static final Vertex QUAD = new Vertex(new float[]{
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f});
    // Bitmap row 0 is the top of the image, so the bottom corners take t = 1.
    private static final Vertex TEXTURE = new Vertex(new float[]{
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f});

    public int width;
    public int height;
    /**
     * Created on the first load. Texture names belong to one GL context, so a new context needs a
     * new sprite.
     */
    private int[] texture;

    public GLSprite(GL10 gl, Bitmap bitmap) {
        loadBitmap(gl, bitmap);
    }

    /**
     * Uploads the bitmap into this sprite's texture, creating the texture on the first call.
     */
    public void loadBitmap(GL10 gl, Bitmap bitmap) {
        if (texture == null) {
            texture = new int[1];
            gl.glGenTextures(1, texture, 0);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Clamping keeps linear filtering from taking colour from the opposite edge.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        width = bitmap.getWidth();
        // Taken from the bitmap just uploaded; drawAtPoint uses them as the drawn size.
        height = bitmap.getHeight();
    }

    /**
     * Draws the texture into the rectangle whose bottom left corner is (x, y), turned by rotation
     * degrees (counter-clockwise) about the rectangle's centre.
     */
    public void draw(GL10 gl, float x, float y, float w, float h, float rotation) {
        // Bound on each draw, since another sprite may have bound its own texture.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glPushMatrix();
        // Read from the bottom up: the unit square is scaled to w by h, its centre moved to the
        // origin, rotated, then moved so it is centred on (x + w/2, y + h/2); for x=10, y=20,
        // w=100, h=50 that centre is (60, 45).
        gl.glTranslatef(x + w / 2, y + h / 2, 0);
        gl.glRotatef(rotation, 0, 0, 1);
        gl.glTranslatef(-w / 2, -h / 2, 0);
        gl.glScalef(w, h, 1);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, QUAD.buffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TEXTURE.buffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }

    /**
     * Draws the texture at its own size with its bottom left corner at (x, y).
     */
    public void drawAtPoint(GL10 gl, float x, float y) {
        draw(gl, x, y, width, height, 0);
    }
}
