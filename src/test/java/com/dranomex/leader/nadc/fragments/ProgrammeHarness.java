/*
 * Shared steps for the programme tests under Robolectric. They sign in the seeded visitor and open
 * the main screen, reach that user's database and the fragment on screen, replay the upload
 * commands the app queued, and find views inside lists and dialog trees. Every member is static
 * and the private constructor keeps the class from being created.
 */
package com.dranomex.leader.nadc.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the programme tests share: the seeded visitor's main screen, its database, the upload
 * the app asks for, and views inside lists and dialogs.
 */
final class ProgrammeHarness {

    private ProgrammeHarness() {
    }

    /**
     * Opens MainActivity with the intent AppHarness.signIn returns, run through setup so the
     * screen is created, started and resumed.
     */
    static MainActivity signInVisitor() {
        Intent intent = AppHarness.signIn("visitor@company.example", "visitor1");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The database is picked by the signed-in user's GUID, so this reaches the visitor's data only
     * after a sign-in.
     */
    static DatabaseManager database() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication(), UserProfile.getInstance().getUserGuid());
    }

    static Fragment currentFragment(MainActivity activity) {
        // Fragment transactions are posted to the main looper. Idling it first makes sure a
        // fragment just requested is the one found.
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
    }

    /**
     * Runs the UPLOAD_DATA commands the app started (other commands are dropped) and waits until
     * the server shows the result.
     */
    static void upload(BooleanSupplier done) {
        // One service for all, as on a device: its commands run one after another.
        ServiceDranomexApi service = Robolectric.buildService(ServiceDranomexApi.class).create().get();
        // Each replayed command gets its own increasing start id, as the system would hand out.
        int startId = 0;
        Intent intent;
        // Robolectric records started services instead of running them. This loop drains that
        // queue, so commands with other names are consumed and lost rather than left for later.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("UPLOAD_DATA".equals(intent.getStringExtra("COMMAND_NAME"))) {
                service.onStartCommand(intent, 0, ++startId);
            }
        }
        // The service's work can finish later, so the caller's condition is polled.
        AppHarness.waitFor(done);
    }

    static RecyclerView.ViewHolder holderAt(RecyclerView recyclerView, int position) {
        // The height is measured with a bound of 10000 so the list lays out as many rows as fit
        // that height, not just one screen's worth. A holder beyond that area still comes back
        // null.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        recyclerView.layout(0, 0, 1080, recyclerView.getMeasuredHeight());
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    static <T extends View> T find(Dialog dialog, Class<T> type) {
        return find(dialog.getWindow().getDecorView(), type);
    }

    /**
     * The first view of this type in the tree, depth first.
     */
    static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so a matching ViewGroup wins over any
        // match inside it.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in the tree matches.
        return null;
    }
}
