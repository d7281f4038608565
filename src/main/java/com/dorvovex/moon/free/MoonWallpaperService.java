package com.dorvovex.moon.free;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper: the current moon over the scrolling background, drawn by WallpaperRenderer on
 * a GLSurfaceView's render thread that draws into the wallpaper's surface.
 */
public class MoonWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new MoonEngine();
    }

    class MoonEngine extends Engine {

        WallpaperGLSurfaceView glSurfaceView;
        WallpaperRenderer renderer;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            renderer = new WallpaperRenderer();
            renderer.isPreview = isPreview();
            glSurfaceView = new WallpaperGLSurfaceView(MoonWallpaperService.this);
            glSurfaceView.setEGLContextClientVersion(1);
            glSurfaceView.setRenderer(renderer);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Resuming creates a new GL context, so onSurfaceCreated reloads the
                // preferences and the textures.
                renderer.updateMoon();
                glSurfaceView.onResume();
            } else {
                // Pausing drops the GL context and its textures with it.
                glSurfaceView.onPause();
                renderer.release();
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            renderer.offsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            glSurfaceView.onDestroy();
            renderer.release();
        }

        /**
         * A GLSurfaceView that is never shown as a view: it renders into this engine's surface.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {

            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /**
             * Stops the render thread, as leaving a window would.
             */
            public void onDestroy() {
                super.onDetachedFromWindow();
            }
        }
    }
}
