/*
 * Runs the app's intro as a series of pages: six layout-only SampleSlide pages followed by one
 * InputDemoSlide, shown in the order they are added. onCreate reads a boolean "launch" extra from
 * the starting intent into mLaunchCheck. Skip and Done both call loadMainActivity, which uses that
 * flag to decide between finishing alone and first starting another screen as the root of a fresh
 * task.
 */
package mivovik.androidapps.smart.appintro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.proapp.teryime.smartannoucer.PremissionReqActivity;
import mivovik.proapp.teryime.smartannoucer.R;
import mivovik.proapp.teryime.smartannoucer.SmartAnnouncerMainScreen;

import com.github.paolorotolo.appintro.AppIntro2;

public final class AnnouncerAppIntro extends AppIntro2 {

    /**
     * False unless the starting intent carries "launch" as true; while false, leaving the intro
     * only finishes this activity.
     */
    private boolean mLaunchCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each SampleSlide keeps its layout id in its arguments Bundle, so the pages survive being
        // recreated by the framework.
        addSlide(SampleSlide.newInstance(R.layout.intro));
        addSlide(SampleSlide.newInstance(R.layout.intro2));
        addSlide(SampleSlide.newInstance(R.layout.intro3));
        addSlide(SampleSlide.newInstance(R.layout.intro4));
        addSlide(SampleSlide.newInstance(R.layout.intro6));
        addSlide(SampleSlide.newInstance(R.layout.intro8));

        // The input slide is always the last page.
        addSlide(new InputDemoSlide());

        Intent intent = getIntent();
        // Without this check, an activity started with no intent would fail on getBooleanExtra;
        // mLaunchCheck then keeps its default of false.
        if (null != intent) {
            mLaunchCheck = intent.getBooleanExtra("launch", false);
        }

    }

    /**
     * With the launch flag set, opens the permission request screen when explicit permissions are
     * required and some are not granted yet, otherwise the main screen; either way this activity
     * finishes.
     */
    private void loadMainActivity() {
        if (mLaunchCheck) {
            if (PermissionsHelper.areExplicitPermissionsRequired()
                    && PermissionsHelper.getPermissionCheck("All", getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), PremissionReqActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK empties the target task, so the new
                    // screen becomes its root and Back cannot return to the intro.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    // Below HONEYCOMB the CLEAR_TASK constant is not available, so only NEW_TASK
                    // and CLEAR_TOP are set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(intent);

            } else {
                Intent intent = new Intent(getApplicationContext(), SmartAnnouncerMainScreen.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(intent);
            }
            // Finishing after startActivity removes the intro from the back stack whichever screen
            // was started.
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Skip leaves the intro the same way as Done
        loadMainActivity();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // The AppIntro2 handling runs before this activity is finished.
        super.onDonePressed(currentFragment);

        loadMainActivity();
    }
}
