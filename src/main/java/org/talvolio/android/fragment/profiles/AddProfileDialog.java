/*
 * Collects a new profile's name, optional PIN, child flag and avatar, checks them, and hands them
 * to BSProfile.createProfile when Save is tapped. onCreate loads the avatar drawables into a
 * static map and makes setSelectedAvatar the callback that AvatarDialog calls on each pick;
 * AvatarDialog is opened from the avatar button as a child dialog. onCreateView looks up every
 * view, builds the binding and wires the switches, the four single-character PIN fields and Save.
 * Typing in a PIN field moves focus forward, deleting moves it back, and focus listeners send
 * focus back to the first empty field. Every handler reads views through binding, which exists
 * only between onCreateView and onDestroyView.
 */
package org.talvolio.android.fragment.profiles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.viewbinding.ViewBindings;

import com.studio.horizonbeta.R;

import java.util.HashMap;
import java.util.Map;

import databinding.AddProfileBinding;

import org.talvolio.android.SopHandler;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.backend.BSProfile;

/**
 * Dialog for creating a profile: name, optional four-digit PIN, child-account flag and avatar.
 * The app shows one instance, handed out by getInstance, so view state and fields carry over
 * between showings.
 */
public class AddProfileDialog extends DialogFragment {
    public static final String TAG = AddProfileDialog.class.getSimpleName();
    /**
     * Set by the first getInstance call and not cleared anywhere here, so the same fragment object
     * is reused with whatever its fields hold.
     */
    private static AddProfileDialog instance;
    /**
     * Null outside the view lifecycle: set near the end of onCreateView and cleared in
     * onDestroyView. Every handler dereferences it, so handlers must only run while the view
     * exists.
     */
    private AddProfileBinding binding;
    /**
     * Static, so it is shared by every instance. onCreate replaces it with the map from
     * BSProfile.loadProfileAvatars, and this same map object is passed to AvatarDialog, so both
     * dialogs show the same drawable for a given number.
     */
    private static Map<Integer, Drawable> avatarMap = new HashMap<>();
    /**
     * Avatar number passed to createProfile; it is changed only by setSelectedAvatar and reset to
     * 0 in onCreateView.
     */
    private int selectedAvatarNumber = 0;
    /**
     * Assigned in onCreate as a reference to setSelectedAvatar and handed to each AvatarDialog
     * that showAvatarDialog creates.
     */
    private AvatarAdapter.OnAvatarSelectedListener avatarSelectedListener;

    public AddProfileDialog() {
    }

    /**
     * Lazily creates the single shared dialog; the public constructor is the framework's.
     */
    public static AddProfileDialog getInstance() {
        if (instance == null) {
            instance = new AddProfileDialog();
        }
        return instance;
    }

    /**
     * Callback from AvatarDialog: records the number to save and shows that number's drawable from
     * avatarMap in the preview image. It reads binding, so it needs this dialog's view to exist.
     */
    private void setSelectedAvatar(int avatarNumber) {
        selectedAvatarNumber = avatarNumber;
        binding.addProfileCurrentAvatar.setImageDrawable(avatarMap.get(avatarNumber));
    }

