/*
 * Shows the sign-in screen and hands the button press to the host activity, which must be
 * MainActivity; the fragment does no sign-in work itself.
 */
package hu.miridex.logo_sofor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import hu.miridex.logo_sofor.R;
import hu.miridex.logo_sofor.main.MainActivity;

public class LoginFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.signInButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click can arrive after the fragment has been detached, when there is no activity to
        // forward to.
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).signIn();
    }
}
