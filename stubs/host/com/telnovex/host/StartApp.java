/*
 * The start: runs the app the way Android starts it, with the stand-in web service. It launches SplashActivity (the
 * launcher), lets its sync and delay run, follows each activity the app starts (on the first run the guide, whose
 * button it taps, then the main screen with its tabs), opens the side menu, then starts the app a second time.
 * It prints what each screen shows and saves screenshots under target/. Run: mvn -q test -Dtest=StartApp
 */
package com.telnovex.host;

import android.app.Activity;
import android.content.Intent;

import com.telnovex.GuideActivity;
import com.telnovex.R;
import com.telnovex.SlideMenuMainActivity;
import com.telnovex.SplashActivity;
import com.telnovex.stub.WebService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		WebService.start();
		for (int run = 1; run <= 2; run++) {
			System.out.println("==== start " + run);
			Activity screen = Device.launch(SplashActivity.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			show(screen, "start" + run + "-splash");
			Device.pass(Duration.ofSeconds(2));
			while (!(screen instanceof SlideMenuMainActivity)) {
				Intent next = Device.nextStarted();
				screen = Device.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
				show(screen, "start" + run + "-" + screen.getClass().getSimpleName());
				if (screen instanceof GuideActivity) {
					screen.findViewById(R.id.guide_start).performClick();
				}
			}
			Device.pass(Duration.ofSeconds(2));
			show(screen, "start" + run + "-main");
			SlideMenuMainActivity.menu.toggle();
			Device.settle();
			show(screen, "start" + run + "-menu");
		}
	}

	private static void show(Activity screen, String name) throws Exception {
		System.out.println("-- " + screen.getClass().getSimpleName() + ": " + Device.texts(screen.getWindow().getDecorView()));
		System.out.println("   screenshot " + Device.screenshot(screen, name));
	}
}
