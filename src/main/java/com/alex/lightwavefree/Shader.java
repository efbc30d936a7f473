/*
 * Compiles a vertex and a fragment shader, links them, makes the program current and caches three
 * uniform locations, all in the constructor. The renderer then calls the link methods. Attribute
 * links look up a location by name and point it at a client-side float buffer. Uniform links write
 * the matrix, camera and light position to the cached locations. Every call must run on the thread
 * that holds the GL context.
 */
package com.alex.lightwavefree;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * One GLSL program, built from the two sources and made current. The link methods feed the
 * attributes and uniforms that the renderer's shader code names.
 */
public class Shader {
	private final int program, modelViewProjectionMatrixHandle, cameraHandle, lightPositionHandle;

	public Shader(String vertexShaderCode, String fragmentShaderCode) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode));
		GLES20.glLinkProgram(program);
		// Made current once here, because the uniform writes below only reach the program in use.
		GLES20.glUseProgram(program);
		// Uniform locations are fixed once the program is linked, so each frame's links reuse them.
		modelViewProjectionMatrixHandle = GLES20.glGetUniformLocation(program,
				"u_modelViewProjectionMatrix");
		cameraHandle = GLES20.glGetUniformLocation(program, "u_camera");
		lightPositionHandle = GLES20.glGetUniformLocation(program, "u_lightPosition");
	}

	private int loadShader(int type, String shaderCode) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * size is the number of floats per vertex: 3 for positions and normals, 4 for colours. Stride
	 * 0 means the values are packed back to back.
	 */
	private void linkAttribute(String name, int size, FloatBuffer buffer) {
		int handle = GLES20.glGetAttribLocation(program, name);
		GLES20.glEnableVertexAttribArray(handle);
		// A client-side array is read at each draw, so the renderer's later puts are drawn.
		GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, 0, buffer);
	}

	public void linkVertexBuffer(FloatBuffer vertexBuffer) {
		linkAttribute("a_vertex", 3, vertexBuffer);
	}

	public void linkNormalBuffer(FloatBuffer normalBuffer) {
		linkAttribute("a_normal", 3, normalBuffer);
	}

	public void linkColorBuffer(FloatBuffer colorBuffer) {
		linkAttribute("a_color", 4, colorBuffer);
	}

	public void linkModelViewProjectionMatrix(float[] modelViewProjectionMatrix) {
		GLES20.glUniformMatrix4fv(modelViewProjectionMatrixHandle, 1, false,
				modelViewProjectionMatrix, 0);
	}

	public void linkCamera(float xCamera, float yCamera, float zCamera) {
		GLES20.glUniform3f(cameraHandle, xCamera, yCamera, zCamera);
	}

	public void linkLightSource(float xLightPosition, float yLightPosition, float zLightPosition) {
		GLES20.glUniform3f(lightPositionHandle, xLightPosition, yLightPosition, zLightPosition);
	}
}
