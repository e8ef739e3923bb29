package beit.mikdash.hordus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import beit.mikdash.hordus.AppTestCase;
import beit.mikdash.hordus.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PreviewActivityTest extends AppTestCase {

	private PreviewActivity Preview(File picture) {
		Intent intent = new Intent(app, PreviewActivity.class).putExtra(PreviewActivity.PREVIEW_URI, picture.getAbsolutePath());
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
	}

	@Test
	public void PreviewSharesSavesAndDeletesTheSnapshot() throws Exception {
		File picture = new File(app.getExternalFilesDir(null), "Temple_1.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		PreviewActivity preview = Preview(picture);
		assertNotNull(((ImageViewTouch) preview.findViewById(R.id.question_image)).getDrawable());
		preview.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));

		preview.findViewById(R.id.btnSave).performClick();
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(picture), scan.getData());
		assertTrue(preview.isFinishing());

		PreviewActivity again = Preview(picture);
		again.findViewById(R.id.btnDelete).performClick();
		assertFalse(picture.exists());
		assertTrue(again.isFinishing());
	}
}
