/*
 * Encodes frames drawn from a SurfaceTexture with a MediaCodec video encoder and streams the
 * output to a CastSession. configureEncoder creates the encoder and caps its size, rate and
 * bitrate to what it supports. It then builds an EGL context on the codec's input Surface,
 * compiles a GL program for external textures and starts the codec, so it must run before
 * drawFrame. Each drawFrame draws one frame into that Surface, timestamps it, swaps it into the
 * encoder, and drains any output that is ready, sending parameter sets and length-prefixed frames
 * to the session. release frees the codec, then EGL, then the texture, and all state is shared
 * through five untyped fields.
 */
package app.video;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import app.airplay.CastSession;

import egl.EglCore;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;


public final class SurfaceEncoder {
	/**
	 * Holds a WeakReference to the CastSession that receives parameter sets and frames; nothing in
	 * this class assigns it, so the owner sets it before drawFrame runs.
	 */
	public Object listenerRef;
	/**
	 * GlInput with the shader program, attribute and uniform handles, texture id and matrices; set
	 * by configureEncoder, cleared by release.
	 */
	public Object renderer;
	/**
	 * EglCore holding the display, context, window surface and the codec's input Surface.
	 */
	public Object eglState;
	/**
	 * One BufferInfo reused by every dequeueOutputBuffer call, so its fields always describe the
	 * buffer most recently dequeued.
	 */
	public Object bufferInfo;
	/**
	 * The encoder; null before configureEncoder and after release.
	 */
	public Object codec;
	
	/**
	 * Converts NAL units from Annex-B format (with start codes) to length-prefixed format (AVCC).
	 * Replaces 4-byte start codes with 4-byte length prefixes.
	 */
	public static void toLengthPrefixed(byte[] nalStream) {
		// Index of the last start code seen; its four bytes are overwritten with the NAL length
		// once the next start code or the array end shows where that NAL stops.
		int prevSC = -1;
		int len = nalStream.length;

		for (int i = 0; i < len; i++) {
			// Only the four-byte pattern 00 00 00 01 is matched, and the len - i > 3 test keeps i
			// + 3 inside the array.
			if (len - i > 3
					&& nalStream[i] == 0
					&& nalStream[i + 1] == 0
					&& nalStream[i + 2] == 0
					&& nalStream[i + 3] == 1) {
				if (prevSC != -1) {
					// Bytes between the previous start code and this one, not counting the
					// previous start code's own four bytes.
					int diff = i - prevSC - 4;
					byte[] intBytes = ByteBuffer.allocate(4)
							.order(ByteOrder.BIG_ENDIAN)
							.putInt(diff)
							.array();
					nalStream[prevSC] = intBytes[0];
					nalStream[prevSC + 1] = intBytes[1];
					nalStream[prevSC + 2] = intBytes[2];
					nalStream[prevSC + 3] = intBytes[3];
				}
				prevSC = i;
				// Skips the rest of the start code; with the loop's i++ the scan resumes at the
				// first NAL byte.
				i = i + 3;
			} else if (i + 1 == len) {
				// At the last byte, closes the final NAL. Example: for 00 00 00 01 A B C 00 00 00
				// 01 D E (13 bytes), the second start code at 7 writes length 3 into 0..3, and at
				// i = 12 this branch writes 12 + 1 - 7 - 4 = 2 into 7..10.
				int diff = i + 1 - prevSC - 4;
				byte[] intBytes = ByteBuffer.allocate(4)
						.order(ByteOrder.BIG_ENDIAN)
						.putInt(diff)
						.array();
				nalStream[prevSC] = intBytes[0];
				nalStream[prevSC + 1] = intBytes[1];
				nalStream[prevSC + 2] = intBytes[2];
				nalStream[prevSC + 3] = intBytes[3];
			}
		}
	}

