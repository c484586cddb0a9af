/*
 * Finds which compressed texture formats the GPU supports by searching the GL extensions string,
 * and keeps the result as a bit mask in one shared instance. The instance is built once: either by
 * init with a caller's GL10, or lazily by getSupportedFormats, which creates a temporary EGL
 * context on a pbuffer to read the strings. Vendor, renderer, extensions and the mask are logged
 * when the instance is built. parseFormat, formatToString and formatsToString convert between the
 * FORMAT_ flags and their lowercase names.
 */
package com.belvavik.application;

import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class EngineGPUInfo {

	private static final String TAG = "EngineGPUInfo";
	
	/**
	 * Set at most once, because init and getSupportedFormats both keep an existing instance;
	 * whichever runs first decides how the strings are read.
	 */
	private static EngineGPUInfo instance;
	
	private int supportedFormats;

	private String vendor;
	private String renderer;
	private String extensions;

	/**
	 * The flags are distinct powers of two so they combine into one mask; FORMAT_NONE is the empty
	 * mask.
	 */
	public static final int FORMAT_NONE  = 0;
	public static final int FORMAT_PVR   = 1;
	public static final int FORMAT_ATC   = 2;
	public static final int FORMAT_ETC1  = 4;
	public static final int FORMAT_DDS   = 8;
	
	private EngineGPUInfo(GL10 gl) {
		if (gl == null) {
			// If the pbuffer query fails, by an exception or an early return, the strings stay
			// null, hasExtension answers false and the mask ends as FORMAT_NONE.
			try {
				queryGlWithPbuffer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			queryGlStrings(gl);
		}
		detectCompressionFormats();
		logInfo();
	}
	
	private void detectCompressionFormats() {
		// Starts from the empty mask and ORs in one flag per matched extension; S3TC and ATC each
		// accept either of two extension names.
		supportedFormats = FORMAT_NONE;
		if (hasExtension("GL_OES_compressed_ETC1_RGB8_texture")) {
			supportedFormats |= FORMAT_ETC1;
		}
		if (hasExtension("GL_IMG_texture_compression_pvrtc")) {
			supportedFormats |= FORMAT_PVR;
		}
		if (hasExtension("GL_EXT_texture_compression_s3tc") || hasExtension("GL_OES_texture_compression_S3TC")) {
			supportedFormats |= FORMAT_DDS;
		}
		if (hasExtension("GL_AMD_compressed_ATC_texture") || hasExtension("GL_ATI_texture_compression_atitc")) {
			supportedFormats |= FORMAT_ATC;
		}
	}
	
	/**
	 * Builds the instance through the pbuffer path if init has not run yet, so the first call may
	 * set up and tear down an EGL context.
	 */
	public static int getSupportedFormats() { 
		if (instance == null) {
			instance = new EngineGPUInfo(null);
		}
		return instance.supportedFormats;
	}
	
	public static boolean isInitialized() {
		return instance != null;
	}
	
	private boolean hasExtension(String name) {
		if (extensions == null) {
			return false;
		}
		// Substring search over the whole extensions string.
		return extensions.indexOf(name) >= 0;
	}
	
	private void logInfo() {
		try {
			Log.i(TAG, "GL_VENDOR = " + vendor);
			Log.i(TAG, "GL_RENDERER = " + renderer);
			Log.i(TAG, "GL_EXTENSIONS = " + extensions);
			// formatsToString declares Exception, which is why the logging sits inside a catch.
			Log.i(TAG, "Supported texture formats = " + EngineGPUInfo.formatsToString(supportedFormats));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void init(GL10 gl) {
		if (instance == null) {
			instance = new EngineGPUInfo(gl);
		}
	}

	private void queryGlStrings(GL10 gl) {
		extensions = gl.glGetString(GLES20.GL_EXTENSIONS);
		vendor     = gl.glGetString(GLES20.GL_VENDOR);
		renderer   = gl.glGetString(GLES20.GL_RENDERER);
	}

	private void queryGlWithPbuffer() {
		EGL10 egl = (EGL10)EGLContext.getEGL();

		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// Receives the EGL major and minor version from eglInitialize.
		int[] version = new int[2];
		egl.eglInitialize(display, version);

		// A list holding only EGL_NONE puts no constraints on the config. Reused for
		// eglCreatePbufferSurface, it sets no surface attributes, so the pbuffer has the default
		// size.
		int configSpec[] = {
			EGL10.EGL_NONE
		};
		EGLConfig configs[] = new EGLConfig[1];
		int numConfig[] = new int[1];

		// Only one config is requested, and the first match is used.
		if (!egl.eglChooseConfig(display, configSpec, configs, 1, numConfig))
		{
			Log.e(TAG, "eglChooseConfig failed");
			egl.eglTerminate(display);
			return;
		}

		EGLConfig config = configs[0];

		EGLContext ctx = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		if(ctx == EGL10.EGL_NO_CONTEXT) {
			Log.e(TAG, "eglCreateContext failed");
			egl.eglTerminate(display);
			return;
		}

		EGLSurface surface = egl.eglCreatePbufferSurface(display, config, configSpec);
		if(surface == null || surface == egl.EGL_NO_SURFACE) {
			Log.e(TAG, "eglCreatePbufferSurface failed");
			egl.eglDestroyContext(display, ctx);
			egl.eglTerminate(display);
			return;
		}

		// The context must be current before the GL strings can be read; it is released again
		// before the surface and context are destroyed.
		if(!egl.eglMakeCurrent(display, surface, surface, ctx)) {
			Log.e(TAG, "eglMakeCurrent failed");
		} else {
			queryGlStrings((GL10)ctx.getGL());
			egl.eglMakeCurrent(display, egl.EGL_NO_SURFACE, egl.EGL_NO_SURFACE, egl.EGL_NO_CONTEXT);
		}

		// This cleanup runs whether or not making the context current succeeded.
		egl.eglDestroySurface(display, surface);
		egl.eglDestroyContext(display, ctx);
		egl.eglTerminate(display);
	}
	
	/**
	 * Maps a lowercase name to its flag; any other string, including null or different case,
	 * throws.
	 */
	public static int parseFormat(String val) throws Exception {
		if ("pvr".equals(val)) {
			return FORMAT_PVR;
		} else if ("dds".equals(val)) {
			return FORMAT_DDS;
		} else if ("etc1".equals(val)) {
			return FORMAT_ETC1;
		} else if ("atc".equals(val)) {
			return FORMAT_ATC;
		} else if ("none".equals(val)) {
			return FORMAT_NONE;
		}
		throw new Exception("Can't parse texture format '" + val + "'");
	}
	
	/**
	 * Names only a single flag; a combined mask or an unknown value is logged and gives null.
	 */
	public static String formatToString(int format) {
		switch (format) {
			case FORMAT_PVR:
				return "pvr";
			case FORMAT_DDS:
				return "dds";
			case FORMAT_ETC1:
				return "etc1";
			case FORMAT_ATC:
				return "atc";
			case FORMAT_NONE:
				return "none";
			default:
				Log.e(TAG, "Unknown texture format '" + format + "'");
		}
		return null;
	}
	
	/**
	 * Lists the name of each set bit from lowest to highest, joined by ", ". For example, 5 (bits
	 * 0 and 2) gives "pvr, etc1".
	 */
	public static String formatsToString(int format) throws Exception {
		if (format == FORMAT_NONE) {
			return formatToString(format);
		} else {
            String r = "";
            for (int i = 0; i < 32; i++) {
                int b = 1 << i;
				if ((format & b) != 0) {
					if (r.length() != 0) {
						r += ", ";
					}
					r += formatToString(b);
				}
            }
			return r;
		}
	}

	/**
	 * True when any flag in format is in the mask, so a combined argument asks whether at least
	 * one is supported, and FORMAT_NONE gives false.
	 */
	public boolean supports(int format) {
		return (supportedFormats & format) != 0;
	}

}
