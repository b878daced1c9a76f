/*
 * Exercises the profile pages: the list, selecting with and without a PIN, D-pad moves, the
 * add-profile form with its avatar picker, and the account expiry text. startWithProfiles signs in
 * with an active account and creates Ann without a PIN and Bob with PIN 1234. It then clears the
 * active profile and starts the app, keeping the activity in the main field that profileItem
 * reads. Profiles are held by the BSProfile singleton, so index lookups in getProfiles follow the
 * order of creation.
 */
package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.studio.horizonbeta.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.talvolio.android.backend.BSProfile;
import org.talvolio.android.backend.BSUser;
import org.talvolio.android.fragment.profiles.AddProfileDialog;
import org.talvolio.android.fragment.profiles.AvatarDialog;
import org.talvolio.android.fragment.profiles.ProfilesFragment;

public class ProfilesTest extends AppTestBase {
    /**
     * Set by startWithProfiles and replaced when a test rebuilds the activity, so the helpers read
     * the current instance.
     */
    private TalvoLio main;

    private TalvoLio startWithProfiles() throws Exception {
        activeAccount();
        BSProfile.getInstance().createProfile("Ann", null, false, 2);
        BSProfile.getInstance().createProfile("Bob", "1234", true, 4);
        BSProfile.getInstance().setActiveProfile(null);
        return main = startApp();
    }

    /**
     * Returns the list's child view at that position. This is the item at that index only while
     * every item is laid out and none is scrolled off.
     */
    private View profileItem(int position) {
        RecyclerView list = main.findViewById(R.id.profile_list);
        return list.getChildAt(position);
    }