	/**
	 * Draws the SurfaceTexture's latched image into the encoder's input surface, then drains
	 * encoder output without blocking; it relies on the EGL context that configureEncoder made
	 * current on the calling thread.
	 */
	public void drawFrame(SurfaceTexture surfaceTexture, short rotation, long timestampNs) {
		GlInput glInput = (GlInput) this.renderer;
		float[] transformMatrix = glInput.stMatrix;
		GlInput.checkGlError("onDrawFrame start");
		// The image's texture transform goes into stMatrix, which is uploaded as uSTMatrix below.
		surfaceTexture.getTransformMatrix(transformMatrix);
		GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glUseProgram(glInput.program);
		GlInput.checkGlError("glUseProgram");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, glInput.textureId);
		glInput.vertices.position(0);
		// Stride 20 bytes is five floats per vertex: three position floats read from offset 0
		// here, two texture coordinates read from offset 3 below.
		GLES20.glVertexAttribPointer(glInput.positionHandle, 3, GLES20.GL_FLOAT, false, 20, glInput.vertices);
		GlInput.checkGlError("glVertexAttribPointer maPosition");
		GLES20.glEnableVertexAttribArray(glInput.positionHandle);
		GlInput.checkGlError("glEnableVertexAttribArray maPositionHandle");
		glInput.vertices.position(3);
		GLES20.glVertexAttribPointer(glInput.textureCoordHandle, 2, GLES20.GL_FLOAT, false, 20, glInput.vertices);
		GlInput.checkGlError("glVertexAttribPointer maTextureHandle");
		GLES20.glEnableVertexAttribArray(glInput.textureCoordHandle);
		GlInput.checkGlError("glEnableVertexAttribArray maTextureHandle");
		float[] mvpMatrix = glInput.mvpMatrix;
		Matrix.setIdentityM(mvpMatrix, 0);
		// Only rotation value 8 turns the quad 90 degrees about the z axis; any other value draws
		// it unrotated, and the raw value is still copied into each frame header.
		if (rotation == 8) {
			Matrix.rotateM(mvpMatrix, 0, 90.0f, 0.0f, 0.0f, 1.0f);
		}
		GLES20.glUniformMatrix4fv(glInput.mvpMatrixHandle, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(glInput.stMatrixHandle, 1, false, transformMatrix, 0);
		// Four vertices as a triangle strip cover the whole -1..1 clip area.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GlInput.checkGlError("glDrawArrays");
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		EglCore eglCore = (EglCore) this.eglState;
		// The timestamp must be set before the swap, because the swap hands this frame to the
		// encoder carrying that time.
		EGLExt.eglPresentationTimeANDROID((EGLDisplay) eglCore.display, (EGLSurface) eglCore.eglSurface, timestampNs);
		EglCore.checkEglError("eglPresentationTimeANDROID");
		EglCore eglCore2 = (EglCore) this.eglState;
		EGL14.eglSwapBuffers((EGLDisplay) eglCore2.display, (EGLSurface) eglCore2.eglSurface);
		EglCore.checkEglError("eglSwapBuffers");
		MediaCodec.BufferInfo bufferInfo;
		// Drains every ready output buffer: returns as soon as none is ready (timeout 0) and
		// leaves on end of stream; other negative status codes just repeat the loop.
		while (true) {

			bufferInfo = (MediaCodec.BufferInfo) this.bufferInfo;
			int statusCode = ((MediaCodec) this.codec).dequeueOutputBuffer(bufferInfo, 0);

			if (statusCode == MediaCodec.INFO_TRY_AGAIN_LATER) {
				return;
			} else if (statusCode == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

				// Parameter sets arrive through the new output format rather than in frame data.
				MediaFormat format = ((MediaCodec) this.codec).getOutputFormat();
				ByteBuffer sps = format.getByteBuffer("csd-0");
				ByteBuffer pps = format.getByteBuffer("csd-1");

				// When both csd buffers exist, each holds one parameter set behind a four-byte
				// start code.
				if (sps != null && pps != null) {

					// skip the 4-byte start code of each parameter set
					byte[] spsArray = new byte[sps.remaining() - 4];
					// remaining() was read before this position change, so the array size already
					// excludes the start code.
					sps.position(4);
					sps.get(spsArray, 0, spsArray.length);

					byte[] ppsArray = new byte[pps.remaining() - 4];
					pps.position(4);
					pps.get(ppsArray, 0, ppsArray.length);

					// With two separate parameter sets, the VPS slot is null and the sets fill the
					// second and third slots.
					CastSession session = (CastSession) ((WeakReference) listenerRef).get();
					session.sendParameterSets(null, spsArray, ppsArray);

				} else if (sps != null) {

					// all three parameter sets arrive in csd-0; split them by their length prefixes
					byte[] allData = new byte[sps.remaining()];
					sps.get(allData);

					// After conversion each set is preceded by its big-endian length, so the three
					// are read back to back. Example: sets of 24, 40 and 8 bytes give VPS data at
					// 4..27, SPS length at 28 and data at 32..71, PPS length at 72 and data at
					// 76..83.
					toLengthPrefixed(allData);
					int vpsSize = java.nio.ByteBuffer.wrap(allData, 0, 4).order(java.nio.ByteOrder.BIG_ENDIAN).getInt();
					byte[] vpsBytes = new byte[vpsSize];
					System.arraycopy(allData, 4, vpsBytes, 0, vpsSize);

					int spsOffset = 4 + vpsSize;
					int spsSize = java.nio.ByteBuffer.wrap(allData, spsOffset, 4).order(java.nio.ByteOrder.BIG_ENDIAN).getInt();
					byte[] spsBytes = new byte[spsSize];
					System.arraycopy(allData, spsOffset + 4, spsBytes, 0, spsSize);

					int ppsOffset = spsOffset + 4 + spsSize;
					int ppsSize = java.nio.ByteBuffer.wrap(allData, ppsOffset, 4).order(java.nio.ByteOrder.BIG_ENDIAN).getInt();
					byte[] ppsBytes = new byte[ppsSize];
					System.arraycopy(allData, ppsOffset + 4, ppsBytes, 0, ppsSize);

					CastSession session = (CastSession) ((WeakReference) listenerRef).get();
					session.sendParameterSets(vpsBytes, spsBytes, ppsBytes);
				}
			} else if (statusCode >= 0) {
				// A non-negative status is the index of a filled output buffer, which must be
				// handed back with releaseOutputBuffer.
				ByteBuffer outputBuffer = ((MediaCodec) this.codec).getOutputBuffer(statusCode);
				if (outputBuffer == null) {
					throw new RuntimeException("couldn't fetch buffer at index " + statusCode);
				}

				MediaCodec.BufferInfo bufferInfo2 = bufferInfo;
				// Config buffers are skipped by zeroing their size, since parameter sets reach the
				// session through the format-change branch above.
				if ((bufferInfo2.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					bufferInfo2.size = 0;
				}

				if (bufferInfo2.size != 0) {
					// Position and limit bound the read to this buffer's payload.
					outputBuffer.position(bufferInfo2.offset);
					MediaCodec.BufferInfo bufferInfo3 = (MediaCodec.BufferInfo) this.bufferInfo;
					outputBuffer.limit(bufferInfo3.offset + bufferInfo3.size);

					int dataSize = ((MediaCodec.BufferInfo) this.bufferInfo).size;
					byte[] dataArray = new byte[dataSize];
					outputBuffer.get(dataArray);

					// Frame NALs get the same start-code to length conversion as the parameter
					// sets.
					toLengthPrefixed(dataArray);
					CastSession session = (CastSession) ((WeakReference) listenerRef).get();
					// Microseconds to milliseconds, truncated: 33366 us becomes 33.
					long pts_ms = ((MediaCodec.BufferInfo) this.bufferInfo).presentationTimeUs / 1_000L;

					// Frames arriving before a stream socket exists or before the session marks
					// its config as sent are dropped, but the buffer is still released below.
					if (session.streamSocket != null && session.configSent) {
						// 16-byte little-endian header followed by the frame data
						ByteBuffer headerBuffer = ByteBuffer.allocate(16 + dataSize);
						headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
						// Header bytes: size at 0..3, flags at 4..5, rotation at 6..7, timestamp
						// at 8..15, so 4 + 2 + 2 + 8 = 16.
						headerBuffer.putInt(dataSize);
						headerBuffer.putShort((short) 0); // flags
						headerBuffer.putShort(rotation); // rotation
						headerBuffer.putLong(pts_ms);
						headerBuffer.put(dataArray);
						headerBuffer.flip();
						try {
							// array() returns the whole backing array regardless of flip; the
							// buffer was sized exactly 16 + dataSize and filled completely, so
							// that array is the full packet.
							session.streamSocket.getOutputStream().write(headerBuffer.array());
							session.streamSocket.getOutputStream().flush();
						} catch (Exception e) {
							session.stopWithError(1); // stop on I/O failure
						}
					}
				}

				((MediaCodec) this.codec).releaseOutputBuffer(statusCode, false);
				// The flag is read after the buffer is returned; bufferInfo still describes that
				// buffer.
				if ((((MediaCodec.BufferInfo) this.bufferInfo).flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
			}
		}
	}

	/**
	 * Creates, sizes and starts the encoder and the GL pipeline that feeds it; encParams is
	 * changed in place to the values actually used.
	 */
	public void configureEncoder(EncoderConfig encParams) throws IOException {

		MediaCodec mediaCodec = MediaCodec.createEncoderByType(encParams.mime);
		this.codec = mediaCodec;

		MediaCodecInfo.CodecCapabilities cc = mediaCodec.getCodecInfo().getCapabilitiesForType(encParams.mime);

		MediaCodecInfo.VideoCapabilities vc = cc.getVideoCapabilities();

		// When size and rate are not supported together, each is capped at the upper bound allowed
		// for the values chosen before it. Example: 3840x2160 at 60 on an encoder topping out at
		// 1920 wide, 1088 high and 30.5 fps gives 1920x1088 at 30.
		if (!vc.areSizeAndRateSupported(encParams.width, encParams.height, encParams.frameRate)) {

			Range<Integer> wRange = vc.getSupportedWidths();
			int safeW = Math.min(wRange.getUpper(), encParams.width);

			Range<Integer> hRange = vc.getSupportedHeightsFor(safeW);
			int safeH = Math.min(hRange.getUpper(), encParams.height);

			Range<Double> fpsRange = vc.getAchievableFrameRatesFor(safeW, safeH);
			// The min is taken in double and then truncated, so 30.5 becomes 30.
			int safeFPS = (int) Math.min(fpsRange.getUpper(), encParams.frameRate);

			encParams.width = safeW;
			encParams.height = safeH;
			encParams.frameRate = safeFPS;
		}

		// Bitrate is capped on every call, not only when size and rate were adjusted.
		Range<Integer> bRange = vc.getBitrateRange();
		encParams.bitrate = Math.min(bRange.getUpper(), encParams.bitrate);

		MediaFormat mediaFormat = MediaFormat.createVideoFormat(encParams.mime, encParams.width, encParams.height);

		// Surface color format means input comes from the Surface created below, not from byte
		// buffers.
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, encParams.bitrate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, encParams.frameRate);
		// Requests a key frame every 10 seconds.
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

		// Any mime other than AVC is matched against the HEVC Main profile.
		boolean isAVC = encParams.mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // CODENAME OREO

			// Uses the first listed entry with the Main profile, together with its level; if none
			// matches, the profile and level keys stay unset and the codec uses its defaults.
			for (MediaCodecInfo.CodecProfileLevel profileLevel : cc.profileLevels) {
				
				int profile = profileLevel.profile;
						
				int selectedProfile = isAVC ? MediaCodecInfo.CodecProfileLevel.AVCProfileMain
						: MediaCodecInfo.CodecProfileLevel.HEVCProfileMain;

				if (profile == selectedProfile) {
					mediaFormat.setInteger(MediaFormat.KEY_PROFILE, profile);
					mediaFormat.setInteger(MediaFormat.KEY_LEVEL, profileLevel.level);
					break;
				}
			}
		}

		this.bufferInfo = new MediaCodec.BufferInfo();

		mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		// createInputSurface must come after configure and before start, which runs at the end of
		// this method.
		Surface inputSurface = mediaCodec.createInputSurface();

		EglCore eglState = new EglCore();
		
		// Handles start as the EGL "none" values, so release can check what was created.
		eglState.display = EGL14.EGL_NO_DISPLAY;
		eglState.context = EGL14.EGL_NO_CONTEXT;
		eglState.eglSurface = EGL14.EGL_NO_SURFACE;
		eglState.surface = inputSurface;

		// Failures from here on throw, and any handle not yet created keeps its none value.
		eglState.display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

		if (eglState.display == EGL14.EGL_NO_DISPLAY) {
			throw new RuntimeException("unable to get EGL14 display");
		}

		// eglInitialize writes the major and minor version into slots 0 and 1.
		int[] arrayInt = new int[2];

		if (!EGL14.eglInitialize((EGLDisplay) eglState.display, arrayInt, 0, arrayInt, 1)) {

			throw new RuntimeException("unable to initialize EGL14");
		}

		// Asks for RGBA8888, ES 2 rendering and the recordable flag, so the window surface can
		// feed a video encoder.
		int[] eGLEXTRecordable = new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
		EGLConfig[] arrEGLConfig = new EGLConfig[1];
		int[] numConfigs = new int[1];
		// Only the first matching config is requested and used.
		EGL14.eglChooseConfig((EGLDisplay) eglState.display, eGLEXTRecordable, 0, arrEGLConfig, 0, arrEGLConfig.length, numConfigs, 0);

		EglCore.checkEglError("eglCreateContext RGB888+recordable ES2");

		eglState.context = EGL14.eglCreateContext((EGLDisplay) eglState.display, arrEGLConfig[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);

		EglCore.checkEglError("eglCreateContext");
		eglState.eglSurface = EGL14.eglCreateWindowSurface((EGLDisplay) eglState.display, arrEGLConfig[0], (Surface) eglState.surface, new int[]{EGL14.EGL_NONE}, 0);

		EglCore.checkEglError("eglCreateWindowSurface");

		this.eglState = eglState;
		
		// Makes the context current on this thread; the GL setup below and the GL and EGL calls in
		// drawFrame depend on it.
		EGL14.eglMakeCurrent((EGLDisplay) eglState.display, (EGLSurface) eglState.eglSurface, (EGLSurface) eglState.eglSurface, (EGLContext) eglState.context);

		EglCore.checkEglError("eglMakeCurrent");

		GlInput glInput = new GlInput();
		float[] textureMVP = new float[16];
		glInput.mvpMatrix = textureMVP;
		float[] transformMatrix = new float[16];
		glInput.stMatrix = transformMatrix;
		glInput.textureId = -1;
		// Four vertices of five floats (x, y, z, s, t) make 20 floats, 80 bytes, in a direct
		// buffer in native order as glVertexAttribPointer expects.
		glInput.vertices = ByteBuffer.allocateDirect(20 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		glInput.vertices.put(new float[]{-1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f}).position(0);
		// stMatrix starts as identity until drawFrame overwrites it with each frame's transform.
		Matrix.setIdentityM(transformMatrix, 0);
		this.renderer = glInput;
		String vertexShaderSource = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n" + "    gl_Position = uMVPMatrix * aPosition;\n" + "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" + "}\n";
		int vertexShader = GlInput.loadShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER);

		// i stays 0 if loadShader returns 0 for either shader or linking fails, and a 0 triggers
		// the throw after this block.
		int i = 0;
		if (vertexShader != 0) {
			// The OES extension and samplerExternalOES are what let the shader read the external
			// texture bound in drawFrame.
			String fragmentShaderSource = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n" + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" + "}\n";
			int fragmentShader = GlInput.loadShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER);
			if (fragmentShader != 0) {
				i = GLES20.glCreateProgram();
				if (i == 0) {
					Log.e("STextureRender", "Could not create program");
				}

				GLES20.glAttachShader(i, vertexShader);
				GlInput.checkGlError("glAttachShader");
				GLES20.glAttachShader(i, fragmentShader);
				GlInput.checkGlError("glAttachShader");
				GLES20.glLinkProgram(i);
				int[] linkStatus = new int[1];
				GLES20.glGetProgramiv(i, GLES20.GL_LINK_STATUS, linkStatus, 0);
				if (linkStatus[0] != GLES20.GL_TRUE) {
					Log.e("STextureRender", "Could not link program: ");
					Log.e("STextureRender", GLES20.glGetProgramInfoLog(i));
					GLES20.glDeleteProgram(i);
					i = 0;
				}
			} else {
				i = 0;
			}
		}
		glInput.program = i;
		if (i == 0) {
			throw new RuntimeException("failed creating program");
		}
		String PositionStringName = "aPosition";
		// Lookup names must match the identifiers in the shader sources above.
		glInput.positionHandle = GLES20.glGetAttribLocation(i, PositionStringName);
		GlInput.checkLocation(PositionStringName, glInput.positionHandle);
		String coordString = "aTextureCoord";
		glInput.textureCoordHandle = GLES20.glGetAttribLocation(glInput.program, coordString);
		GlInput.checkLocation(coordString, glInput.textureCoordHandle);
		String mvpMatrix = "uMVPMatrix";
		glInput.mvpMatrixHandle = GLES20.glGetUniformLocation(glInput.program, mvpMatrix);
		GlInput.checkLocation(mvpMatrix, glInput.mvpMatrixHandle);
		String stMatrixString = "uSTMatrix";
		glInput.stMatrixHandle = GLES20.glGetUniformLocation(glInput.program, stMatrixString);
		GlInput.checkLocation(stMatrixString, glInput.stMatrixHandle);

		if (glInput.textureId != -1) {
			GLES20.glDeleteTextures(1, new int[]{glInput.textureId}, 0);
		}
		// This texture is the one drawFrame binds as the external OES texture.
		int[] textureIds = new int[1];
		GLES20.glGenTextures(1, textureIds, 0);
		glInput.textureId = textureIds[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, glInput.textureId);
		GlInput.checkGlError("glBindTexture mTextureID");
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GlInput.checkGlError("glTexParameter");
		// Encoding starts only after all EGL and GL setup succeeds; an earlier throw leaves the
		// codec configured but not started.
		mediaCodec.start();
	}

