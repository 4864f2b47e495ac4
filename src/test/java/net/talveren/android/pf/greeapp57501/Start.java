package net.talveren.android.pf.greeapp57501;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start run (not one of the tests): the manifest's launcher activity under its application,
 * against the server stand-in, until the top page is up; prints what the screen shows and writes
 * a picture of the window to target/screen.png. Run with: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void run() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first launcher activity; this fails if the manifest declares none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("launcher:    " + launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<USDragonActivity> start = (Class<USDragonActivity>) Class.forName(launcher.activityInfo.name);
		controller = Robolectric.buildActivity(start).setup();
		activity = controller.get();
		// Waits until the main activity shows its top page.
		waitForTop();
		// the WebView here loads no page: tell its client the top page has finished, as a device's would
		String page = loadedUrl();
		shadowOf(webView()).getWebViewClient().onPageFinished(webView(), page);
		// Gives what the page-finished callback posts three seconds to run.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		System.out.println("loaded URL:  " + page);
		int[] ids = {R.id.header_back, R.id.header_next, R.id.header_menu, R.id.header_notice_base, R.id.header_cardpack_base,
				R.id.footer_button_quest, R.id.menu_base, R.id.notice_base, R.id.loading_view, R.id.badge_notice, R.id.reload};
		for (int id : ids) {
			View v = activity.findViewById(id);
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": "
					+ (v.getVisibility() == View.VISIBLE ? "showing" : "hidden") + (v.isEnabled() ? "" : ", disabled") + text);
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				CharSequence title = d instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) d).getTitle() : null;
				System.out.println("dialog showing: " + d.getClass().getSimpleName() + (title == null ? "" : " \"" + title + "\""));
			}
		}
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a width or height of 0, so the window must have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// the first frame runs the views' animations (the loading picture's fade-out); once they end, their views
		// stand as they were left, and the picture is drawn again
		root.draw(new Canvas(bitmap));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		clearEndedAnimations(root);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture:     " + png.getAbsolutePath());
		// Keeps this run's dialogs away from later tests.
		ShadowAlertDialog.reset();
	}

	/**
	 * Walks the whole view tree, clearing only animations that have ended.
	 */
	private static void clearEndedAnimations(View v) {
		if (v.getAnimation() != null && v.getAnimation().hasEnded()) {
			v.clearAnimation();
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				clearEndedAnimations(((android.view.ViewGroup) v).getChildAt(i));
			}
		}
	}
}
