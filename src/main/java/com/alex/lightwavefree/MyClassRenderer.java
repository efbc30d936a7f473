/*
 * Renders a stack of translucent, tilted, wavy layers with OpenGL ES 2.0 and lets touches push
 * ripples through them. ScreenChanged builds the layout from the surface aspect ratio and the
 * Bright and PolarLight settings: strip indices, column x positions, per-vertex fade and each
 * layer's tilt and vertical offset. Each onDrawFrame runs Spectr, Wave0, GetVertex and GetNormal
 * in that order. Spectr advances three bouncing phase clocks and fills colours, and Wave0 computes
 * heights and the touch ripple grid. All four write the shared static arrays in the same layer,
 * row, column order. onDrawFrame then orbits the camera from LwpService angles and draws one
 * triangle strip, while onTouchEvent only stores a position and a strength that Wave0 consumes and
 * decays.
 */
package com.alex.lightwavefree;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The three Renderer callbacks are invoked by GLSurfaceView on its GL thread; onTouchEvent only
 * writes xdown, ydown and move_0, which Wave0 reads on the next frame.
 */
public class MyClassRenderer implements GLSurfaceView.Renderer {
	/**
	 * Surface size in pixels, written by onSurfaceChanged and read by ScreenChanged and the touch
	 * mapping in Wave0; static, so every instance shares it, and it is zero until onSurfaceChanged
	 * first runs.
	 */
	public static int height0,width0;
	/**
	 * Created in onSurfaceCreated, which GLSurfaceView runs before the first onDrawFrame, so
	 * onDrawFrame can use it directly.
	 */
	private Shader mShader;
	/**
	 * width_0 is the PolarLight value ScreenChanged last applied, sizeindex1 the number of indices
	 * really filled and drawn, threadH the hash of the thread that ran onSurfaceCreated, and
	 * gridRows the ripple-grid rows in use.
	 */
	private int width_0 = 100, sizeindex1, threadH = 0, gridRows = 0;
	/**
	 * Start time in milliseconds of the previous frame, for the 33 ms cap; zero before the first
	 * frame, so that frame never sleeps.
	 */
	private long fps1 = 0;
	/**
	 * phaseL, phaseS and phaseJ are animation clocks shared by Spectr and Wave0, each bouncing
	 * between 0 and 10π with its own step; xdown and ydown are the last touch in pixels, move_0
	 * its strength.
	 */
	private float phaseL, phaseS, phaseJ, phaseLStep, phaseSStep, phaseJStep, xdown, ydown, move_0;
	/**
	 * smax is the highest layer index in use, Settings.Bright + 6, and smax1 the Bright value it
	 * came from. Arrays hold smax0 + 1 = 12 layers, so smax must stay at or below 11 (Bright at
	 * most 5); several formulas divide by smax, so it must not be zero.
	 */
	private int smax = 0,smax1 = 0;
	/**
	 * Columns 0..imax (51), rows 0..jmax (6) per layer, layers 0..smax0 (12). sizeindex0 = 51*6*12
	 * = 3672 vertices; sizeindex = 2*(3672+5)+1 = 7355 is the index buffer capacity.
	 */
	private static final int imax = 50, jmax = 5, smax0 = 11, sizeindex0=(imax + 1)*(jmax + 1)*(smax0 + 1), sizeindex=2*(sizeindex0+5)+1;
	/**
	 * backgroundX is each column's x, backgroundRowY each row's offset across its layer before
	 * tilting, and powy a row bend (0.11 j)^4 some wave patterns add or subtract, 0.55^4 ≈ 0.0915
	 * at j = 5.
	 */
	private static final float[] backgroundX = new float[imax + 1],backgroundRowY = new float[jmax + 1],powy = new float[jmax + 1];
	/**
	 * Wave height per vertex, indexed [layer][row][column]; Wave0 writes it each frame, GetVertex
	 * and GetNormal read it.
	 */
	private static final float[][][] backgroundZ = new float[smax0 + 1][jmax + 1][imax + 1];
	/**
	 * World y of each vertex without the ripple offset, computed in Wave0 only to measure touch
	 * distances.
	 */
	private static final float[][][] backgroundY = new float[smax0 + 1][jmax + 1][imax + 1];
	/**
	 * Alpha per row and column, shared by all layers: zero on row 0, rising from about 0.03 at
	 * both row ends to 1 at the middle column.
	 */
	private static final float[][] backgroundAlpha = new float[jmax + 1][imax + 1];
	/**
	 * Row offset rotated by the layer tilt; y_cos also carries the layer's vertical shift and
	 * feeds vertex y, y_sin is subtracted from vertex z.
	 */
	private static final float[][] y_sin = new float[smax0 + 1][jmax + 1];
	private static final float[][] y_cos = new float[smax0 + 1][jmax + 1];
	/**
	 * Unnormalised normal components, filled by GetNormal before being flattened into normal; the
	 * shaders normalise them.
	 */
	private static final float[][][] backgroundNormalX = new float[smax0 + 1][jmax + 1][imax + 1];
	private static final float[][][] backgroundNormalY = new float[smax0 + 1][jmax + 1][imax + 1];
	private static final float[][][] backgroundNormalZ = new float[smax0 + 1][jmax + 1][imax + 1];
	/**
	 * Flat per-vertex arrays in layer, row, column order, three floats each (3*3672 = 11016), so
	 * vertex n sits at offset 3n, matching the indices ScreenChanged writes.
	 */
	private static final float[] normal=new float[3*(imax+1)*(jmax+1)*(smax0+1)],vertex=new float[3*(imax+1)*(jmax+1)*(smax0+1)];
	/**
	 * RGBA per vertex in the same order, so vertex n's colour starts at 4n.
	 */
	private static final float[] color=new float[4*(imax+1)*(jmax+1)*(smax0+1)];
	/**
	 * Ripple grid with one row per (layer, row) pair, 12*6 = 72, plus a spare 73rd row reachable
	 * by the j + 1 neighbour reads; gridZ holds current heights, velocityZ the previous step's.
	 */
	private static final float[][] velocityZ = new float[(jmax+1)*(smax0+1)+1][imax+1],gridZ = new float[(jmax+1)*(smax0+1)+1][imax+1];
	/**
	 * xy_move0 is a snapshot of gridZ taken during the step, and xy_move its smoothed form that
	 * GetVertex adds to vertex y; column 0, column imax and row 0 of xy_move are never written and
	 * keep their initial zero.
	 */
	private static final float[][] xy_move0 = new float[(jmax+1)*(smax0+1)+1][imax+1],xy_move = new float[(jmax+1)*(smax0+1)+1][imax+1];
	/**
	 * Light 100 units out along +z, passed to the fragment shader each frame.
	 */
	private float xLightPosition = 0.0f,yLightPosition = 0.0f,zLightPosition = 100.0f;
	/**
	 * modelMatrix stays identity, so modelViewMatrix equals viewMatrix and the final matrix is
	 * projection × view × model.
	 */
	private float[] modelMatrix = new float[16];
	private float[] viewMatrix = new float[16];
	private float[] modelViewMatrix = new float[16];
	private float[] projectionMatrix = new float[16];
	private float[] modelViewProjectionMatrix = new float[16];
	/**
	 * onDrawFrame recomputes the camera every frame on a sphere of radius 2.5 around the origin.
	 */
	private float xCamera,yCamera,zCamera;
	/**
	 * Direct native-order buffers read by the shader; created once in the constructor and never
	 * reassigned, so the objects linked in onSurfaceCreated are the ones refilled every frame.
	 */
	private FloatBuffer vertexBuffer,normalBuffer,colorBuffer;
	private ShortBuffer indexBuffer;
		/**
		 * Sets the identity model and initial view, allocates every buffer at full smax0 capacity
		 * so any later smax up to 11 fits, then builds the first layout; ScreenChanged must come
		 * last because it writes into indexBuffer.
		 */
		public MyClassRenderer() {
		Matrix.setIdentityM(modelMatrix, 0);
		xCamera = 0.0f;
		yCamera = 0.0f;
		zCamera = 2.5f;
		Matrix.setLookAtM(viewMatrix, 0, xCamera, yCamera, zCamera, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f,0.0f);
		Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		// 3672 vertices × 3 floats × 4 bytes = 44064 bytes, in the platform's native byte order so
		// GL reads the floats as Java wrote them.
		ByteBuffer bb = ByteBuffer.allocateDirect(3*(imax+1)*(jmax+1)*(smax0+1)*4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.position(0);
		bb = ByteBuffer.allocateDirect(3*(imax+1)*(jmax+1)*(smax0+1)*4);
        bb.order(ByteOrder.nativeOrder());
        normalBuffer = bb.asFloatBuffer();
		normalBuffer.position(0);
		// Zero placeholder that ScreenChanged overwrites at once; the position reset matters
		// because put advances the position and ScreenChanged's put starts from wherever it was
		// left.
		short[] index0=new short[sizeindex];
		ByteBuffer cc = ByteBuffer.allocateDirect(2 * sizeindex);
		cc.order(ByteOrder.nativeOrder());
		indexBuffer = cc.asShortBuffer();
		indexBuffer.put(index0);
		indexBuffer.position(0);
		// 3672 × 4 floats × 4 bytes = 58752 bytes; colorBuffer starts at position 0, ready for
		// Spectr's first put.
		cc = ByteBuffer.allocateDirect(4*(imax+1)*(jmax+1)*(smax0+1)*4);
		cc.order(ByteOrder.nativeOrder());
		colorBuffer = cc.asFloatBuffer();
		ScreenChanged();
	}

	/**
	 * Rebuilds everything that depends on surface shape, Bright and PolarLight: indices, column x,
	 * alpha, row offsets and layer tilt. Called from the constructor, from onSurfaceChanged on a
	 * new width and from Spectr on a settings change; the ripple grid is not reset.
	 */
	private void ScreenChanged(){
        int k = 0; 
        smax1 = Settings.Bright;
        // Example: Bright 0 gives smax 6 and seven layers; Bright 5 gives smax 11, the most the
        // arrays hold.
        smax=smax1+6;
		// Upper bound that only sizes the scratch array; for smax = 11 it is (12*6*51+5)*2+1 =
		// 7355, exactly the indexBuffer capacity.
		sizeindex1=((smax + 1)*(jmax + 1)*(imax + 1)+5)*2+1;
        short[] index0 = new short[sizeindex1];

		// triangle strip indices, with repeated vertices joining the rows
		for (int s = 0; s <= smax; s++){ 
			for (int j = 0; j < jmax; j++){
				for (int i = 0; i <= imax; i++){
					// i + j + j*imax equals i + j*(imax+1), so the index is i + j*(imax+1) +
					// s*(imax+1)*(jmax+1). Each strip repeats its first and last vertex, so the
					// jumps between strips form zero-area triangles and the whole mesh draws as
					// one GL_TRIANGLE_STRIP.
					if (i == 0){
						index0[k] = (short) (i + j + j * (imax) + s * (imax + 1) * (jmax + 1));
						k++;
					}
					// Zigzag between rows j and j+1 of one layer. Example for s = 0, j = 0: 0, 0,
					// 51, 1, 52, …, 50, 101, 101, which is 2*51+2 = 104 indices per strip; the
					// largest index, 3671, fits in a short.
					index0[k] = (short) (i+j+j*(imax)+s*(imax+1)*(jmax+1)); 
					k++;
					index0[k] = (short) (i+j+1+(j+1)*(imax)+s*(imax+1)*(jmax+1));
					k++;
					if (i == imax){
						index0[k] = (short) (i+j+1+(j+1)*(imax)+s*(imax+1)*(jmax+1));
						k++;
					}
				}
			}
		}
		// indexBuffer sits at position 0 from the constructor or the previous call, so this writes
		// from the start; the array and the buffer have the same length when smax = 11.
		indexBuffer.put(index0);
		indexBuffer.position(0);
		// Keep the count really written, (smax+1)*jmax*104, for example 7*5*104 = 3640 for smax =
		// 6; onDrawFrame draws exactly this many.
		sizeindex1 = k;

        float ratio = 1.0f * width0/height0;
        width_0 = Settings.PolarLight;
		// Columns span 3*ratio centred on 0, then scale by 0.5 + PolarLight*0.025. Example: ratio
		// 0.5625 and PolarLight 20 give scale 1.0, x from -0.84375 to +0.84375 in steps of
		// 0.03375.
		for (int i = 0; i <= imax; i++){
			backgroundX[i] =3.0f * ratio * (1.0f * i / imax - 0.5f);
			backgroundX[i] = (0.5f + width_0 * 0.025f) * backgroundX[i];
		}

		for (int j = 0; j <= jmax; j++) {
			for (int i = 0; i <= imax; i++) {
				// Fourth root of sin(π i/imax): 1 at column 25, falling toward both ends; the
				// small constant leaves the ends at about (1e-6)^(1/4) ≈ 0.03.
				backgroundAlpha[j][i] = (float) Math.sqrt(Math.sqrt(Math.sin(Math.PI * i / imax) + 0.000001f));
				// Row 0 is fully transparent on every layer.
				if (j == 0) {
					backgroundAlpha[j][i] = 0.0f;
				}
			}
		}
		// Rows pack closer as layers are added: 9/smax is 1.5 for smax = 6 and about 0.82 for smax
		// = 11.
		float hwave = 9.0f / smax;
		for (int j = 0; j <= jmax; j++) {
			// The eighth root of j/jmax bunches rows toward the far edge. With hwave 1.5: row 0
			// gets 1.5*(0.5-0.133) ≈ 0.55 (the constant keeps it off 0.5*hwave), row 1 about
			// -0.48, row 5 exactly -0.75.
			backgroundRowY[j] = (float) (hwave * (0.5f - 1 * Math.sqrt(Math.sqrt(Math
					.sqrt(1.0f * j / jmax + 0.0000001f)))));
			 powy[j] = (float)Math.pow(0.110000f*j,4);
		}
							
		// Zeroes the heights of the layers in use; Wave0 overwrites them for patterns 0 to 43, and
		// any other Settings.Wave value leaves them as last written.
		for (int s = 0; s <= smax; s++) {
			for (int j = 0; j <= jmax; j++) {
				for (int i = 0; i <= imax; i++) {
					backgroundZ[s][j][i] = 0.0f;
				}
			}
		}
				
		// Layer s tilts by θ = 1.57 - 0.78 s/smax, about 90° at s = 0 down to about 45° at s =
		// smax, and shifts vertically by (2.2 + 0.1 smax/6)(s/smax - 0.5). Example with smax = 6:
		// -1.15 at s = 0 to +1.15 at s = 6.
		for (int s = 0; s <= smax; s++) {
			for (int j = 0; j <= jmax; j++) {
				y_cos[s][j] = (float) (backgroundRowY[j]*Math.cos(1.57f-0.78f*s/smax)+(2.2f+0.1f*smax/6.0f)*(-0.5f+1.0f*s/smax));
				y_sin[s][j] = (float) (backgroundRowY[j]*Math.sin(1.57f-0.78f*s/smax));
			}
		}
		// One grid row per (s, j); the row after the last one is left for the ripple stencil.
		gridRows = (smax + 1) * (jmax + 1);
	}
	
	/**
	 * Down and move both record the pointer in pixels and restart the strength at 1; up, cancel
	 * and any other action are ignored, so a push simply fades out in Wave0.
	 */
	public void onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xdown = event.getX();
			ydown = event.getY();
			move_0 = 1.0f;
			break;
		case MotionEvent.ACTION_MOVE:
			xdown = event.getX();
			ydown = event.getY();
			move_0 = 1.0f;
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: Spectr may call ScreenChanged and moves the phases Wave0 reads, and GetVertex
	 * and GetNormal read the heights Wave0 has just written.
	 */
	@Override
	public void onDrawFrame(GL10 arg0) {
		// Sleeps out the rest of 33 ms since the previous frame started, capping near 30 frames
		// per second; fps2 > 0 skips the sleep when the clock did not advance, and an interrupt
		// just ends the sleep early.
		long fps2 = System.currentTimeMillis() - fps1;
		if (fps2 > 0 && fps2 < 33) {
			try {
				Thread.sleep(33 - fps2);
			} catch (InterruptedException e) {
			}
		}
		// Stamped after the sleep, so the next frame's interval is measured from when this frame's
		// work began.
		fps1 = System.currentTimeMillis();
		Spectr();
		Wave0();
		GetVertex();
		GetNormal();
		
		// Orbits at distance 2.5: -ay turns the camera about the y axis, then -az about the x
		// axis, both in radians. Example: ay = az = 0 gives (0, 0, 2.5); since x² + dir_z² = 6.25
		// and y² + z² = dir_z², the distance stays 2.5 for any angles.
		float scene_y=-LwpService.ay, scene_z=-LwpService.az,dir_z;
		zCamera = 2.5f;
		xCamera = (float) (-zCamera*Math.sin(scene_y));
		dir_z=(float) (zCamera*Math.cos(scene_y));
		zCamera=(float) (dir_z*Math.cos(scene_z));
		yCamera=(float) (dir_z*Math.sin(scene_z));
		// Looks at the origin with +y up, then rebuilds projection × view × model using the
		// projection from onSurfaceChanged.
		Matrix.setLookAtM(viewMatrix, 0, xCamera, yCamera, zCamera, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f,0.0f);
		Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
		// The fragment shader uses the camera position for the specular term and the light
		// position for diffuse and specular.
		mShader.linkModelViewProjectionMatrix(modelViewProjectionMatrix);
		mShader.linkCamera(xCamera, yCamera, zCamera);
		mShader.linkLightSource(xLightPosition,yLightPosition,zLightPosition);
		// Clears and draws only on the thread that ran onSurfaceCreated, matched by hash code;
		// sizeindex1 indices from the client-side index buffer form the single strip ScreenChanged
		// built.
		if (Thread.currentThread().hashCode() == threadH) {
			synchronized (Thread.currentThread()) {
				GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
				 GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, sizeindex1, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
			}
		}
	}

	/**
	 * Only a width change rebuilds the layout, storing width0 and height0 together; a new height
	 * with the same width keeps the old values and the old geometry.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		// Half-height 0.055 at the near plane 0.1 gives a vertical half-angle of atan(0.55) ≈
		// 28.8°, about 58° in all, widened by the aspect ratio; the far plane at 10 lies well past
		// the 2.5-unit orbit.
		float f=0.055f, z_near=0.1f, z_far=10.0f;
        if (width0 != width) {
        	width0 = width; height0 = height;
        	ScreenChanged();
        }
		// Builds the final matrix here too, using whatever view is current; onDrawFrame recomputes
		// it every frame.
		Matrix.frustumM(projectionMatrix, 0,-f*ratio, f*ratio,-f, f, z_near, z_far);
		Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
	}

	/**
	 * Runs on the GL thread when a context is created: records that thread for onDrawFrame's
	 * check, enables blending, compiles the shaders and links the three attribute buffers through
	 * Shader.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    threadH = Thread.currentThread().hashCode();
	    GLES20.glEnable(GLES20.GL_BLEND);
	    // result = src × alpha + dst × (1 - alpha), so row 0 (alpha 0) leaves the background
	    // untouched and mid-row vertices cover what lies behind.
	    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Passes world position, normalised normal and colour through and projects with the
        // matrix; with an identity model matrix a_vertex is already in world space, so the
        // fragment stage can compare it directly with the light and camera uniforms.
        String vertexShaderCode =
        	"uniform mat4 u_modelViewProjectionMatrix;" +
        	"attribute vec3 a_vertex;" +
        	"attribute vec3 a_normal;" +
                        "attribute vec4 a_color;" +
        	"varying vec3 v_vertex;" +
        	"varying vec3 v_normal;" +
                "varying vec4 v_color;" +
        	"void main() {" +
        	"v_vertex=a_vertex;" +
        	"vec3 n_normal=normalize(a_normal);" +
        	"v_normal=n_normal;" +
                "v_color=a_color;" +
        	"gl_Position = u_modelViewProjectionMatrix * vec4(a_vertex,1.0);" +
         	"}";
        	
        // Lighting with ambient 0.1, diffuse 0.8 × max(N·L, 0) and specular 0.2 × max(V·R, 0)^20,
        // multiplied into all four channels, alpha included. Example: facing the light head-on
        // with no highlight gives 0.9, so alpha 1 becomes 0.9; facing away leaves 0.1.
        String fragmentShaderCode =
        	"precision mediump float;" +
        	"uniform vec3 u_camera;" +
        	"uniform vec3 u_lightPosition;" +
        	"varying vec3 v_vertex;" +
        	"varying vec3 v_normal;" +
                "varying vec4 v_color;" +
         	"void main() {" +
        	"vec3 n_normal=normalize(v_normal);" +
        	"vec3 lightvector = normalize(u_lightPosition - v_vertex);" +
        	"vec3 lookvector = normalize(u_camera - v_vertex);" +
        	"float ambient=0.1;" +
        	"float k_diffuse=0.8;" +
        	"float k_specular=0.2;" +
        	"float diffuse = k_diffuse * max(dot(n_normal, lightvector), 0.0);" +
        	"vec3 reflectvector = reflect(-lightvector, n_normal);" +
        	"float specular = k_specular * pow( max(dot(lookvector,reflectvector),0.0), 20.0 );" +
        	  "gl_FragColor = (ambient+diffuse+specular)*v_color;" +
         	"}";

        // Needs the GL context that is current during onSurfaceCreated; the buffers are linked
        // once and only their contents change afterwards.
        mShader=new Shader(vertexShaderCode,fragmentShaderCode);
	 	mShader.linkVertexBuffer(vertexBuffer);
        mShader.linkNormalBuffer(normalBuffer);
        mShader.linkColorBuffer(colorBuffer);
	}

	/**
	 * Advances the phase clocks and refills every vertex colour of the layers in use by the
	 * pattern Settings.Spectr selects, 0 to 20; any other value writes nothing, so the last
	 * frame's colours (zeros at start) stay. Every pattern takes alpha from backgroundAlpha.
	 */
	private void Spectr(){
	   	 // Runs before any colour is written, so smax below already reflects the new Bright value.
	   	 if (width_0 != Settings.PolarLight || smax1 != Settings.Bright)
	    		ScreenChanged();
	   	 // Each phase bounces between 0 and 10π with a random step. For phaseL, nextInt(110) gives
	   	 // 0..109, so downward steps fall in -0.052..-0.1065 and upward ones in 0.054..0.1135;
	   	 // steps and phases start at 0, so the first call picks upward steps.
	   	 Random rnd = new Random();
	   	 if (phaseL >= 10*Math.PI )
	   		 phaseLStep = -0.052f - 0.0005f*rnd.nextInt(110);
	   	 if (phaseL <= 0)
	   		 phaseLStep = 0.054f + 0.0005f*rnd.nextInt(120);
	   	 
	   	 if (phaseS >=10*Math.PI )
	   		 phaseSStep = -0.053f - 0.0005f*rnd.nextInt(130) ;
	   	 if (phaseS <=  0)
	   		 phaseSStep = 0.055f + 0.0005f*rnd.nextInt(115) ;
	   	 
	   	 if (phaseJ >= 10*Math.PI )
	   		 phaseJStep = -0.051f - 0.0005f*rnd.nextInt(125) ;
	   	 if (phaseJ <=  0)
	   		 phaseJStep = 0.056f + 0.0005f*rnd.nextInt(105) ;
	   	 
	   	 float xf0,yf0,sr,sg,sb,rr,rg,rb,sinx,af0;
	   	 // Each frame moves a phase by 0.025 × step × Speed. Example: step 0.054 and Speed 10 give
	   	 // 0.0135 per frame, about 2300 frames (roughly 78 s at 30 fps) from 0 to 10π; Speed 0
	   	 // freezes colours and waves.
	   	 phaseL += 0.025f*phaseLStep*Settings.Speed;
	   	 phaseS += 0.025f*phaseSStep*Settings.Speed;
	   	 phaseJ += 0.025f*phaseJStep*Settings.Speed;
		 // k advances four floats per vertex; exactly one branch matches a valid pattern, ending k
		 // at 4 × (smax+1) × 6 × 51.
		 int spectr0 = Settings.Spectr,k = 0;
		 // Pattern 0: three phase-driven layer offsets, each added to a hump sin(0.0628 i) that
		 // rises from 0 at column 0 to 1 at column 25, then absolute value clamped to 1. Example:
		 // column 25 with xf0 = 0 gives red 1.
		 if (spectr0==0){
		   	 for (int s = 0; s <= smax; s++){
			   	 xf0 = (float) Math.sin(0.785f*s+0.25f*phaseL);
			   	 yf0 = (float) Math.sin(1.57f*s+0.25f*phaseS);
			   	 af0 = (float) Math.sin(2.355f*s+0.25f*phaseJ);
				 for (int j = 0; j <= jmax; j++){
					for (int i = 0; i <= imax; i++){
						 sinx= (float) Math.sin(0.0628f*i);
						 rr = Math.abs(sinx+xf0);
						 rg = Math.abs(sinx+yf0);
						 rb = Math.abs(sinx+af0);
						 if (rr>1) rr=1;
						 if (rg>1) rg=1;
						 if (rb>1) rb=1;
						 color[k]=rr;
						 k=k+1;
						 color[k]=rg;
						 k=k+1;
					 	 color[k]=rb;
						 k=k+1;
						 color[k]=backgroundAlpha[j][i];
						 k=k+1;
					}
				}
			}
		}
		// Pattern 1: colour depends only on layer and row, so each row is one solid colour; sr, sg
		// and sb lie in 0..1.57 and the row offsets shift each channel differently.
		if (spectr0==1){
			for (int s = 0; s <= smax; s++){
				sr = (float) Math.abs(1.57f*Math.sin(0.400f*s+phaseL));
				sg = (float) Math.abs(1.57f*Math.sin(0.500f*s+phaseS));
				sb = (float) Math.abs(1.57f*Math.sin(0.600f*s+phaseJ));
				for (int j = 0; j <= jmax; j++){					
					 xf0 = (float) (1.57f*Math.sin(0.200f*j));
					 yf0 = (float) (1.57f*Math.sin(0.200f*j+0.25f));
					 af0 = (float) (1.57f*Math.sin(0.200f*j+0.5f));
					 rr = (float) Math.abs(Math.sin(sr+xf0));
					 rg = (float) Math.abs(Math.sin(sg+yf0));
					 rb = (float) Math.abs(Math.sin(sb+af0));
					for (int i = 0; i <= imax; i++){
						 color[k]=rr;
						 k=k+1;
						 color[k]=rg;
						 k=k+1;
					 	 color[k]=rb;
						 k=k+1;
						 color[k]=backgroundAlpha[j][i];
						 k=k+1;
					}
				}
			}
		}
		// Pattern 2: solid per row too, mixing a layer term (1.5s, 1.75s, 2.0s), a phase and row
		// terms from sines of 0.06283 j shifted by 0, -1.57 and -3.14 plus their pairwise sums.
		if (spectr0==2){
			for (int s = 0; s <= smax; s++){
				for (int j = 0; j <= jmax; j++){					
					 xf0 = (float) (Math.sin(0.06283f*j));
					 yf0 = (float) (Math.sin(0.06283f*j-1.57f));
					 af0 = (float) (Math.sin(0.06283f*j-3.14f));
					sinx= (float) Math.sin(af0+yf0);
					float siny= (float) Math.sin(xf0+af0);
					float sinz= (float) Math.sin(yf0+xf0);
					 rr = (float) Math.abs(Math.sin(1.5f*s+xf0+phaseL+sinx));
					 rg = (float) Math.abs(Math.sin(1.75f*s+yf0+phaseS+siny));
					 rb = (float) Math.abs(Math.sin(2.0f*s+af0+phaseJ+sinz));
					for (int i = 0; i <= imax; i++){
						 color[k]=rr;
						 k=k+1;
						 color[k]=rg;
						 k=k+1;
					 	 color[k]=rb;
						 k=k+1;
						 color[k]=backgroundAlpha[j][i];
						 k=k+1;
					}
				}
			}
		}
	   	// Pattern 3: a gradient along each row; 0.0314 × 50 ≈ 1.57, so each channel moves a
	   	// quarter period from its layer value.
	   	if (spectr0==3){
			for (int s = 0; s <= smax; s++) {
				sr = (float) Math.abs(1.57f*Math.sin(0.400f*s+phaseL));
				sg = (float) Math.abs(1.57f*Math.sin(0.500f*s+phaseS));
				sb = (float) Math.abs(1.57f*Math.sin(0.600f*s+phaseJ));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						 rr = (float) (Math.abs(Math.sin(0.0314f * i + sr)));
						 rg = (float) (Math.abs(Math.sin(0.0314f * i + sg)));
						 rb = (float) (Math.abs(Math.sin(0.0314f * i + sb)));
							 color[k] = rr;
							 k=k+1;
							 color[k] = rg;
							 k=k+1;
					 		 color[k] = rb;
							 k=k+1;
					 		 color[k] = backgroundAlpha[j][i];
							 k=k+1;
					}
				}
			}
		}
		// Pattern 4: one flat colour per layer, identical on every row and column.
		if (spectr0==4){
			for (int s = 0; s <= smax; s++) {
				 rr = (float) (Math.abs(Math.sin(0.5f * s + phaseL)));
				 rg = (float) (Math.abs(Math.sin(0.6f * s + phaseS)));
				 rb = (float) (Math.abs(Math.sin(0.7f * s + phaseJ)));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
							 color[k] = rr ;
							 k=k+1;
							 color[k] = rg ;
							 k=k+1;
						 	 color[k] = rb ;
							 k=k+1;
						 	 color[k] = backgroundAlpha[j][i];
							 k=k+1;
					}
				}
			}
		}
		// Pattern 5: like pattern 0, but the hump sin(0.785 + 0.0314 i + 0.3 j) is shifted per
		// row, staggering the rows.
		if (spectr0==5){
			for (int s = 0; s <= smax; s++) {
				 xf0 = (float) Math.sin(0.785f * s + 0.25f * phaseL);
				 yf0 = (float) Math.sin(1.57f * s + 0.25f * phaseS);
				 af0 = (float) Math.sin(2.355f * s + 0.25f * phaseJ);
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
							 sinx = (float) Math.sin(0.785f + 0.0314f * i+0.3f*j);
							 rr = Math.abs(sinx + xf0);
							 rg = Math.abs(sinx + yf0);
							 rb = Math.abs(sinx + af0);
						if (rr > 1) rr = 1;
						if (rg > 1) rg = 1;
						if (rb > 1) rb = 1;
							 color[k] = rr;
							 k=k+1;
							 color[k] = rg;
							 k=k+1;
						 	 color[k] = rb;
							 k=k+1;
						 	 color[k] = backgroundAlpha[j][i];
							 k=k+1;
					}
				}
			}
		}
		// Pattern 6: |sin| plus a layer term gives 0..2, folded so values above 1.25 become 2.5 -
		// v and red or green below 0.5 become 1 - v. Example: 1.6 → 0.9, 0.2 → 0.8; red and green
		// end in 0.5..1.25, blue in 0..1.25.
		if (spectr0==6){
			for (int s = 0; s <= smax; s++) {
				sr= (float) (Math.abs(Math.sin(0.4f*s+0.5f*(phaseS+phaseJ))));
				sg= (float) (Math.abs(Math.sin(0.3f*s+0.5f*(phaseS+phaseL))));
				sb= (float) (Math.abs(Math.sin(0.2f*s+0.5f*(phaseL+phaseJ))));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
					 		 rr = (float) (Math.abs(Math.sin(0.03f * i+0.2f*phaseL)))+sr;
						 	 rg = (float) (Math.abs(Math.sin(0.04f * i+0.2f*phaseS)))+sg;
						 	 rb = (float) (Math.abs(Math.sin(0.05f * i+0.2f*phaseJ)))+sb;
						if (rr > 1.25f) rr =  2.5f-rr;
						if (rg > 1.25f) rg =  2.5f-rg;
						if (rb > 1.25f) rb =  2.5f-rb;
						if (rr < 0.5f) rr =  1.0f-rr;
						if (rg < 0.5f) rg =  1.0f-rg;
							 color[k] = rr;
							 k=k+1;
							 color[k] = rg;
							 k=k+1;
						 	 color[k] = rb;
							 k=k+1;
						 	 color[k] = backgroundAlpha[j][i];
							 k=k+1;
					}
				}
			}
		}
		// Pattern 7: squared sines in 0..1 from the column angle (0..3.14) and a term growing with
		// (j+1)(s+1); green and blue below 0.5 are mirrored to 1 - v, keeping them in 0.5..1.
		if (spectr0==7){
	   	 for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						float xfx=0.06283f*i;
						float yfy=0.105f*(j+1)*(s+1);
						float af= (float) Math.sin(yfy);
						rr= (float) Math.pow((Math.sin(phaseL+xfx+Math.sin(xfx-phaseJ)+af)),2);
						rg= (float) Math.pow((Math.sin(phaseS+yfy+Math.sin(xfx-phaseL)+af)),2);
						rb= (float) Math.pow((Math.sin(xfx+yfy+phaseJ+Math.sin(xfx-phaseS)+af)),2);
						if (rg < 0.5f) rg =  1.0f-rg;
						if (rb < 0.5f) rb =  1.0f-rb;
							 color[k]=rr;
							 k=k+1;
							 color[k]=rg;
							 k=k+1;
						 	 color[k]=rb;
							 k=k+1;
							 color[k]=backgroundAlpha[j][i];
							 k=k+1;
					}
				}
			}
		}

		// Pattern 8: v = |sin| in 0..1, then v² + √v/5 peaks at 1.2 for v = 1 and is folded by 2 -
		// v, so 1.2 → 0.8.
		if (spectr0==8){
	   	 for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						float xfx=0.5f-0.02f*i; 
						float yfy=0.5f-0.033333f*(j+1)*(s+1);
						rr= (float) (Math.abs(Math.sin(xfx+xfx+phaseL-phaseJ+yfy)));
						rg= (float) Math.abs(Math.sin(phaseS+yfy+xfx-phaseL+yfy));
						rb= (float) Math.abs(Math.sin(xfx+xfx+yfy+yfy+phaseJ-phaseS));
						rr = (float)(rr*rr+(Math.sqrt(rr)/5));
						rg = (float)(rg*rg+(Math.sqrt(rg)/5));
						rb = (float)(rb*rb+(Math.sqrt(rb)/5));
						if (rr > 1) rr =  2.0f-rr;
						if (rg > 1) rg =  2.0f-rg;
						if (rb> 1) rb =  2.0f-rb;
							 color[k]=rr;
							 k=k+1;
							 color[k]=rg;
							 k=k+1;
						 	 color[k]=rb;
							 k=k+1;
							 color[k]=backgroundAlpha[j][i];
							 k=k+1;
					}
				}
			}
		}
		 // Pattern 9: like pattern 3, with layer terms from phase pairs at layer rates 1.0, 1.2
		 // and 1.4.
		 if (spectr0==9){
			for (int s = 0; s <= smax; s++){
				xf0 = (float) Math.abs(1.57f*Math.sin(1.000f*s+0.25f*(phaseS+phaseJ)));
				yf0 = (float) Math.abs(1.57f*Math.sin(1.200f*s+0.25f*(phaseL+phaseJ)));
				af0 = (float) Math.abs(1.57f*Math.sin(1.400f*s+0.25f*(phaseS+phaseL)));
				for (int j = 0; j <= jmax; j++){					
					for (int i = 0; i <= imax; i++){
						 rr = (float) Math.abs(Math.sin(0.0314f*i+xf0));
						 rg = (float) Math.abs(Math.sin(0.0314f*i+yf0));
						 rb = (float) Math.abs(Math.sin(0.0314f*i+af0));
						 color[k]=rr;
						 k=k+1;
						 color[k]=rg;
						 k=k+1;
					 	 color[k]=rb;
						 k=k+1;
						 color[k]=backgroundAlpha[j][i];
						 k=k+1;
					}
				}
			}
		}
		 // Pattern 10: layer terms between 0.785 and 1.785 start each row and |1.12 sin| can pass
		 // 1; red below 0.5 becomes 1 - v and green below 0.4 becomes 0.8 - v, lifting the dark
		 // ends.
		 if (spectr0==10){
			for (int s = 0; s <= smax; s++){
				sr = 0.785f + (float) Math.abs(Math.sin(0.2f*s+phaseL));
				sg = 0.785f + (float) Math.abs(Math.sin(0.3f*s+phaseS));
				sb = 0.785f + (float) Math.abs(Math.sin(0.5f*s+phaseJ));
				for (int j = 0; j <= jmax; j++){					
					for (int i = 0; i <= imax; i++){
						 rr = (float) Math.abs(1.12f*Math.sin(0.5f+0.02f*i+sr));
						 rg = (float) Math.abs(1.12f*Math.sin(0.5f+0.02f*i+sg));
						 rb = (float) Math.abs(1.12f*Math.sin(0.5f+0.02f*i+sb));
						if (rr < 0.5f) rr =  1.0f-rr;
						if (rg < 0.4f) rg =  0.8f-rg;
						 color[k]=rr;
						 k=k+1;
						 color[k]=rg;
						 k=k+1;
					 	 color[k]=rb;
						 k=k+1;
						 color[k]=backgroundAlpha[j][i];
						 k=k+1;
					}
				}
			}
		}
		 // Pattern 11: like pattern 3 with 0.03 per column and a 1.12 gain, so channels reach up
		 // to 1.12.
		 if (spectr0==11){
			for (int s = 0; s <= smax; s++){
				sr = (float) Math.abs(1.57f*Math.sin(0.400f*s+phaseL));
				sg = (float) Math.abs(1.57f*Math.sin(0.500f*s+phaseS));
				sb = (float) Math.abs(1.57f*Math.sin(0.600f*s+phaseJ));
				for (int j = 0; j <= jmax; j++){					
					for (int i = 0; i <= imax; i++){
						 rr = (float) Math.abs(1.12f*Math.sin(0.03f*i+sr));
						 rg = (float) Math.abs(1.12f*Math.sin(0.03f*i+sg));
						 rb = (float) Math.abs(1.12f*Math.sin(0.03f*i+sb));
						 color[k]=rr;
						 k=k+1;
						 color[k]=rg;
						 k=k+1;
					 	 color[k]=rb;
						 k=k+1;
						 color[k]=backgroundAlpha[j][i];
						 k=k+1;
					}
				}
			}
		}
		 // Pattern 12: like pattern 1 with unscaled row offsets; each channel is squared, gained
		 // by 1.12 and clamped to 1, darkening mid values, for example 0.5 → 0.28.
		 if (spectr0==12){
			for (int s = 0; s <= smax; s++){
				sr = (float) Math.abs(1.57f*Math.sin(0.400f*s+phaseL));
				sg = (float) Math.abs(1.57f*Math.sin(0.500f*s+phaseS));
				sb = (float) Math.abs(1.57f*Math.sin(0.600f*s+phaseJ));
				for (int j = 0; j <= jmax; j++){					
					 xf0 = (float) (Math.sin(0.200f*j));
					 yf0 = (float) (Math.sin(0.200f*j+0.25f));
					 af0 = (float) (Math.sin(0.200f*j+0.5f));
					 rr = (float) Math.abs(Math.sin(sr+xf0));
					 rg = (float) Math.abs(Math.sin(sg+yf0));
					 rb = (float) Math.abs(Math.sin(sb+af0));
					 rr = 1.12f*rr*rr;
					 rg = 1.12f*rg*rg;
					 rb = 1.12f*rb*rb;
					 if (rr > 1) rr =  1;
					 if (rg > 1) rg =  1;
					 if (rb > 1) rb =  1;
					for (int i = 0; i <= imax; i++){
						 color[k]=rr;
						 k=k+1;
						 color[k]=rg;
						 k=k+1;
					 	 color[k]=rb;
						 k=k+1;
						 color[k]=backgroundAlpha[j][i];
						 k=k+1;
					}
				}
			}
		}
		 // Pattern 13: a row gradient at 0.04, 0.05 and 0.06 per column plus a phase-pair layer
		 // term, absolute value clamped to 1.
		 if (spectr0==13){
			for (int s = 0; s <= smax; s++){
				 xf0 = (float) Math.sin(1.000f*s+0.25f*(phaseS+phaseJ));
				 yf0 = (float) Math.sin(1.200f*s+0.25f*(phaseL+phaseJ));
				 af0 = (float) Math.sin(1.400f*s+0.25f*(phaseS+phaseL));
				for (int j = 0; j <= jmax; j++){					
					for (int i = 0; i <= imax; i++){
						 rr = (float) Math.abs(Math.sin(0.04f*i+0.2f*phaseL)+xf0);
						 rg = (float) Math.abs(Math.sin(0.05f*i+0.2f*phaseS)+yf0);
						 rb = (float) Math.abs(Math.sin(0.06f*i+0.2f*phaseJ)+af0);
						 if (rr > 1) rr =  1;
						 if (rg > 1) rg =  1;
						 if (rb > 1) rb =  1;
						 color[k]=rr;
						 k=k+1;
						 color[k]=rg;
						 k=k+1;
					 	 color[k]=rb;
						 k=k+1;
						 color[k]=backgroundAlpha[j][i];
						 k=k+1;
					}
				}
			}
		}
		 // Pattern 14: like pattern 0, but the hump sin(0.785 + 0.0314 i) runs from about 0.71 at
		 // both ends to 1 in the middle.
		 if (spectr0==14){
			for (int s = 0; s <= smax; s++) {
				 xf0 = (float) Math.sin(0.785f * s + 0.25f * phaseL);
				 yf0 = (float) Math.sin(1.57f * s + 0.25f * phaseS);
				 af0 = (float) Math.sin(2.355f * s + 0.25f * phaseJ);
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
							 sinx = (float) Math.sin(0.785 + 0.0314f * i);
							 rr = Math.abs(sinx + xf0);
							 rg = Math.abs(sinx + yf0);
							 rb = Math.abs(sinx + af0);
						if (rr > 1) rr = 1;
						if (rg > 1) rg = 1;
						if (rb > 1) rb = 1;

							 color[k] = rr;
							 k=k+1;
							 color[k] = rg;
							 k=k+1;
						 	 color[k] = rb;
							 k=k+1;
						 	 color[k] = backgroundAlpha[j][i];
							 k=k+1;
					}
				}
			}
		}
		 // Pattern 15: |cos(phase + coordinate)| plus a ripple of amplitude 1/15, at most about
		 // 1.067, folded above 1 by 2 - v; yyf grows with (j+1)(s+1) and pp is the distance from
		 // the origin in (xxf, yyf).
		 if (spectr0==15){
			for (int s = 0; s <= smax; s++){
				for (int j = 0; j <= jmax; j++){
					for (int i = 0; i <= imax; i++){
						 float xxf = 0.06283f * i;
						 float yyf = 0.0748f * (j+1)*(s + 1);
						 float pp = (float) Math.sqrt(Math.pow(xxf, 2)+ Math.pow(yyf, 2)+0.0001f);
						 rr = (float) (Math.abs(Math.cos(phaseL+xxf)+(Math.cos(5*Math.PI*Math.sin(yyf*xxf))/15)));
						 rg = (float) (Math.abs(Math.cos(phaseS+yyf)+(Math.sin(5*Math.PI*Math.sin(yyf*xxf))/15)));
						 rb = (float) (Math.abs(Math.cos(phaseJ+pp)+(Math.sin(5*Math.PI*Math.sin(xxf*yyf))/15)));
						 if (rr > 1) rr =  2.0f-rr;
						 if (rg > 1) rg =  2.0f-rg;
						 if (rb > 1) rb =  2.0f-rb;
						 if (rr > 1) rr = 1;
						 if (rg > 1) rg = 1;
						 if (rb > 1) rb = 1;
							 color[k]=rr;
							 k=k+1;
							 color[k]=rg;
							 k=k+1;
						 	 color[k]=rb;
							 k=k+1;
						 	 color[k]=backgroundAlpha[j][i];
							 k=k+1;
					}
				}
			}
		}
		 // Pattern 16: a gradient of 0.02 per column offset by a layer term and a row term, each
		 // channel at its own rate.
		 if (spectr0==16){
			for (int s = 0; s <= smax; s++) {
				 sr = (float) Math.abs(1.57f * Math.sin(0.500f * s + phaseL));
				 sg = (float) Math.abs(1.57f * Math.sin(0.400f * s + phaseS));
				 sb = (float) Math.abs(1.57f * Math.sin(0.300f * s + phaseJ));
				for (int j = 0; j <= jmax; j++) {
					 xf0 = (float) (Math.sin(0.300f * j));
					 yf0 = (float) (Math.sin(0.400f * j - 1.57f));
					 af0 = (float) (Math.sin(0.500f * j - 3.14f));
					for (int i = 0; i <= imax; i++) {
						 rr = (float) (Math.abs(Math.sin(0.02f * i + sr + xf0)));
						 rg = (float) (Math.abs(Math.sin(0.02f * i + sg + yf0)));
						 rb = (float) (Math.abs(Math.sin(0.02f * i + sb + af0)));
							 color[k] = rr;
							 k=k+1;
							 color[k] = rg;
							 k=k+1;
					 		 color[k] = rb;
							 k=k+1;
					 		 color[k] = backgroundAlpha[j][i];
							 k=k+1;
					}
				}
			}
		}
		 // Pattern 17: channels follow cos(xxf + phase) at offsets 0, -0.2 and -0.4 plus a shared
		 // wobble of amplitude 0.1, reaching up to 1.1 unclamped.
		 if (spectr0==17){
			for (int s = 0; s <= smax; s++){
				for (int j = 0; j <= jmax; j++){
					for (int i = 0; i <= imax; i++){
						 float xxf = 0.06283f * i;
						 float yyf = 0.0748f * (j+1)*(s + 1);
						 float pp = (float) Math.sqrt(Math.pow(xxf, 2)+ Math.pow(yyf, 2)+0.0001f);
						 rr = (float) (Math.abs(Math.cos(phaseL+xxf)+(0.1f*(Math.sin(5*Math.sin(pp+xxf))))));
						 rg = (float) (Math.abs(Math.cos(xxf-0.200f+phaseS)+(0.1f*(Math.sin(5*Math.sin(pp+xxf))))));
						 rb = (float) (Math.abs(Math.cos(xxf-0.4f+phaseJ)+(0.1f*(Math.sin(5*Math.sin(pp+xxf))))));
							 color[k]=rr;
							 k=k+1;
							 color[k]=rg;
							 k=k+1;
						 	 color[k]=rb;
							 k=k+1;
						 	 color[k]=backgroundAlpha[j][i];
							 k=k+1;
					}
				}
			}
		}
		 // Pattern 18: like pattern 16 with 0.0628 per column, about half a period (3.14) along a
		 // row.
		 if (spectr0==18){
		    	for (int s = 0; s <= smax; s++) {
					sr = (float) Math.abs(1.57f * Math.sin(0.200f * s + phaseL));
					sg = (float) Math.abs(1.57f * Math.sin(0.250f * s + phaseS));
					sb = (float) Math.abs(1.57f * Math.sin(0.300f * s + phaseJ));
					for (int j = 0; j <= jmax; j++) {
						 xf0 = (float) (Math.sin(0.250f * j));
						 yf0 = (float) (Math.sin(0.250f * j - 1.0f));
						 af0 = (float) (Math.sin(0.250f * j - 2.0f));
						for (int i = 0; i <= imax; i++) {
							 rr = (float) Math.abs(Math.sin(0.0628f * i + sr + xf0));
							 rg = (float) Math.abs(Math.sin(0.0628f * i + sg + yf0));
							 rb = (float) Math.abs(Math.sin(0.0628f * i + sb + af0));
						     color[k]=rr;
						     k=k+1;
						     color[k]=rg;
						     k=k+1;
						 	 color[k]=rb;
						     k=k+1;
						 	 color[k]=backgroundAlpha[j][i];
						     k=k+1;
						}
					}
				}
		   }
		 // Pattern 19: chained, green reads red and blue reads both; each is |sin(…)|, so all stay
		 // in 0..1.
		 if (spectr0==19){
			for (int s = 0; s <= smax; s++){
				for (int j = 0; j <= jmax; j++){
					for (int i = 0; i <= imax; i++){
				   		 float xxf = 0.06283f * i;
						 float yyf = 0.0748f * (j+1)*(s + 1);
						 float pp = (float) Math.sqrt(Math.pow(xxf, 2)+Math.pow(yyf, 2)+0.0001f);
						 rr = (float) Math.abs(Math.sin(2 * Math.cos(phaseL+xxf) - Math.sin(xxf*yyf)));
						 rg = (float) Math.abs(Math.sin(2 * Math.sin(phaseS+yyf) - Math.sin(yyf*pp+rr)));
						 rb = (float) Math.abs(Math.sin(2 * Math.cos(phaseJ+pp) - Math.sin(pp*xxf+rg+rr)));
						 color[k]=rr;
						 k=k+1;
						 color[k]=rg;
						 k=k+1;
					 	 color[k]=rb;
						 k=k+1;
					 	 color[k]=backgroundAlpha[j][i];
						 k=k+1;
					}
				}
			}
		}
		// Pattern 20: the layer term xf0 shifts only red, which can reach 2 unclamped, while green
		// and blue stay in 0..1.
		if (spectr0==20){
			for (int s = 0; s <= smax; s++){
				xf0=(float) Math.sin(1.5f*s+0.5f*(phaseS+phaseJ));
				for (int j = 0; j <= jmax; j++){
					for (int i = 0; i <= imax; i++){
						 rr = (float) Math.abs(Math.sin(0.04f*i+0.2f*phaseL)+xf0);
						 rg = (float) Math.abs(Math.sin(0.05f*i+0.2f*phaseS));
						 rb = (float) Math.abs(Math.sin(0.06f*i+0.2f*phaseJ));
						 color[k]=rr;
						 k=k+1;
						 color[k]=rg;
						 k=k+1;
					 	 color[k]=rb;
						 k=k+1;
					 	 color[k]=backgroundAlpha[j][i];
						 k=k+1;
					}
				}
			}
		}
		// Copies all 14688 floats, filling the buffer exactly; the position reset lets the next
		// frame's put start at 0 instead of overflowing.
		colorBuffer.put(color);
		colorBuffer.position(0);
	}
	
	/**
	 * Computes each vertex's wave height from Settings.Wave (patterns 0 to 43) and
	 * Settings.Height, then injects touches, advances the ripple grid and produces the smoothed
	 * offsets xy_move that GetVertex adds to y.
	 */
	private void Wave0() {
		 // Height scales every pattern's sines linearly; the powy bend is added outside that
		 // scale, so it stays at full size even with Height 0.
		 float xf0, amplitude = Settings.Height;
		 int wave0 = Settings.Wave;
		

		// wave height for the selected pattern
 		if (wave0 == 0) {
			// Pattern 0 is the same for every layer and row: a short and a long sine along the
			// column. Example: Height 10 gives at most 10 × (0.0025 + 0.005) = 0.075.
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(13.0f * phaseJ + 1.04f * i) + 0.005f * Math.sin(2.5f * phaseJ + 0.35f * i)));
					}
				}
			}
		}

		// Patterns 1 and 2 share their sines and bend rows up by powy[j] or down by half of it,
		// +0.0915 or -0.046 at j = 5; many later patterns come in such pairs.
		if (wave0 == 1) {
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(13.0f * (phaseJ + 0.08f * i)) + 0.005f * Math.sin(2.5f * (phaseJ + 0.14f * i))) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 2) {
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(13.0f * (phaseJ + 0.08f * i)) + 0.005f * Math.sin(2.5f * (phaseJ + 0.14f * i))) - 0.5f * powy[j]);
					}
				}
			}
		}

		if (wave0 == 3) {
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(8.0f * (phaseJ + 0.08f * i)) + 0.005f * Math.sin(2.5f * (phaseJ + 0.1f * i))));
					}
				}
			}
		}

		// Patterns 4 and 5 shift the faster sine by xf0 = 2 or 3 × sin(5s/smax + phaseL), so
		// neighbouring layers wave out of step.
		if (wave0 == 4) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(8.0f * (phaseJ + 0.08f * i) + xf0) + 0.005f * Math.sin(2.5f * (phaseS + 0.1f * i))) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 5) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (3.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(8.0f * (phaseJ + 0.08f * i) + xf0) + 0.005f * Math.sin(2.5f * (phaseS + 0.1f * i))) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 6 to 8 add a layer offset inside the fast sine (0.166666 s or 1.57 s), moving
		// each layer's crests further along the row.
		if (wave0 == 6) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(10.0f * (phaseJ + 0.100f * i + 0.166666f * s)) + 0.005f * Math.sin(2.5f * (phaseS + 0.1f * i) + xf0)));
					}
				}
			}
		}

		if (wave0 == 7) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(10.0f * (phaseJ + 0.100f * i + 0.166666f * s)) + 0.005f * Math.sin(2.5f * (phaseS + 0.1f * i) + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 8) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(10.0f * phaseJ + 1.0f * i + 0.2f * j + 1.57f * s) + 0.005f * Math.sin(2.5f * phaseS + 0.25f * i + xf0)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 9 to 11 take the layer shift from sin(0.785 s + phaseL), which repeats every 8
		// layers instead of scaling with smax.
		if (wave0 == 9) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0 * Math.sin(0.785f * s + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(8.0f * phaseJ + 0.785f * i + xf0) + 0.005f * Math.sin(2.5f * phaseS + 0.25f * i + xf0)));
					}
				}
			}
		}

		if (wave0 == 10) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (3.0 * Math.sin(0.785f * s + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(8.0f * phaseJ + 0.785f * i + xf0) + 0.005f * Math.sin(2.5f * phaseS + 0.25f * i + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 11) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (3.0 * Math.sin(0.785f * s + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(8.0f * phaseJ + 0.785f * i + xf0) + 0.005f * Math.sin(2.5f * phaseS + 0.25f * i + xf0)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 12 to 14 add 0.2 j to the first sine, so crests slant across the rows of a
		// layer.
		if (wave0 == 12) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (3.0 * Math.sin(0.785f * s + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(0.4f * i + 0.2f * j + 2.0f * phaseS) + 0.005f * Math.sin(0.2f * i + 2.0f * phaseJ + xf0)));
					}
				}
			}
		}

		if (wave0 == 13) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (3.0 * Math.sin(0.785f * s + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(0.4f * i + 0.2f * j + 2.0f * phaseS) + 0.005f * Math.sin(0.2f * i + 2.0f * phaseJ + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 14) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (3.0 * Math.sin(0.785f * s + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(0.4f * i + 0.2f * j + 2.0f * phaseS) + 0.005f * Math.sin(0.2f * i + 2.0f * phaseJ + xf0)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 15 to 17 use two equal sines at 0.7 and 0.25 per column, with the layer shift
		// on the slower one.
		if (wave0 == 15) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (3.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(0.7f * i + 2.0f * phaseS) + 0.005f * Math.sin(0.25f * i + 2.0f * phaseJ + xf0)));
					}
				}
			}
		}

		if (wave0 == 16) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0 * Math.sin(0.785f * s + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(0.7f * i + 4.0f * phaseS) + 0.005f * Math.sin(0.25f * i + 3.0f * phaseJ + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 17) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (3.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(0.7f * i + 2.0f * phaseS) + 0.005f * Math.sin(0.25f * i + 2.0f * phaseJ + xf0)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 18 to 20 put 2.0 s directly into the first sine as well as the shift xf0;
		// pattern 20 bends down by 0.7 powy.
		if (wave0 == 18) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0 * Math.sin(0.500f * s + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(4.0f * phaseJ + 0.4f * j + 0.5f * i + 2.0f * s + xf0) + 0.005f * Math.sin(3.0f * phaseS + 0.26f * i)));
					}
				}
			}
		}

		if (wave0 == 19) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (1.0 * Math.sin(0.500f * s + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(4.0f * phaseJ + 0.4f * j + 0.5f * i + 2.0f * s + xf0) + 0.005f * Math.sin(3.0f * phaseS + 0.26f * i)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 20) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (1.0 * Math.sin(0.500f * s + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(4.0f * phaseJ + 0.4f * j + 0.5f * i + 2.0f * s + xf0) + 0.005f * Math.sin(3.0f * phaseS + 0.26f * i)) - 0.7f * powy[j]);
					}
				}
			}
		}

		// Pattern 21: two 0.0025 sines, the fast one at a full radian per column with row and
		// layer offsets.
		if (wave0 == 21) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (3.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(5.0f * phaseS + 0.2f * j + 1.0f * i + 0.16666f * s) + 0.0025f * Math.sin(2.0f * phaseJ + 0.5f * i + xf0)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 22 and 23 use a sine at 1 radian per column; pattern 23's layer shift has
		// amplitude 10 and rate 10s/smax.
		if (wave0 == 22) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (3.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0020f * Math.sin(3.0f * phaseJ + 1.0f * i) + 0.0025f * Math.sin(7.0f * phaseS + i * 0.2f + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 23) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (10.0 * Math.sin(10.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0020f * Math.sin(3.0f * phaseJ + 1.0f * i + xf0) + 0.005f * Math.sin(4.0f * phaseS + i * 0.314f)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 24 and 25 differ only in phase speeds and bend direction.
		if (wave0 == 24) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (1.0 * Math.sin(10.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(3.0f * phaseJ + 0.8f * i) + 0.005f * Math.sin(4.0f * phaseS + 0.3f * i + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 25) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (1.0 * Math.sin(10.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(2.0f * phaseJ + 0.8f * i) + 0.005f * Math.sin(2.5f * phaseS + 0.3f * i + xf0)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 26 to 29 have no xf0; the layer index enters each sine directly (0.5 s and s,
		// 0.2 s and s, or 0.2 s and 0.785 s).
		if (wave0 == 26) {
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(3.0f * phaseJ + 0.817f * i + 0.5f * s) + 0.005f * Math.sin(4.0f * phaseS + 0.26f * i + s)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 27) {
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(3.0f * phaseJ + 0.817f * i + 0.5f * s) + 0.005f * Math.sin(4.0f * phaseS + 0.26f * i + s)) - 0.5f * powy[j]);
					}
				}
			}
		}

		if (wave0 == 28) {
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(3.0f * phaseJ + 0.5f * i + 0.2f * j + 0.2f * s) + 0.005f * Math.sin(4.0f * phaseS + 0.25f * i + s)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 29) {
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(3.0f * phaseJ + 0.5f * i + 0.2f * j + 0.2f * s) + 0.005f * Math.sin(4.0f * phaseS + 0.25f * i + 0.785f * s)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 30 and 31 ignore layer and row apart from the bend, so every layer carries the
		// same wave.
		if (wave0 == 30) {
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(3.0f * phaseJ + 0.5f * i) + 0.0025f * Math.sin(4.0f * phaseS + 0.26f * i)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 31) {
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(3.0f * phaseJ + 0.5f * i) + 0.0025f * Math.sin(4.0f * phaseS + 0.26f * i)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 32 and 33 put most of the height, 0.01, in the slow, layer-shifted sine.
		if (wave0 == 32) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (1.0f * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.003f * Math.sin(4.0f * phaseJ + 0.628f * i) + 0.01f * Math.sin(3.0f * phaseS + i * 0.2f + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 33) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (1.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.003f * Math.sin(5.0f * phaseJ + 0.628f * i) + 0.01f * Math.sin(3.0f * phaseS + i * 0.2f + xf0)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 34 and 35 shift by 2 sin(6.28 s/smax + phaseL), one full turn over the stack.
		if (wave0 == 34) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0f * Math.sin(6.28f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0020f * Math.sin(5.0f * phaseJ + 1.0f * i) + 0.005f * Math.sin(2.0f * phaseS + i * 0.3f + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 35) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0f * Math.sin(6.28f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0020f * Math.sin(5.0f * phaseJ + 1.0f * i) + 0.005f * Math.sin(3.0f * phaseS + i * 0.3f + xf0)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 36 and 37 lay a 0.001 ripple at 1.57 per column, a quarter turn, over a 0.005
		// swell.
		if (wave0 == 36) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (1.0f * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.001f * Math.sin(5.0f * phaseS + i * 1.57f) + 0.005f * Math.sin(3.0f * phaseJ + 0.4f * i + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 37) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (1.0f * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.001f * Math.sin(5.0f * phaseS + i * 1.57f) + 0.005f * Math.sin(3.0f * phaseJ + 0.4f * i + xf0)) - 0.5f * powy[j]);
					}
				}
			}
		}

		// Patterns 38 to 41 combine a slanted sine (0.4 j, 0.5 j or -0.4 j) with a layer-shifted
		// one; pattern 39 bends down by 0.7 powy.
		if (wave0 == 38) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(0.3f * i + 0.4f * j + 2.0f * phaseS) + 0.0025f * Math.sin(0.2f * i + 2.0f * phaseJ + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 39) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0 * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(0.36f * i + 0.4f * j + 2.0f * phaseS) + 0.0025f * Math.sin(0.2f * i + 3.0f * phaseJ + xf0)) - 0.7f * powy[j]);
					}
				}
			}
		}

		if (wave0 == 40) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0 * Math.sin(5.0f * s / smax + 2.0f * phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(0.628f * i + 0.5f * j + 2.0f * phaseS) + 0.005f * Math.sin(0.3f * i + 3.0f * phaseJ + xf0)) + powy[j]);
					}
				}
			}
		}

		if (wave0 == 41) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0f * Math.sin(10.0f * s / smax + 2.0f * phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(0.785f * i - 0.4f * j + 2.0f * phaseS) + 0.005f * Math.sin(0.3f * i + 3.0f * phaseJ + xf0)) + powy[j]);
					}
				}
			}
		}

		// Pattern 42 applies the same layer shift to both sines.
		if (wave0 == 42) {
			for (int s = 0; s <= smax; s++) {
				 xf0=(float) (2.0f * Math.sin(5.0f * s / smax + phaseL));
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.0025f * Math.sin(0.5f * i + 5.0f * phaseS + xf0) + 0.004f * Math.sin(0.2f * i + 3.0f * phaseJ + xf0)) + powy[j]);
					}
				}
			}
		}
		
		// Pattern 43: layer index inside both sines, bent down by half powy.
		if (wave0 == 43) {
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						backgroundZ[s][j][i] = (float) (amplitude * (0.005f * Math.sin(0.628f * i + 5.0f * phaseS + 0.2f * j + 0.5f * s) + 0.005f * Math.sin(0.2f * i + 3.0f * phaseJ + s)) - 0.5f * powy[j]);
					}
				}
			}
		}
 
				
		 // js counts (layer, row) pairs in GetVertex's order, so grid row s*(jmax+1) + j belongs
		 // to row j of layer s.
		 float sin0,ratio,ratio_1,i_down,j_down,v,x_down,y_down;
		 int js=0;
		// Same y formula as GetVertex without the ripple term, so touches are tested against the
		// wave surface itself.
		for (int s = 0; s <= smax; s++) {
			sin0=(float) Math.sin(1.57f-0.78f*s/smax);
			for (int j = 0; j <= jmax; j++) {
				for (int i = 0; i <= imax; i++) {
					backgroundY[s][j][i] =0.1f+(backgroundZ[s][j][i] *sin0+y_cos[s][j]);
				}
			}
		}

		// Maps the touch to units of the longer screen side: portrait divides both coordinates by
		// the height (xdown*ratio/width = xdown/height), landscape both by the width. Example on
		// 1080×1920: a touch at (540, 960) gives 0.28125 and 0.5.
		ratio = 1.0f * width0/height0;ratio_1 = 1.0f;
        i_down = xdown*ratio/width0; j_down = 1.0f*ydown/height0;
        float xy0,xy1;
        if (width0>height0){
        	ratio_1 = 1.0f * height0 /width0;
        	i_down = 1.0f*xdown/width0; j_down = ydown*ratio_1/height0;        	
        }
        // Touch strength 0.05 × Settings.Touch, for example 0.5 for Touch 10.
        v=0.05f*Settings.Touch;
		// While strength exceeds 0.5, each vertex within 0.08 of the touch adds v*(0.08 -
		// distance) to its grid cell. Example with v = 0.5: distance 0 adds 0.04, 0.04 adds 0.02,
		// 0.1 adds nothing.
		if (move_0 > 0.5f) { 
			for (int s = 0; s <= smax; s++) {
				for (int j = 0; j <= jmax; j++) {
					for (int i = 0; i <= imax; i++) {
						// Vertex mapped into touch units; 1 - y flips the axis because screen y
						// grows downward. Example in portrait: world x = -1.25 ratio maps to 0 and
						// +1.25 ratio to ratio, the right edge.
						x_down = i_down -0.4f*ratio_1*(backgroundX[i]+1.25f*ratio);
						y_down = ratio*(j_down - 0.5f*ratio_1*(1.0f-backgroundY[s][j][i]));
						xy0=(float)Math.hypot(x_down,y_down);
						xy1=v*(0.08f-xy0);
						if (xy1 < 0) xy1 = 0;
						gridZ[js][i]=gridZ[js][i]+xy1; 
					}
					// After a touch, gridRows is (smax+1)*(jmax+1), for example 72 for smax = 11,
					// the same value ScreenChanged sets.
					js=js+1;gridRows=js;
				}
			}
		}
		// Decays every frame whether used or not, so one touch event feeds five frames: 1, 0.85,
		// 0.72, 0.61 and 0.52 all exceed 0.5.
		move_0 = move_0*0.85f;

		// propagate and damp the touch ripples over the height grid
	float na=0.95f;
		// Two-buffer ripple step. gridZ holds the current heights and velocityZ the previous
		// frame's. The next height is half the four-neighbour sum minus the previous value. Only
		// interior cells are computed, so the j-1, j+1, i-1 and i+1 reads stay in range. Row
		// gridRows itself is still read, so gridRows must stay below the (jmax+1)*(smax0+1)+1
		// rows allocated.
		for (int j = 1; j < gridRows; j++){
			for (int i = 1; i < imax; i++){			
				// Example: a lone 0.04 impulse gives each neighbour 0.5 × 0.04 = 0.02, damped to
				// 0.019 below; the next step the centre gets 0.5 × 4 × 0.019 - 0.04 = -0.002, so
				// the disturbance spreads and the centre swings back.
				velocityZ[j][i] = 0.5f * (gridZ[j - 1][i] + gridZ[j + 1][i] +  
                gridZ[j][i - 1] + gridZ[j][i + 1]) - velocityZ[j][i];
			}
		}
		
		// Buffer swap over every cell through row gridRows, border included: new heights damped by
		// 0.95 become current, the old current ones become previous.
		for (int j = 0; j <= gridRows; j++){
			for (int i = 0; i <= imax; i++){	
					xy_move0[j][i] = gridZ[j][i];
					gridZ[j][i] = velocityZ[j][i]*na;
					velocityZ[j][i] = xy_move0[j][i];
			}
		}

		 // Display smoothing of the heights from before this step: half the cell plus an eighth of
		 // each of four neighbours, weights summing to 1.
		 for (int j = 1; j < gridRows; j++){
			for (int i = 1; i <imax; i++){			
				xy_move[j][i] = 0.5f* xy_move0[j][i]+0.125f * (xy_move0[j-1][i] +xy_move0[j][i-1]+  
                xy_move0[j+1][i]+xy_move0[j][i+1]);
			}
		 }
}

	/**
	 * Tilts each layer's local pair (row offset, wave height) by θ = 1.57 - 0.78 s/smax about the
	 * x axis, then shifts y by the layer offset plus 0.1; the ripple offset xy_move raises y
	 * alone.
	 */
	private void GetVertex() {
		int k = 0,js=0;
		float sin0,cos0; 
		for (int s = 0; s <= smax; s++) {
			// At s = 0, sin0 ≈ 1 and cos0 ≈ 0, so height goes almost entirely into y and the row
			// offset into -z, leaving the layer nearly flat; at s = smax, θ ≈ 0.79 tilts it about
			// 45°.
			sin0=(float) Math.sin(1.57f-s*0.78f/smax);
			cos0=(float) Math.cos(1.57f-s*0.78f/smax);
			for (int j = 0; j <= jmax; j++) {
				for (int i = 0; i <= imax; i++) {
					vertex[k]=backgroundX[i];
					k=k+1;
					// Row js of xy_move pairs with this (s, j), the same numbering Wave0 used for
					// the touch impulses.
					vertex[k]=0.1f+((backgroundZ[s][j][i]+xy_move[js][i])*sin0+y_cos[s][j]);
					k=k+1;
					vertex[k]=backgroundZ[s][j][i]*cos0-y_sin[s][j];
					k=k+1;
				}
				js=js+1;
			}
		}
		// Writes all 11016 floats, including leftover entries past the layers in use, which no
		// index reaches.
		vertexBuffer.put(vertex);
		vertexBuffer.position(0);
	}

	/**
	 * Estimates each vertex normal from height differences along the column (spacing dx0) and
	 * across rows (spacing dy0): forward differences where a next neighbour exists, backward ones
	 * in the last column, last row and corner.
	 */
	private void GetNormal(){
		// Weights the z component against the slopes: Segment 25 gives 1.0, Segment 0 gives 0.5; a
		// larger dx keeps normals nearer the z axis, so the same waves shade more flatly.
		float dx=0.02f*(Settings.Segment+25);
        int k=0; 
   	 	// Constant column spacing, for example 0.03375 for ratio 0.5625 and PolarLight 20; row
   	 	// spacing dy0 varies per row and is negative because backgroundRowY falls as j grows.
   	 	float dx0 = backgroundX[1]-backgroundX[0]; 
         for (int s = 0; s <= smax; s++){ 
	        for (int j = 0; j < jmax; j++){
                for (int i = 0; i < imax; i++){
        	   		 // With dx and dx0 positive, -dy0*dx*dx0 is positive, so a flat layer gets
        	   		 // normals (0, 0, positive); slopes along the row tilt x and slopes across
        	   		 // rows tilt y.
        	   		 float dy0 = backgroundRowY[j + 1]-backgroundRowY[j];
                     backgroundNormalX[s][j][i] =  dy0*((backgroundZ[s][j][i + 1]) - (backgroundZ[s][j][i]));
                     backgroundNormalY[s][j][i] =  dx0*(((backgroundZ[s][j + 1][i]) - (backgroundZ[s][j][i])));
                     backgroundNormalZ[s][j][i] =  -dy0*dx*dx0;
                 } 
             } 
         } 

         for (int s = 0; s <= smax; s++){ 
	         for (int j = 0; j < jmax; j++){
                 float dy0 = backgroundRowY[j + 1]-backgroundRowY[j];
                 // No column after imax, so the backward difference z[imax-1] - z[imax] is negated
                 // to keep the forward orientation.
                 backgroundNormalX[s][j][imax] =  -dy0*((backgroundZ[s][j][imax - 1]) - (backgroundZ[s][j][imax]));
                 backgroundNormalY[s][j][imax] =  dx0*(((backgroundZ[s][j + 1][imax]) - (backgroundZ[s][j][imax])));
                 backgroundNormalZ[s][j][imax] =  dx*dx0*(-dy0);
             } 
        } 
         // The last row has no row after it, so dy0 and the across-row difference come from the
         // row before, in the same orientation as the forward ones.
         for (int s = 0; s <= smax; s++){ 
        	 for (int i = 0; i < imax; i++){ 
                 float dy0 = backgroundRowY[jmax]-backgroundRowY[jmax - 1]; 
                 backgroundNormalX[s][jmax][i] =  dy0*(backgroundZ[s][jmax][i + 1] - (backgroundZ[s][jmax][i]));
                 backgroundNormalY[s][jmax][i] =  dx0*(backgroundZ[s][jmax][i + 1] - (backgroundZ[s][jmax - 1][i + 1]));
                 backgroundNormalZ[s][jmax][i] =  -dx*dx0*dy0;
             } 
         }
         // The corner vertex has no neighbour in either direction, so both differences look
         // backward, with their signs flipped like the last column's.
         for (int s = 0; s <= smax; s++){ 
             float dy0 = backgroundRowY[jmax]-backgroundRowY[jmax - 1]; 
             backgroundNormalX[s][jmax][imax] =  -dy0*(backgroundZ[s][jmax][imax - 1] - (backgroundZ[s][jmax][imax]));
             backgroundNormalY[s][jmax][imax] =  -dx0*(backgroundZ[s][jmax - 1][imax] - (backgroundZ[s][jmax][imax]));
             backgroundNormalZ[s][jmax][imax] =  -dx*dy0*dx0;
         }
 		// Flattened into the shared per-vertex order; the shader normalises, so only direction
 		// matters, not the scale dy0 and dx0 bring in.
 		for (int s = 0; s <= smax; s++) {
     		for (int j = 0; j <= jmax; j++) {
     			for (int i = 0; i <= imax; i++) {
 					normal[k]=backgroundNormalX[s][j][i];
 					k=k+1;
 					normal[k]=backgroundNormalY[s][j][i];
 					k=k+1;
 					normal[k]=backgroundNormalZ[s][j][i];
 					k=k+1;
 				}
 			}
 		}
 		// Position reset so the next frame's put starts at index 0.
 		normalBuffer.put(normal);
 		normalBuffer.position(0);	
	}
	
}
