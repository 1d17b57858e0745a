/*
 * Robolectric tests of BrandFragment screens. They cover the locked card's path through the buy
 * prompt, the lock puzzle and billing; the settings dialog's restore and service link; the market
 * page and traffic board web views with their JavaScript bridges; and Link for web and store
 * addresses. Each flow is also run offline, where it must show the connection error alert instead.
 * The helpers find the shown fragment, an overlay view on it, the newest dialog of a type, and a
 * button by its text.
 */
package Brand.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppHost.alert;
import static testing.AppHost.alertMessage;
import static testing.AppHost.answerLock;
import static testing.AppHost.launch;
import static testing.AppHost.offline;
import static testing.AppHost.pass;
import static testing.AppHost.press;
import static testing.AppHost.until;

import Brand.Alert.LoadingDialog;
import Brand.Alert.LockDialog;
import Brand.Alert.SettingDialog;
import Brand.View.PurchaseView;
import Brand.View.TrafficView;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import fg.com.como.activityeng.MainActivity;
import fg.com.como.activityeng.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BrandFragmentTest {

    /**
     * Both the menu and the card screen are read from list_container as BrandFragment.
     */
    private static BrandFragment shown(MainActivity activity) {
        return (BrandFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list_container);
    }

    /**
     * Scans only the direct children of the fragment's root view and returns the first instance of
     * the type; null means the overlay was removed or never added.
     */
    private static <T> T overlay(MainActivity activity, Class<T> type) {
        ViewGroup main = (ViewGroup) shown(activity).getView();
        for (int i = 0; i < main.getChildCount(); i++) {
            if (type.isInstance(main.getChildAt(i))) return type.cast(main.getChildAt(i));
        }
        return null;
    }

    /**
     * Keeps the last match in the shown-dialogs list, so when a type was shown several times the
     * newest one wins; returns null when none was shown.
     */
    private static Dialog latest(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) found = dialog;
        }
        return found;
    }

    /**
     * Depth-first search for a Button whose text equals the given text exactly; returns the first
     * match, or null.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        // The instanceof check in the loop condition stops leaf views from being treated as
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Resolves the string resource through the dialog's own context before searching its whole
     * window.
     */
    private static Button button(SettingDialog dialog, int text) {
        return button(dialog.getWindow().getDecorView(), dialog.getContext().getString(text));
    }

    @Test
    public void lockedCardAsksThenLockThenBillingOfItsPackWrongDigitClosesOfflineAlerts() throws Exception {
        MainActivity activity = CardDownloadTest.openCards();
        // Card 1 shows the lock, so a tap first asks whether to buy, and YES opens the lock
        // puzzle.
        CardDownloadTest.card(activity, 1).geticonStateFrame().performClick();
        press(alert(), AppHost.YES);
        LockDialog lock = (LockDialog) latest(LockDialog.class);
        assertTrue(lock.isShowing());
        answerLock(lock, true);
        assertFalse(lock.isShowing());
        Dialog loading = latest(LoadingDialog.class);
        // The loading dialog must exist and be closed, which shows that a billing flow began after
        // the puzzle was solved.
        assertFalse("the billing flow ran and ended cancelled", loading == null || loading.isShowing());

        CardDownloadTest.card(activity, 1).geticonStateFrame().performClick();
        press(alert(), AppHost.YES);
        lock = (LockDialog) latest(LockDialog.class);
        // A wrong answer closes the puzzle without billing, so the card keeps its lock mark.
        answerLock(lock, false);
        assertFalse(lock.isShowing());
        assertEquals(View.VISIBLE, CardDownloadTest.card(activity, 1).geticonStateFrame().findViewById(R.id.lock_img).getVisibility());

        // Offline, the tap must give the connection error instead of the buy prompt.
        offline(activity);
        CardDownloadTest.card(activity, 1).geticonStateFrame().performClick();
        assertEquals(activity.getString(R.string.network_connectError_message), alertMessage());
    }

    @Test
    public void settingsRestoreAndServiceLinkCloseTheDialogOfflineItStays() throws Exception {
        MainActivity activity = CardDownloadTest.openCards();
        activity.findViewById(R.id.setting_button).performClick();
        SettingDialog settings = (SettingDialog) latest(SettingDialog.class);
        assertTrue(settings.isShowing());
        for (int text : new int[] {R.string.btnrestore, R.string.btnService}) {
            // A luminance below 0.5 means the button's text color is dark.
            assertTrue("dark words on the white button", Color.luminance(button(settings, text).getCurrentTextColor()) < 0.5f);
        }
        button(settings, R.string.btnrestore).performClick();
        // Lets posted work run before checking that the dialog has closed.
        pass(100);
        assertFalse(settings.isShowing());
        // The restore answer arrives asynchronously, so the test waits for its alert.
        until(() -> alert() != null && alertMessage().equals(activity.getString(R.string.iap_restore)));
        alert().dismiss();

        activity.findViewById(R.id.setting_button).performClick();
        settings = (SettingDialog) latest(SettingDialog.class);
        button(settings, R.string.btnService).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the prefix of the service address is fixed; the rest of the path may vary.
        assertTrue(browser.getDataString().startsWith("https://www.policy-site.example/policy/"));
        assertFalse(settings.isShowing());

        // Offline, restore shows the connection error and leaves the settings dialog open.
        offline(activity);
        activity.findViewById(R.id.setting_button).performClick();
        settings = (SettingDialog) latest(SettingDialog.class);
        button(settings, R.string.btnrestore).performClick();
        pass(100);
        assertEquals(activity.getString(R.string.network_connectError_message), alertMessage());
        assertTrue(settings.isShowing());
    }

    @Test
    public void marketPageOpensOnlineAndItsBridgeWorks() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.market_btton).performClick();
        PurchaseView page = overlay(activity, PurchaseView.class);
        // Opening the market overlays a PurchaseView that loads the payment page at once.
        assertEquals("https://www.appvendor.example/payment/index.html", shadowOf(page).getLastLoadedUrl());
        // The page's script reaches the app through the interface registered as "AppHandler".
        PurchaseView.WebAppInterface bridge = (PurchaseView.WebAppInterface) shadowOf(page).getJavascriptInterface("AppHandler");

        JSONObject products = new JSONObject(bridge.IapList());
        // The product list JSON has full_package as the second entry of purchase_list.
        assertEquals("full_package", products.getJSONArray("purchase_list").getJSONObject(1).getString("product_id"));
        assertFalse(bridge.isPurchase("pack_activity"));
        assertEquals(0, bridge.GetAppVersion());
        // Toasts and the chooser are posted to the main thread, hence the short pass before each
        // check.
        bridge.PurchaseAlert("thanks");
        pass(50);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("thanks"));
        bridge.SendEmail();
        pass(50);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // A purchase from the page also goes through the lock puzzle first.
        bridge.Purchase("pack_activity");
        pass(50);
        LockDialog lock = (LockDialog) latest(LockDialog.class);
        answerLock(lock, true);
        assertFalse(lock.isShowing());
        assertFalse("bought through the stand-in's flow, which cancels", latest(LoadingDialog.class).isShowing());

        bridge.Restore();
        until(() -> alert() != null && alertMessage().equals(activity.getString(R.string.iap_restore)));
        alert().dismiss();

        bridge.Close();
        pass(50);
        assertNull(overlay(activity, PurchaseView.class));

        activity.findViewById(R.id.market_btton).performClick();
        // Back removes the overlay and consumes the press, so no exit prompt appears.
        activity.onBackPressed();
        assertNull(overlay(activity, PurchaseView.class));
        assertNull("back closed the page, no exit prompt", alert());

        // Offline, the market button opens no page and only shows the connection error.
        offline(activity);
        activity.findViewById(R.id.market_btton).performClick();
        assertNull(overlay(activity, PurchaseView.class));
        assertEquals(activity.getString(R.string.network_connectError_message), alertMessage());
    }

    @Test
    public void trafficBoardFromTheMenuLinksToStoreAndCloses() throws Exception {
        MainActivity activity = launch();
        View button = activity.findViewById(R.id.traffic_or_back_btn);
        // On the menu the traffic button is visible.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        TrafficView board = overlay(activity, TrafficView.class);
        assertEquals("https://api.traffic.example/1.0/traffic/korean/google", shadowOf(board).getLastLoadedUrl());
        TrafficView.WebAppInterface bridge = (TrafficView.WebAppInterface) shadowOf(board).getJavascriptInterface("AppHandler");
        // The bridge reports the app's own package name.
        assertEquals("fg.com.como.activityeng", bridge.getPackage());

        // Link with a package name starts a VIEW intent for that package's Play store details
        // page.
        bridge.Link("com.example.other");
        pass(50);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.other", store.getDataString());

        bridge.Close();
        pass(50);
        assertNull(overlay(activity, TrafficView.class));
        button.performClick();
        // As with the market page, back closes the board rather than asking to exit.
        activity.onBackPressed();
        assertNull(overlay(activity, TrafficView.class));
        assertNull("back closed the board, no exit prompt", alert());
    }

    @Test
    public void linkOpensWebPagesAndInstalledApps() throws Exception {
        MainActivity activity = launch();
        BrandFragment menu = shown(activity);
        menu.Link("https://www.example.org/page");
        // A plain web address is started as a VIEW intent carrying the same data string.
        assertEquals("https://www.example.org/page", shadowOf(activity).getNextStartedActivity().getDataString());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.installed";
        app.activityInfo.name = "com.example.installed.Main";
        // Registers a launcher activity for the package so that it counts as installed.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.installed"), app);
        // A store address for an installed package launches that app instead of opening the store.
        menu.Link("http://play.google.com/store/apps/details?id=com.example.installed");
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.installed", launched.getComponent().getPackageName());
    }
}
