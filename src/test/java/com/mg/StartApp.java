package com.mg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mg.activity.R;
import com.mg.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the backend stand-in, then the launcher activity carried through the
 * splash and the entrance to the main screen, with a picture of each screen under target/screens.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(8765); // the app's default backend address
		Activity load = AppTest.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mg.activity"));
		shot(load, "1-splash");
		Activity entrance = AppTest.launch(AppTest.waitForStarted(load));
		shot(entrance, "2-entrance");
		AppTest.click(entrance, R.id.find_service_ll);
		Activity main = AppTest.launch(AppTest.waitForStarted(entrance));
		Thread.sleep(1500);
		AppTest.waitFor(() -> true);
		shot(main, "3-main");
		backend.stop();
	}

	private static void shot(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/screens/" + name + ".png");
	}
}
