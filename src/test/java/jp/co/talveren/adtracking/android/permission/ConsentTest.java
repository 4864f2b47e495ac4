/*
 * Robolectric tests of the ad-tracking consent flow: whether the dialog shows, what each answer
 * stores, and whether a tracking record is written. Each test sets up the consent proxy on a bare
 * activity and idles the main looper so the dialog appears. It then clicks a button and checks the
 * consent preferences, the proxy's status and the track counter.
 */
package jp.co.talveren.adtracking.android.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import jp.co.talveren.adtracking.android.AdTrackingConnector;
import jp.co.talveren.adtracking.android.Reference;
import jp.co.talveren.adtracking.android.code.MetaData;
import net.talveren.android.pf.greeapp57501.SampleIntercepter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

	private Application app;
	private Activity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private SharedPreferences prefs() {
		// The preferences file is named by the manifest's access code; reading it also turns the
		// debug log on or off as the manifest says.
		return app.getSharedPreferences(Reference.getAccessCode(app), 0);
	}

	private int tracks() {
		// Count of tracking records written to the connector's record file; 0 when none were
		// written.
		return app.getSharedPreferences(AdTrackingConnector.RECORD, 0).getInt("track", 0);
	}

	private AlertDialog shownDialog() {
		// Idles first so a dialog posted to the main looper is shown before it is fetched; gives
		// null when none was shown.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void statusFollowsTheTitleMetaData() throws Exception {
		Status status = Status.getInstance(app);
		assertTrue(status.isShowDialog());
		assertFalse(status.isSend());

		// Removing the title meta-data makes the status skip the dialog and count as consent, so
		// setup shows nothing.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove(MetaData.alertTitle.getText());
		status = Status.getInstance(app);
		assertFalse(status.isShowDialog());
		assertTrue(status.isSend());
		new PermissionProxy().setup(DialogType.button, activity, new SampleIntercepter());
		assertNull(shownDialog());
	}

	@Test
	public void buttonDialogYesStoresConsentAndTracks() throws Exception {
		new PermissionProxy().setup(DialogType.button, activity, new SampleIntercepter());
		AlertDialog dialog = shownDialog();
		assertEquals("Ad tracking", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Yes stores the show flag as false so the dialog is not asked again, and writes exactly
		// one track.
		assertFalse(prefs().getBoolean(AbstractDialog.SHOW_FLG, true));
		assertTrue(PermissionProxy.getStatus(app).isSend());
		assertEquals(1, tracks());
		// the service hands the app back through the interceptor
		Intent back = null;
		// Polls up to 40 times every 100 ms, about 4 s, because the hand-back does not happen on
		// the test thread.
		for (int i = 0; i < 40 && back == null; i++) {
			Thread.sleep(100);
			back = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(back);
		android.content.pm.ResolveInfo main = app.getPackageManager().resolveActivity(back, 0);
		assertEquals("net.talveren.android.pf.greeapp57501.USDragonActivity", main.activityInfo.name);
		// the running main activity comes back, not a second one
		assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, main.activityInfo.launchMode);
	}

	@Test
	public void buttonDialogNoRefusesAndRepairAsksAgain() {
		PermissionProxy proxy = new PermissionProxy();
		proxy.setup(DialogType.button, activity, new SampleIntercepter());
		// No refuses and stops asking; a later setup shows nothing, and only repair shows the
		// dialog again.
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(PermissionProxy.getStatus(app).isSend());
		assertFalse(PermissionProxy.getStatus(app).isShowDialog());
		assertEquals(0, tracks());

		// Clears the last dialog so the null check sees only what the second setup shows.
		ShadowAlertDialog.reset();
		proxy.setup(DialogType.button, activity, new SampleIntercepter());
		assertNull(shownDialog());
		proxy.repair(DialogType.button, activity, new SampleIntercepter());
		assertNotNull(shownDialog());
	}

	@Test
	public void checkBoxDialogUncheckedConsentsCheckedRefuses() {
		PermissionProxy proxy = new PermissionProxy();
		proxy.setup(DialogType.checkbox, activity, new SampleIntercepter());
		AlertDialog dialog = shownDialog();
		// The check-box style has no No button; consent is OK with the box left clear.
		assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(PermissionProxy.getStatus(app).isSend());
		assertEquals(1, tracks());

		proxy.repair(DialogType.checkbox, activity, new SampleIntercepter());
		dialog = shownDialog();
		CheckBox deny = findCheckBox(dialog);
		assertEquals("Do not send", deny.getText().toString());
		deny.setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(PermissionProxy.getStatus(app).isSend());
		assertFalse(PermissionProxy.getStatus(app).isShowDialog());
		// The count stays 1: refusing writes no second record.
		assertEquals(1, tracks());
	}

	private static CheckBox findCheckBox(AlertDialog dialog) {
		android.view.ViewGroup layout = (android.view.ViewGroup) shadowOf(dialog).getView();
		// The check box is taken to be the second child of the dialog's view.
		return (CheckBox) layout.getChildAt(1);
	}
}