	/**
	 * Frees the codec, EGL objects, input Surface and texture in that order; each field is nulled,
	 * so a second call finds nothing left to free.
	 */
	public void release() {
		MediaCodec mediaCodec = (MediaCodec) this.codec;
		if (mediaCodec != null) {
			try {
				mediaCodec.stop();
			} catch (Exception ignored) {

			}
			// A codec in its error state cannot stop, and is released all the same.
			mediaCodec.release();
			this.codec = null;
		}

		EglCore eglState = (EglCore) this.eglState;
		if (eglState != null) {

			// Unbinds the context before destroying the surface and context, then releases this
			// thread's EGL state and terminates the display.
			if (eglState.display != EGL14.EGL_NO_DISPLAY) {
				EGL14.eglMakeCurrent((EGLDisplay) eglState.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
				EGL14.eglDestroySurface((EGLDisplay) eglState.display, (EGLSurface) eglState.eglSurface);
				EGL14.eglDestroyContext((EGLDisplay) eglState.display, (EGLContext) eglState.context);
				EGL14.eglReleaseThread();
				EGL14.eglTerminate((EGLDisplay) eglState.display);
			}
			((Surface) eglState.surface).release();
			eglState.display = EGL14.EGL_NO_DISPLAY;
			eglState.context = EGL14.EGL_NO_CONTEXT;
			eglState.eglSurface = EGL14.EGL_NO_SURFACE;
			eglState.surface = null;
			this.eglState = null;
		}
		this.bufferInfo = null;
		// The texture is deleted only if one was generated.
		GlInput glInput = (GlInput) this.renderer;
		if (glInput != null) {
			int textureId = glInput.textureId;
			if (textureId != -1) {
				GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
			}
		}
		this.renderer = null;
	}
	
	/**
	 * Does nothing; configureEncoder and the listenerRef assignment make the object ready for
	 * drawFrame.
	 */
	public SurfaceEncoder() {
	}
}
