/*
 * Lets the signed-in user change their name. The field starts with AppConfig.currentUser's name.
 * Save trims the text, refuses an empty result with an error on the field, writes the name into
 * that same user object and saves it through UserRepository. It then tells the optional listener
 * and removes the screen, while Cancel only removes it. AppConfig.currentUser must be set before
 * the view is created, since it is read there and again on save.
 */
package app.social;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cas.happy.birthday.photo.frames.R;
import common.UserRepository;
import config.AppConfig;

/**
 * Edits the signed-in user's name and saves it to the user's record.
 */
public class ProfileEditingFragment extends Fragment {
    /**
     * Optional and set through setListener; without it the save still happens, but no callback
     * runs.
     */
    private ProfileEditingListener listener;

    public static ProfileEditingFragment newInstance(int resId) {
        return new ProfileEditingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_editing, container, false);
        final EditText nameInput = rootView.findViewById(R.id.edt_profile_editing_name);
        nameInput.setText(AppConfig.currentUser.name);
        rootView.findViewById(R.id.btn_profile_editing_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name of only spaces counts as empty, so it is refused and
                // nothing is saved.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    nameInput.setError(getString(R.string.error_field_required));
                    return;
                }
                // The shared user object is changed in place, so anything reading
                // AppConfig.currentUser sees the new name right away.
                AppConfig.currentUser.name = name;
                UserRepository.saveUser(AppConfig.currentUser);
                if (listener != null) {
                    listener.onProfileSaved();
                }
                close();
            }
        });
        rootView.findViewById(R.id.btn_profile_editing_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return rootView;
    }

    /**
     * Removes the fragment through the hosting activity's fragment manager, so it must be attached
     * to an activity when called.
     */
    public void close() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    public void setListener(ProfileEditingListener listener) {
        this.listener = listener;
    }

    public interface ProfileEditingListener {
        void onProfileSaved();
    }
}
