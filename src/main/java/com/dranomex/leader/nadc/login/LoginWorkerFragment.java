/*
 * A retained headless fragment that owns the LoginModel and hands the current activity to it on
 * every attach, which lets a queued sign-in start once a context exists.
 */
package com.dranomex.leader.nadc.login;

import android.app.Fragment;
import android.app.Activity;
import android.os.Bundle;

/**
 * Headless fragment that LoginActivity keeps its LoginModel in. It is retained, so the model and
 * a running sign-in survive the activity being recreated.
 */
public class LoginWorkerFragment extends Fragment {

    /**
     * Created once per fragment instance; being retained, it is the same model after recreation.
     */
    private final LoginModel mSignInModel = new LoginModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mSignInModel when the activity is recreated.
        setRetainInstance(true);
    }

    /**
     * onAttach(Activity) rather than onAttach(Context), which API 21 and 22 never call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each new activity refreshes the model's context and starts any pending sign-in.
        mSignInModel.setContext(activity);
    }

    public LoginModel getSignInModel() {
        return mSignInModel;
    }
}
