/*
 * Checks that HiUID.isExistCreat leaves valid data in the file named by getFilename(context,
 * getFilePath(context)), both when that file is missing and when it holds text that is no uid
 * list. HiCheckFileData is expected to give 0 for valid data and -2 for such text.
 */
package com.velrevia.getuid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HiUIDTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final String fileName = HiUID.getFilename(context, HiUID.getFilePath(context));

	@Test
	public void missingFileIsCreatedWithFirstData() throws Exception {
		File file = new File(fileName);
		// The result of delete is ignored, so the test starts the same whether or not the file
		// existed.
		file.delete();
		assertFalse(HiUID.exists(fileName));

		HiUID.isExistCreat(context);

		assertTrue(HiUID.exists(fileName));
		assertEquals(0, HiUID.HiCheckFileData(fileName));
	}

	@Test
	public void badContentIsFoundInvalidAndGetsFirstData() throws Exception {
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			out.write("not a uid list".getBytes("US-ASCII"));
		}
		assertEquals(-2, HiUID.HiCheckFileData(fileName));

		HiUID.isExistCreat(context);

		assertEquals(0, HiUID.HiCheckFileData(fileName));
	}
}
