/*
 * Host.launch runs the launcher activity, which opens another screen; Host.next then opens that
 * screen. Its decor view is drawn into a bitmap of its laid-out size and written as a PNG. The
 * target directory must already exist, because FileOutputStream does not create it.
 */
package lct.vdispatch.seamanrd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Starts the app as Android does (the manifest's launcher) and saves the screen it opens to target/screenshot.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Activity screen = Host.next(Host.launch());
		View decor = screen.getWindow().getDecorView();
		// createBitmap throws if the decor view has zero width or height, so the screen must
		// already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Opened " + screen.getClass().getSimpleName() + ": target/screenshot.png");
	}
}
