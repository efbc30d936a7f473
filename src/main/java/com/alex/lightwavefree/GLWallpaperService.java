/*
 * Lets a subclass's engine render OpenGL ES as a wallpaper. Its setters configure a hidden
 * GLSurfaceView whose getHolder returns the engine's holder. Visibility changes pause or resume
 * the GL thread, and onDestroy stops that thread through the view's detach hook.
 */
package com.alex.lightwavefree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Wallpaper service whose engines draw with OpenGL. Each engine keeps a GLSurfaceView that is never
 * put in a window; it renders on the wallpaper's own surface instead.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * The GL thread, the ES context and the renderer calls all come from GLSurfaceView. Only its
	 * holder is swapped for the engine's, so surface events of the wallpaper reach that thread.
	 */
	public class GLEngine extends Engine {
		/**
		 * Created along with the engine, so the setters below already work from a subclass
		 * constructor.
		 */
		private final WallpaperGLSurfaceView glSurfaceView = new WallpaperGLSurfaceView(
				GLWallpaperService.this);

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Touches reach onTouchEvent only once they are turned on.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible)
				glSurfaceView.onResume();
			else
				glSurfaceView.onPause();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			glSurfaceView.onDestroy();
		}

		/**
		 * Call this before setRenderer; GLSurfaceView rejects a version change once its GL thread
		 * exists.
		 */
		protected void setEGLContextClientVersion(int version) {
			glSurfaceView.setEGLContextClientVersion(version);
		}

		protected void setRenderer(GLSurfaceView.Renderer renderer) {
			glSurfaceView.setRenderer(renderer);
		}

		/**
		 * Call this after setRenderer, which starts the GL thread that this mode is handed to.
		 */
		protected void setRenderMode(int renderMode) {
			glSurfaceView.setRenderMode(renderMode);
		}

		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			/** Ends the GL thread, as a view leaving its window does. */
			void onDestroy() {
				super.onDetachedFromWindow();
			}
		}
	}
}
