/*
 * Builds a JPEG with known EXIF values and maker notes, runs processExif on a
 * CapturedImageMediaData that wraps it, and checks what the EXIF directory and the maker-notes
 * reader return. Bytes that are not a JPEG leave no metadata, but still give an empty maker-notes
 * object.
 */
package com.motorola.camera.capturedmediadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.makernotes.MotMakerNotesParser.Tags;
import com.motorola.camera.makernotes.TestJpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

/**
 * The EXIF and maker notes of a captured JPEG, as the save and analytics read them.
 */
@RunWith(RobolectricTestRunner.class)
public class CapturedImageMediaDataTest {

    @Test
    public void readsExifAndMakerNotesOfTheJpeg() throws Exception {
        // ISO 400, flash 1 and a 4000 by 3000 size go into the EXIF. The maker-notes entry built
        // here is read back below as a preview width of 1920.
        byte[] jpeg = TestJpeg.jpeg(400, 1, 4000, 3000,
                TestJpeg.makerNotes(new byte[0], new int[] {0x55A0, 3, 1, 1920 << 16}));
        CapturedImageMediaData data =
                new CapturedImageMediaData(ByteBuffer.wrap(jpeg), CaptureRecord.EMPTY, null);

        // processExif has to run before the getters, which return what it read.
        data.processExif();

        ExifSubIFDDirectory exif = data.getMetadata().getDirectory(ExifSubIFDDirectory.class);
        assertEquals(400, exif.getInt(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT));
        assertEquals(1, exif.getInt(ExifSubIFDDirectory.TAG_FLASH));
        // The exposure time of 0.02 s is not among the arguments above; it is what TestJpeg
        // writes.
        assertEquals(0.02, exif.getDouble(ExifSubIFDDirectory.TAG_EXPOSURE_TIME), 1e-9);
        assertEquals(4000, exif.getInt(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH));
        assertEquals("1920", data.getMakerNotes().getTag(Tags.TAG_PREVIEW_WIDTH));
    }

    @Test
    public void dataThatIsNoJpegHasNoMetadata() {
        CapturedImageMediaData data = new CapturedImageMediaData(
                ByteBuffer.wrap(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}), CaptureRecord.EMPTY, null);

        data.processExif();

        // Unreadable data gives null metadata but a non-null maker-notes object with no tags, so
        // it can still be queried.
        assertNull(data.getMetadata());
        assertNotNull(data.getMakerNotes());
        assertNull(data.getMakerNotes().getTag(Tags.TAG_PREVIEW_WIDTH));
    }
}
