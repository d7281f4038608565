package com.dorvovex.moon.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Hosts the live wallpaper under Robolectric as the system does, for MoonWallpaperServiceTest and
 * StartWallpaper; both name the two shadows below in their @Config.
 */
public class WallpaperHost {

	/**
	 * Robolectric's own WallpaperManager shadow names a class SDK 35 lacks, so the engine wrapper,
	 * which gets the WallpaperManager, could not be built with it.
	 */
	@Implements(WallpaperManager.class)
	public static class PlainWallpaperManager {
	}

	/** Hands the bitmaps the sprites upload to the frame (GLUtils has no native library here). */
	@Implements(GLUtils.class)
	public static class Textures {
		/**
		 * The shadowed GLUtils call is static and has no instance, so the frame it fills is kept
		 * here. Frame's constructor sets it before onSurfaceCreated uploads the textures.
		 */
		static Frame frame;

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			// Each bitmap is stored under the texture name bound when it is uploaded, so a sprite
			// must bind its name before calling texImage2D.
			frame.textures.put(frame.bound, bitmap);
		}
	}

	/**
	 * Binds the service that the manifest offers for the wallpaper action and attaches an engine as
	 * the system does: the engine is created, gets its surface and is shown.
	 */
	public static WallpaperService.Engine attach(boolean preview, int width, int height) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only this app's service is resolved. GET_META_DATA is needed because WallpaperInfo reads
		// the wallpaper's meta-data from this entry.
		ResolveInfo entry = app.getPackageManager().resolveService(new Intent(WallpaperService.SERVICE_INTERFACE)
				.setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
		// Fails unless the manifest guards the service with BIND_WALLPAPER.
		assertEquals(Manifest.permission.BIND_WALLPAPER, entry.serviceInfo.permission);
		WallpaperInfo info = new WallpaperInfo(app, entry);
		Service service = Robolectric.setupService(Class.forName(entry.serviceInfo.name).asSubclass(Service.class));
		// IWallpaperService is a hidden interface, so it is reached by reflection. asInterface
		// wraps the binder the service returns from onBind.
		Object wallpaperService = Class.forName("android.service.wallpaper.IWallpaperService$Stub")
				.getMethod("asInterface", IBinder.class).invoke(null, service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
		Class<?> connectionType = Class.forName("android.service.wallpaper.IWallpaperConnection");
		Object[] engine = new Object[1];
		// This proxy stands in for the system's connection. Only attachEngine matters, because it
		// hands over the engine wrapper. Every other call answers null, except asBinder, which
		// answers a binder.
		Object connection = Proxy.newProxyInstance(connectionType.getClassLoader(), new Class<?>[]{connectionType}, (proxy, method, args) -> {
			if (method.getName().equals("attachEngine")) {
				engine[0] = args[0];
			}
			return method.getName().equals("asBinder") ? new Binder() : null;
		});
		// attach is found by name rather than by its parameter types.
		for (Method method : wallpaperService.getClass().getMethods()) {
			if (method.getName().equals("attach")) {
				method.invoke(wallpaperService, connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER,
						preview, width, height, new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, info);
			}
		}
		// The engine is created on the main looper, so engine[0] is only set once the looper has
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		// The wrapper keeps the engine in its private mEngine field.
		Field field = engine[0].getClass().getDeclaredField("mEngine");
		field.setAccessible(true);
		return (WallpaperService.Engine) field.get(engine[0]);
	}

	/**
	 * Plays the GL thread of a new GL context on a width x height surface (EGL has no native
	 * library here: the thread GLSurfaceView starts on the surface stops at EGLContext). Its GL10
	 * notes the projection and where each texture is drawn, in GL pixels (y up).
	 */
	public static class Frame implements InvocationHandler {
		/**
		 * Every GL call made on this object lands in invoke below.
		 */
		public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this);
		public final GLSurfaceView.Renderer renderer;
		public final int width, height;
		public float[] ortho;
		/** The textures by name, in the order made: the background is the first, the moon the second. */
		public final Map<Integer, Bitmap> textures = new HashMap<>();
		public final List<RectF> background = new ArrayList<>();
		public final List<RectF> moon = new ArrayList<>();
		private final List<Object[]> drawn = new ArrayList<>();
		private int names;
		private int bound;
		private Matrix matrix = new Matrix();
		private final Deque<Matrix> stack = new ArrayDeque<>();

		public Frame(WallpaperService.Engine engine, int width, int height) {
			this.width = width;
			this.height = height;
			// The renderer can only be read from a MoonEngine, so the engine must come from
			// MoonWallpaperService.
			renderer = ((MoonWallpaperService.MoonEngine) engine).renderer;
			// This must be set before onSurfaceCreated, which uploads the textures.
			Textures.frame = this;
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, width, height);
		}

		public Frame draw() {
			// Each list holds only the sprites of the latest frame.
			background.clear();
			moon.clear();
			drawn.clear();
			renderer.onDrawFrame(gl);
			return this;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] a) {
			switch (method.getName()) {
				case "glOrthof": ortho = new float[]{(float) a[0], (float) a[1], (float) a[2], (float) a[3]}; break;
				// Texture names count up from 1, so the first texture made is 1 and the second is
				// 2. The name is written at the given offset of the array.
				case "glGenTextures": ((int[]) a[1])[(int) a[2]] = ++names; break;
				case "glBindTexture": bound = (int) a[1]; break;
				case "glLoadIdentity": matrix.reset(); break;
				case "glPushMatrix": stack.push(new Matrix(matrix)); break;
				case "glPopMatrix": matrix = stack.pop(); break;
				// GL multiplies each new transform on the right, so the pre- forms are used here.
				// The z arguments are ignored.
				case "glTranslatef": matrix.preTranslate((float) a[0], (float) a[1]); break;
				// Only the angle is used, so the rotation is taken to be in the screen plane.
				case "glRotatef": matrix.preRotate((float) a[0]); break;
				case "glScalef": matrix.preScale((float) a[0], (float) a[1]); break;
				case "glDrawArrays":
					// the sprites draw the unit square
					RectF rect = new RectF(0, 0, 1, 1);
					// With a rotation, this gives the box around the turned square.
					matrix.mapRect(rect);
					(bound == 1 ? background : moon).add(rect);
					drawn.add(new Object[]{bound, rect});
					break;
				default:
			}
			// Calls such as glGetError get 0, boolean calls get false, and the rest get null.
			return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
		}

		/** The last frame as it would show: the textures painted where they were drawn, on black. */
		public Bitmap picture() {
			Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(picture);
			canvas.drawColor(Color.BLACK);
			// Smooths the textures when they are scaled.
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			for (Object[] sprite : drawn) {
				RectF rect = (RectF) sprite[1];
				// Converts GL y (up) to Canvas y (down). For example, with height 800, a rect with
				// top 600 and bottom 700 is painted from 100 to 200.
				canvas.drawBitmap(textures.get((Integer) sprite[0]), null,
						new RectF(rect.left, height - rect.bottom, rect.right, height - rect.top), paint);
			}
			return picture;
		}
	}
}
