package app.video;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

/**
 * The GL program that draws the SurfaceTexture image into the encoder surface, with its handles,
 * matrices and vertices. SurfaceEncoder fills it in configureEncoder.
 */
public final class GlInput {
	/** -1 while no texture exists. */
	public int textureId = -1;
	public int program;
	public int positionHandle;
	public int textureCoordHandle;
	public int mvpMatrixHandle;
	public int stMatrixHandle;
	public float[] mvpMatrix;
	public float[] stMatrix;
	public FloatBuffer vertices;

	public static void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			throw new RuntimeException(op + ": glError " + error);
		}
	}

	public static void checkLocation(String label, int location) {
		if (location < 0) {
			throw new RuntimeException("Unable to locate '" + label + "' in program");
		}
	}

	/**
	 * Compiles a shader of the given type; a failed compile is logged and gives 0.
	 */
	public static int loadShader(String source, int shaderType) {
		int shader = GLES20.glCreateShader(shaderType);
		checkGlError("glCreateShader type=" + shaderType);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e("STextureRender", "Could not compile shader " + shaderType + ":");
			Log.e("STextureRender", " " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		}
		return shader;
	}
}
