/*
 * Robolectric tests for the main menu: the disclaimer until accepted, buttons that wait for the
 * write-storage permission, help, exit, rating and more apps. Each test builds a fresh menu after
 * the splash screen's onCreate. The menu asks for the permission as it starts, so that request is
 * the first started activity a test sees. clickText and rateDialog are shared with ConvertTest,
 * because the rating dialog's buttons have no ids.
 */
package com.talridex.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    MenuActivity menu;

    @Before
    public void appStartsWithNoConsentStored() {
        Robolectric.buildActivity(SplashScreen.class).create();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /**
     * Depth-first walk that clicks every TextView, Buttons included, whose text equals the given
     * one. With several matches, each is clicked.
     */
    static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static Dialog rateDialog(android.app.Activity activity) {
        // Commits the transaction queued by the dialog fragment's show(), so the fragment exists
        // before the lookup.
        activity.getFragmentManager().executePendingTransactions();
        // Looks up the fragment under the custom-dialog tag. If none is there, the cast gives null
        // and getDialog throws NullPointerException.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("custom-dialog")).getDialog();
    }

    /** Answers the storage permission request that the menu made, as the system would. */
    void answerPermission(int result) {
        // The framework sends requestPermissions as a started activity with this action. The reply
        // carries the names and results extras, which the activity routes to
        // onRequestPermissionsResult.
        Intent request = shadowOf(menu).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void disclaimerShowsUntilAccepted() {
        // Nothing is stored yet, so setting up the menu showed the disclaimer.
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer instanceof DisclaimerDialog && disclaimer.isShowing());
        disclaimer.findViewById(R.id.accept).performClick();
        assertFalse(disclaimer.isShowing());
        assertTrue(PreferencesUtils.readPreferences(menu, MenuActivity.ALREADY_READED, false));

        // Reset so that getLatestDialog only reports dialogs of the next menu, which the stored
        // flag should keep from showing the disclaimer.
        ShadowDialog.reset();
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void convertAndVideosWaitForTheStoragePermission() {
        // Denies the start-up request. Each button then asks again, as the requests consumed below
        // show.
        answerPermission(PackageManager.PERMISSION_DENIED);
        menu.findViewById(R.id.new_video).performClick();
        answerPermission(PackageManager.PERMISSION_DENIED);
        menu.findViewById(R.id.my_videos).performClick();
        // Granting the request a button made does not open its screen, as the null check proves;
        // only the next tap does.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertNull(shadowOf(menu).getNextStartedActivity());

        menu.findViewById(R.id.new_video).performClick();
        assertEquals(ConvertActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.my_videos).performClick();
        assertEquals(VideosActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsThePrivacyPolicyAndExitCloses() throws Exception {
        menu.findViewById(R.id.help).performClick();
        Intent help = shadowOf(menu).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), help.getComponent().getClassName());
        // Built with the intent the menu sent, as the system would start it.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, help).setup().get();
        // The WebView is the only view the policy screen puts in its content frame.
        WebView page = (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/PrivacyPolicy_MP3FastConverter.html", shadowOf(page).getLastLoadedUrl());
        // open throws IOException when the asset doesn't exist, so this fails if the page isn't
        // packaged.
        menu.getAssets().open("PrivacyPolicy_MP3FastConverter.html").close();

        menu.findViewById(R.id.exit).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void rateUsNeedsThePermissionAndAsksUntilRated() {
        // Before the permission is granted, the button only shows a toast and no dialog.
        menu.findViewById(R.id.rate_us).performClick();
        assertEquals(" " + menu.getString(R.string.rate_permission_label), ShadowToast.getTextOfLatestToast());
        answerPermission(PackageManager.PERMISSION_GRANTED);

        menu.findViewById(R.id.rate_us).performClick();
        // The cross closes the dialog without storing APP_RATED.
        clickText(rateDialog(menu).getWindow().getDecorView(), "X");
        assertFalse(PreferencesUtils.readPreferences(menu, "APP_RATED", false));

        menu.findViewById(R.id.rate_us).performClick();
        // Rate stores the flag and opens the store page built from the package name.
        clickText(rateDialog(menu).getWindow().getDecorView(), "Rate");
        assertTrue(PreferencesUtils.readPreferences(menu, "APP_RATED", false));
        assertEquals("market://details?id=com.talridex.videotomp3", shadowOf(menu).getNextStartedActivity().getDataString());

        // Once rated, the button answers with a toast instead of the dialog.
        menu.findViewById(R.id.rate_us).performClick();
        assertEquals(" " + menu.getString(R.string.already_rated_label), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsOpensThePublishersStorePage() {
        // Drops the permission request made at start-up, so the next started activity is the store
        // intent.
        shadowOf(menu).clearNextStartedActivities();
        menu.findViewById(R.id.more_apps).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more instanceof MoreAppsDialog);
        more.findViewById(R.id.open_store).performClick();
        assertFalse(more.isShowing());
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(menu.getString(R.string.more_apps_url), store.getDataString());
    }

    @Test
    public void helpScreenClosesWithExit() {
        // Built on its own, without going through the menu.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.exit).performClick();
        assertTrue(help.isFinishing());
    }
}
