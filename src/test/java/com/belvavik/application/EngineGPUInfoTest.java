/*
 * Tests EngineGPUInfo's detection of compressed texture formats from the GL extension string, and
 * its conversions between format names and bit flags. The class keeps a static instance built by
 * the first init. forgetTheInstance clears that instance by reflection before each test, so each
 * test's own init counts. The gl proxy plays the engine's GL context and answers glGetString by
 * the name asked for. Formats are bit flags that combine with |, and tests read the class's log
 * lines by index.
 */
package com.belvavik.application;

import android.opengl.GLES20;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static com.belvavik.application.EngineGPUInfo.*;

/** Robolectric has no GL: the engine's GL context is played by a GL10 that answers glGetString. */
@RunWith(RobolectricTestRunner.class)
public class EngineGPUInfoTest {

	private static Field instance;

	@Before
	public void forgetTheInstance() throws Exception {
		instance = EngineGPUInfo.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so null is passed as the target.
		instance.set(null, null);
	}

	private static GL10 gl(String extensions) {
		return (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			// args[0] is the string name passed to glGetString; any name other than extensions and
			// vendor gets "Renderer".
			switch ((Integer)args[0]) {
				case GLES20.GL_EXTENSIONS:
					return extensions;
				case GLES20.GL_VENDOR:
					return "Vendor";
				default:
					return "Renderer";
			}
		});
	}

	private static List<String> logs() {
		return ShadowLog.getLogsForTag("EngineGPUInfo").stream().map(l -> l.type + " " + l.msg).collect(Collectors.toList());
	}

	@Test
	public void formatsAreDetectedFromTheExtensions() throws Exception {
		// GL_OES_depth24 maps to no format; the other three give ETC1, DDS (from s3tc) and ATC.
		EngineGPUInfo.init(gl("GL_OES_depth24 GL_OES_compressed_ETC1_RGB8_texture GL_EXT_texture_compression_s3tc GL_ATI_texture_compression_atitc"));
		EngineGPUInfo.init(gl("GL_IMG_texture_compression_pvrtc")); // only the first init counts

		assertTrue(EngineGPUInfo.isInitialized());
		assertEquals(FORMAT_ETC1 | FORMAT_DDS | FORMAT_ATC, EngineGPUInfo.getSupportedFormats());
		EngineGPUInfo info = (EngineGPUInfo)instance.get(null);
		// supports is true when any of the given flags is supported: PVR | DDS passes through DDS
		// alone.
		assertTrue(info.supports(FORMAT_PVR | FORMAT_DDS));
		assertFalse(info.supports(FORMAT_PVR));
		// Formats print in a fixed order, not the extensions' order: etc1 is listed first in the
		// extensions, but atc comes first in the log.
		assertEquals(Log.INFO + " Supported texture formats = atc, etc1, dds", logs().get(3));
	}

	@Test
	public void otherSpellingsOfTheFormatsAndNoExtensions() throws Exception {
		// Other vendor spellings map to the same flags: PVRTC gives PVR, OES S3TC gives DDS, and
		// AMD ATC gives ATC.
		EngineGPUInfo.init(gl("GL_IMG_texture_compression_pvrtc GL_OES_texture_compression_S3TC GL_AMD_compressed_ATC_texture"));
		assertEquals(FORMAT_PVR | FORMAT_DDS | FORMAT_ATC, EngineGPUInfo.getSupportedFormats());

		forgetTheInstance();
		// A null extension string gives FORMAT_NONE rather than an exception.
		EngineGPUInfo.init(gl(null));
		assertEquals(FORMAT_NONE, EngineGPUInfo.getSupportedFormats());
	}

	@Test
	public void formatNamesParseAndPrint() throws Exception {
		String[] names = {"none", "pvr", "atc", "etc1", "dds"};
		int[] formats = {FORMAT_NONE, FORMAT_PVR, FORMAT_ATC, FORMAT_ETC1, FORMAT_DDS};
		for (int i = 0; i < names.length; i++) {
			assertEquals(formats[i], parseFormat(names[i]));
			// Each name and its single flag convert both ways.
			assertEquals(names[i], formatToString(formats[i]));
		}
		// Parsing is case-sensitive: upper-case "PVR" throws with this message.
		assertEquals("Can't parse texture format 'PVR'", assertThrows(Exception.class, () -> parseFormat("PVR")).getMessage());
		assertThrows(Exception.class, () -> parseFormat(null));

		assertEquals("none", formatsToString(FORMAT_NONE));
		assertEquals("pvr, etc1", formatsToString(FORMAT_PVR | FORMAT_ETC1));
		// formatToString takes only a single flag, so a combination gives null; formatsToString
		// splits a combination into its flags first.
		assertNull(formatToString(FORMAT_PVR | FORMAT_ETC1));
		// 16 matches no name, so it prints as null and an error is logged.
		assertEquals("dds, null", formatsToString(FORMAT_DDS | 16));
		assertEquals(Log.ERROR + " Unknown texture format '16'", logs().get(1));
	}
}