    /**
     * Reads the text of a TextView found under root; the cast fails if the id names another kind
     * of view.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Item 1 is Bob. Tapping Ann, who has no PIN, makes her active after 1500 ms and opens the
     * dashboard, and the settings card then shows her name, type and an avatar. The account
     * dialog's negative button leads back to profile selection, and the dialog can be opened
     * again.
     */
    @Test
    public void listAndSelectShowsProfileInSettings() throws Exception {
        startWithProfiles();
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.profile_list)).getAdapter().getItemCount());
        assertEquals("Bob", text(profileItem(1), R.id.profile_item_name));
        profileItem(0).performClick();
        advance(1500);
        assertEquals("Ann", BSProfile.getInstance().getActiveProfile().username);
        assertEquals(BsConf.MAIN_FRAGMENT_DASHBOARD, TalvoLio.mainVp.getCurrentItem());
        View settings = main.settingsFragment.getView();
        assertEquals("Ann", text(settings, R.id.current_profile_name));
        assertEquals(main.getString(R.string.personal_profile), text(settings, R.id.current_profile_type));
        assertTrue(((ImageView) settings.findViewById(R.id.current_profile_avatar)).getDrawable() != null);
        // the account dialog, each time, back to the profiles
        main.findViewById(R.id.menu_profile_name).performClick();
        Dialog account = ShadowDialog.getLatestDialog();
        // The account dialog's message is expected to hold the user name demo on a line of its
        // own.
        assertTrue(((TextView) account.findViewById(R.id.dialog_message)).getText().toString().contains("\ndemo\n"));
        account.findViewById(R.id.dialog_negative).performClick();
        idle();
        assertEquals(BsConf.MAIN_FRAGMENT_LOGIN, TalvoLio.mainVp.getCurrentItem());
        main.findViewById(R.id.menu_profile_name).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Two RIGHT presses move from the list to the add card, and LEFT returns focus inside the
     * list.
     */
    @Test
    public void dpadMovesBetweenListAndAddCard() throws Exception {
        startWithProfiles();
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(main.findViewById(R.id.create_profile_card).isFocused());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(main.findViewById(R.id.profile_list).hasFocus());
    }

    /**
     * Bob is tried first with the wrong PIN 0000 and then with 1234. The wrong-PIN toast stays the
     * latest, so the correct attempt shows no other toast, and Bob ends up active.
     */
    @Test
    public void pinIsAskedAndWrongPinRefused() throws Exception {
        startWithProfiles();
        for (String pin : new String[]{"0000", "1234"}) {
            profileItem(1).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText(pin);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(main.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertEquals("Bob", BSProfile.getInstance().getActiveProfile().username);
    }

    @Test
    public void addProfileRefusesBadInputAndSavesWithAvatar() throws Exception {
        startWithProfiles();
        main.findViewById(R.id.create_profile_card).performClick();
        idle();
        // turned, or the process restored, with the form open
        Bundle state = new Bundle();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnSaveInstanceState(main, state);
        instrumentation.callActivityOnDestroy(main);
        main = Robolectric.buildActivity(TalvoLio.class).setup(state).get();
        assertTrue(host.runUntil(() -> main.findViewById(R.id.create_profile_card).isShown(), 20000));
        main.findViewById(R.id.create_profile_card).performClick();
        idle();
        View form = AddProfileDialog.getInstance().getView();
        EditText name = form.findViewById(R.id.profile_name);
        // Saving with an empty name sets the name error on the field.
        form.findViewById(R.id.save_button).performClick();
        assertEquals(main.getString(R.string.profile_name_error), name.getError().toString());
        // " Ann " is expected to clash with Ann, so the name is compared without its outer spaces.
        name.setText(" Ann ");
        form.findViewById(R.id.save_button).performClick();
        assertEquals(main.getString(R.string.duplicate_profile_error), name.getError().toString());
        assertFalse(form.findViewById(R.id.add_profile_pin_layout).isShown());
        // The PIN fields stay hidden until the PIN switch is on, and the child label shows once
        // the child switch is on.
        form.findViewById(R.id.pin_switch).performClick();
        assertTrue(form.findViewById(R.id.add_profile_pin_layout).isShown());
        form.findViewById(R.id.child_account_switch).performClick();
        assertTrue(form.findViewById(R.id.profile_child_label).isShown());
        name.setText("Cid");
        ((EditText) form.findViewById(R.id.pin_digit_1)).setText("1");
        form.findViewById(R.id.save_button).performClick();
        assertEquals(main.getString(R.string.invalid_pin_number), ShadowToast.getTextOfLatestToast());
        // Turning the PIN switch off again lets the save go through without a PIN.
        form.findViewById(R.id.pin_switch).performClick();
        form.findViewById(R.id.choose_new_avatar_button).performClick();
        idle();
        AvatarDialog avatars = (AvatarDialog) AddProfileDialog.getInstance().getChildFragmentManager().findFragmentByTag(AvatarDialog.TAG);
        ViewGroup grid = avatars.getView().findViewById(R.id.avatar_list);
        // Picking grid cell 3 must show avatarMap entry 3 both in the picker preview and on the
        // form. Drawables are compared by constant state, since the views can hold different
        // drawable objects for one resource.
        grid.getChildAt(3).performClick();
        Object picked = ProfilesFragment.avatarMap.get(3).getConstantState();
        assertEquals(picked, ((ImageView) avatars.getView().findViewById(R.id.choose_avatar_preview)).getDrawable().getConstantState());
        assertEquals(picked, ((ImageView) form.findViewById(R.id.add_profile_current_avatar)).getDrawable().getConstantState());
        avatars.getView().findViewById(R.id.choose_avatar_ok_btn).performClick();
        form.findViewById(R.id.save_button).performClick();
        idle();
        // After the save the form is closed and Cid is stored third with image 3 and the child
        // flag. The list shows three items and the dashboard is open.
        assertNull(AddProfileDialog.getInstance().getView());
        assertEquals(3, BSProfile.getInstance().getProfiles().size());
        assertEquals(3, BSProfile.getInstance().getProfiles().get(2).image);
        assertTrue(BSProfile.getInstance().getProfiles().get(2).children);
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.profile_list)).getAdapter().getItemCount());
        assertEquals(BsConf.MAIN_FRAGMENT_DASHBOARD, TalvoLio.mainVp.getCurrentItem());
        // Saving Dan without choosing an avatar stores image 0 and makes Dan the active profile.
        main.findViewById(R.id.create_profile_card).performClick();
        idle();
        form = AddProfileDialog.getInstance().getView();
        ((EditText) form.findViewById(R.id.profile_name)).setText("Dan");
        form.findViewById(R.id.save_button).performClick();
        assertEquals(0, BSProfile.getInstance().getProfiles().get(3).image);
        assertEquals("Dan", BSProfile.getInstance().getActiveProfile().username);
    }

    @Test
    public void accountInfoCountsDown() throws Exception {
        startWithProfiles();
        // The first child fragment of the user fragment is expected to be the profiles page.
        ProfilesFragment profiles = (ProfilesFragment) TalvoLio.bsUserFragment.getChildFragmentManager().getFragments().get(0);
        View page = profiles.getView();
        assertEquals("demo", text(page, R.id.account_info_user));
        long hour = 3600 * 1000L;
        long now = System.currentTimeMillis();
        // Each case pairs an EndTime in milliseconds with the expected text, and null means the
        // date itself in dd-MM-yyyy. At 30 hours the text reads 1 day and at 5 hours and a minute
        // it reads 5 hours, so both are rounded down. A past time shows 0 hours and 0 means no
        // limit.
        Object[][] cases = {{now + 50 * hour, null}, {now + 30 * hour, "Expires in 1 day"}, {now + 5 * hour + 60000, "Expires in 5 hours"},
                {now - 5 * hour, "Expires in 0 hours"}, {0L, "No limit"}};
        for (Object[] c : cases) {
            BSUser.authInfo.user.EndTime = (Long) c[0];
            profiles.showUserInfo();
            String expected = c[1] != null ? (String) c[1]
                    : new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault()).format(c[0]);
            assertEquals(expected, text(page, R.id.account_info_date));
        }
    }
}