    /**
     * Turning the switch off hides the PIN row and empties all four digits, so switching it back
     * on starts from an empty PIN. Each setText("") runs that digit's TextWatcher, so focus can
     * move among the digits while they are cleared.
     */
    private void onPinSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        View pinLayout = binding.addProfilePinLayout;
        if (isChecked) {
            pinLayout.setVisibility(View.VISIBLE);
        } else {
            pinLayout.setVisibility(View.GONE);
            binding.pinDigit1.setText("");
            binding.pinDigit2.setText("");
            binding.pinDigit3.setText("");
            binding.pinDigit4.setText("");
        }
    }

    private void onChildSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        // The child label's visibility simply follows the switch state.
        binding.profileChildLabel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void showAvatarDialog(View view) {
        // Uses the child fragment manager so the picker is tied to this dialog. Each tap creates a
        // new AvatarDialog with the current listener and the shared avatar map.
        new AvatarDialog(avatarSelectedListener, avatarMap).show(getChildFragmentManager(), AvatarDialog.TAG);
    }

    /**
     * Checks in order: the trimmed name is not empty, the name is not taken, and then, only when
     * the PIN switch is on, the PIN is exactly four characters. Each failure marks the field or
     * shows a toast and returns before anything is created.
     */
    private void saveProfile(View view) {
        String profileName = binding.profileName.getText().toString().trim();

        if (profileName.isEmpty()) {
            binding.profileName.setError(getString(R.string.profile_name_error));
            binding.profileName.requestFocus();
            return;
        }
        if (BSProfile.getInstance().profileNameExists(profileName)) {
            binding.profileName.setError(getString(R.string.duplicate_profile_error));
            binding.profileName.requestFocus();
            return;
        }

        // Stays null when the PIN switch is off, and null is what createProfile receives for a
        // profile without a PIN.
        String pin = null;
        if (binding.pinSwitch.isChecked()) {
            // The joined length decides the outcome. For example, digits "1","2","","4" give
            // "124", which has length 3 and fails the check below; only the length is checked
            // here.
            pin = binding.pinDigit1.getText().toString()
                + binding.pinDigit2.getText().toString()
                + binding.pinDigit3.getText().toString()
                + binding.pinDigit4.getText().toString();

            if (pin.length() != 4) {
                Toast.makeText(getContext(),R.string.invalid_pin_number, Toast.LENGTH_LONG).show();
                binding.pinDigit1.requestFocus();
                return;
            }
        }
        boolean isChildAccount = binding.childAccountSwitch.isChecked();

        // An empty string means success. Any other text is appended to the cannot-create message
        // and shown as a toast, and the refresh, update message and dismiss below run in either
        // case.
        String errorReason = BSProfile.getInstance().createProfile(profileName, pin, isChildAccount, selectedAvatarNumber);
        if(!errorReason.isEmpty()) {
            TalvoLio.sendShowToastEvent(getString(R.string.cannot_create_profile)+errorReason,Toast.LENGTH_LONG);
        }


        // Refreshes the profile list and notifies the app handler before the dialog closes.
        ProfilesFragment.refreshProfiles();
        TalvoLio.handler.sendEmptyMessage(SopHandler.PROFILE_UPDATED);
        dismiss();
    }

    /**
     * Attached to the first PIN digit, not to the name field. When digit 1 gains focus while both
     * it and the name are empty, focus is sent to the name, so the name is filled in before a PIN
     * is started.
     */
    private void onProfileNameFocusChange(View view, boolean selectProfileName) {
        if (selectProfileName && binding.pinDigit1.getText().toString().isEmpty() &&  binding.profileName.getText().toString().isEmpty()) {
            binding.profileName.requestFocus();
        }
    }

    /**
     * Attached to digit 2: if it gains focus while digit 1 is empty, focus returns to digit 1. The
     * listeners on digits 3 and 4 each step back one field in the same way, and they chain. For
     * example, with every field empty, tapping digit 4 sends focus to 3, then 2, then 1, and then
     * to the name.
     */
    private void onPinDigit1FocusChange(View view, boolean selectPin1) {
        if (selectPin1 && binding.pinDigit1.getText().toString().isEmpty() ) {
            binding.pinDigit1.requestFocus();
        }
    }
    /**
     * Attached to digit 3; it sends focus back to digit 2 while digit 2 is empty.
     */
    private void onPinDigit2FocusChange(View view, boolean selectPin2) {
        if (selectPin2 && binding.pinDigit2.getText().toString().isEmpty() ) {
            binding.pinDigit2.requestFocus();
        }
    }
    /**
     * Attached to digit 4; it sends focus back to digit 3 while digit 3 is empty.
     */
    private void onPinDigit3FocusChange(View view, boolean selectPin3) {
        if (selectPin3 && binding.pinDigit3.getText().toString().isEmpty() ) {
            binding.pinDigit3.requestFocus();
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloaded on every onCreate and written to the static field, so the newest load replaces
        // the map for all instances.
        avatarMap = BSProfile.loadProfileAvatars(getContext());
        // Created before any view exists, so every AvatarDialog opened later calls back into this
        // fragment.
        avatarSelectedListener = this::setSelectedAvatar;
        // DialogFragment applies setStyle only if it is called before the dialog is created, which
        // onCreate ensures.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }
    @Override // androidx.fragment.app.DialogFragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching to the parent. The root is cast to ConstraintLayout below, so
        // the add_profile layout must have one at its root.
        final View layoutView = layoutInflater.inflate(R.layout.add_profile, viewGroup, false);
        // a new form saves the avatar its layout shows
        selectedAvatarNumber = 0;
        // missingId always holds the ID currently being looked up, so the exception at the end can name
        // the first view that was not found.
        int missingId = R.id._add_profile_form;
        // Each lookup runs only if the previous one succeeded, and the first failure falls through
        // to the throw at the end. The scroll form is only checked for presence and is not passed
        // to the binding.
        ScrollView scrollView = ViewBindings.findChildViewById(layoutView, R.id._add_profile_form);
        if (scrollView != null) {
            missingId = R.id.add_profile_current_avatar;
            ImageView currentAvatar = ViewBindings.findChildViewById(layoutView, R.id.add_profile_current_avatar);
            if (currentAvatar != null) {
                missingId = R.id.add_profile_pin_layout;
                LinearLayout pinLayout = ViewBindings.findChildViewById(layoutView, R.id.add_profile_pin_layout);
                if (pinLayout != null) {
                    missingId = R.id.child_account_switch;
                    SwitchCompat accountSwitch = ViewBindings.findChildViewById(layoutView, R.id.child_account_switch);
                    if (accountSwitch != null) {
                        missingId = R.id.choose_new_avatar_button;
                        FrameLayout newAvatarButton = ViewBindings.findChildViewById(layoutView, R.id.choose_new_avatar_button);
                        if (newAvatarButton != null) {
                            missingId = R.id.pin_digit_1;
                            EditText pinDigit1 = ViewBindings.findChildViewById(layoutView, R.id.pin_digit_1);
                            if (pinDigit1 != null) {
                                missingId = R.id.pin_digit_2;
                                EditText pinDigit2 = ViewBindings.findChildViewById(layoutView, R.id.pin_digit_2);
                                if (pinDigit2 != null) {
                                    missingId = R.id.pin_digit_3;
                                    EditText pinDigit3 = ViewBindings.findChildViewById(layoutView, R.id.pin_digit_3);
                                    if (pinDigit3 != null) {
                                        missingId = R.id.pin_digit_4;
                                        EditText pinDigit4 = ViewBindings.findChildViewById(layoutView, R.id.pin_digit_4);
                                        if (pinDigit4 != null) {
                                            missingId = R.id.pin_switch;
                                            SwitchCompat pinSwitch = ViewBindings.findChildViewById(layoutView, R.id.pin_switch);
                                            if (pinSwitch != null) {
                                                missingId = R.id.profile_child_label;
                                                TextView childLabel = ViewBindings.findChildViewById(layoutView, R.id.profile_child_label);
                                                if (childLabel != null) {
                                                    missingId = R.id.profile_name;
                                                    EditText profileName = ViewBindings.findChildViewById(layoutView, R.id.profile_name);
                                                    if (profileName != null) {
                                                        missingId = R.id.save_button;
                                                        Button saveButton = ViewBindings.findChildViewById(layoutView, R.id.save_button);
                                                        if (saveButton != null) {
                                                            // Reached only after every lookup has succeeded.
                                                            binding = new AddProfileBinding(
                                                                (ConstraintLayout) layoutView,
                                                                currentAvatar,
                                                                pinLayout,
                                                                accountSwitch,
                                                                newAvatarButton,
                                                                pinDigit1,
                                                                pinDigit2,
                                                                pinDigit3,
                                                                pinDigit4,
                                                                pinSwitch,
                                                                childLabel,
                                                                profileName,
                                                                saveButton
                                                            );
                                                            // The listeners are attached before the switches are
                                                            // reset below, so that reset can run them.
                                                            binding.pinSwitch.setOnCheckedChangeListener(this::onPinSwitchChanged);
                                                            binding.childAccountSwitch.setOnCheckedChangeListener(this::onChildSwitchChanged);
                                                            binding.chooseNewAvatarButton.setOnClickListener(this::showAvatarDialog);
                                                            // PIN digits: typing moves focus forward, deleting moves it back
                                                            binding.pinDigit1.addTextChangedListener(new TextWatcher() {
                                                                @Override // android.text.TextWatcher
                                                                public void afterTextChanged(Editable editable) {
                                                                }
                                                                @Override // android.text.TextWatcher
                                                                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                                }
                                                                @Override // android.text.TextWatcher
                                                                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                                    // One typed character moves focus to the next digit.
                                                                    if (count == 1) {
                                                                        binding.pinDigit2.requestFocus();
                                                                    }
                                                                }
                                                            });
                                                            binding.pinDigit2.addTextChangedListener(new TextWatcher() {
                                                                @Override // android.text.TextWatcher
                                                                public void afterTextChanged(Editable editable) {
                                                                }
                                                                @Override // android.text.TextWatcher
                                                                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                                }
                                                                @Override // android.text.TextWatcher
                                                                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                                    (count == 1 ? binding.pinDigit3 : binding.pinDigit1).requestFocus();
                                                                }
                                                            });
                                                            binding.pinDigit3.addTextChangedListener(new TextWatcher() {
                                                                @Override // android.text.TextWatcher
                                                                public void afterTextChanged(Editable editable) {
                                                                }
                                                                @Override // android.text.TextWatcher
                                                                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                                }
                                                                @Override // android.text.TextWatcher
                                                                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                                    (count == 1 ? binding.pinDigit4 : binding.pinDigit2).requestFocus();
                                                                }
                                                            });
                                                            binding.pinDigit4.addTextChangedListener(new TextWatcher() {
                                                                @Override // android.text.TextWatcher
                                                                public void afterTextChanged(Editable editable) {
                                                                    // When the last digit holds one character the PIN is
                                                                    // complete, so the soft keyboard is hidden.
                                                                    if (editable.length() == 1) {
                                                                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                                        if (inputMethodManager != null) {
                                                                            inputMethodManager.hideSoftInputFromWindow(binding.pinDigit4.getWindowToken(), 0);
                                                                        }
                                                                    }
                                                                }
                                                                @Override // android.text.TextWatcher
                                                                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                                }
                                                                @Override // android.text.TextWatcher
                                                                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                                    // Digit 4 has no next field, so only a deletion
                                                                    // (zero characters inserted) moves focus, back to
                                                                    // digit 3.
                                                                    if (count == 0) {
                                                                        binding.pinDigit3.requestFocus();
                                                                    }
                                                                }
                                                            });
                                                            binding.saveButton.setOnClickListener(this::saveProfile);



                                                            // Each field's focus listener checks the field
                                                            // before it, so focus cannot settle on a digit while
                                                            // an earlier one is empty.
                                                            binding.pinDigit1.setOnFocusChangeListener(this::onProfileNameFocusChange);
                                                            binding.pinDigit2.setOnFocusChangeListener(this::onPinDigit1FocusChange);
                                                            binding.pinDigit3.setOnFocusChangeListener(this::onPinDigit2FocusChange);
                                                            binding.pinDigit4.setOnFocusChangeListener(this::onPinDigit3FocusChange);


                                                             // CompoundButton calls its listener only when the
                                                             // state changes. If the layout starts a switch on,
                                                             // this runs the handler above, hiding the PIN row or
                                                             // the child label; a switch that is already off
                                                             // keeps the visibility its layout sets.
                                                             binding.pinSwitch.setChecked(false);
                                                             binding.childAccountSwitch.setChecked(false);

                                                            return binding.root;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup fails; getResourceName turns missingId into the resource's name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(layoutView.getResources().getResourceName(missingId)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the reused singleton does not hold a destroyed view.
        // Handlers that touch binding must not run after this point.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume empties the four PIN digits, so a PIN is not kept after the dialog is paused
        // and resumed. The null check covers a resume when no view has been created. Clearing the
        // digits runs their watchers, which may move focus.
        if(binding!=null) {
            binding.pinDigit1.setText("");
            binding.pinDigit2.setText("");
            binding.pinDigit3.setText("");
            binding.pinDigit4.setText("");
        }
    }
}
