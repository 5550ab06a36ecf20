package com.dalratix.mobile.outboards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import sdkserver.SdkServer;

/**
 * The start command (README): starts the app in Robolectric, its host here, from the launcher
 * activity, with the replacement server and the push SDK's server on loopback and the settings
 * pointing at them. It plays only the host's part: binding DorrozaAPIService (AppTestSupport) and
 * starting the activities the app starts. It prints the labels on screen and writes target/screenshots/main-menu.png.
 * Not a test (its name does not end in Test): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	private static SdkServer sdkServer;

	@BeforeClass
	public static void startSdkServer() throws Exception {
		// Before the Application starts the push SDK, which reads its setting once.
		sdkServer = SdkServer.start(0);
		System.setProperty("com.belmenia.sdk.baseUrl", sdkServer.baseUrl());
	}

	@AfterClass
	public static void stopSdkServer() {
		sdkServer.stop();
	}

	@Test
	public void start() throws Exception {
		// AppTestSupport starts the replacement server and binds DorrozaAPIService as the system would.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> shown = launch(intent);
		Activity activity = shown.get();
		// Follow the activities the app starts (the splash screen opens the main menu);
		// one that finished goes through pause, stop and destroy as the system takes it.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			boolean finished = activity.isFinishing();
			if (finished)
				shown.pause();
			ActivityController<? extends Activity> next = launch(intent);
			if (finished)
				shown.stop().destroy();
			shown = next;
			activity = next.get();
		}

		System.out.println("Started " + activity.getClass().getName() + "; on screen:");
		View root = activity.getWindow().getDecorView();
		printLabels(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/main-menu.png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static void printLabels(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printLabels(((ViewGroup) view).getChildAt(i));
	}
}
