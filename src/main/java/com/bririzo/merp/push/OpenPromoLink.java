/*
 * Opens the openURL extra of its launch intent in an external viewer, then starts SplashActivity
 * and finishes once the user comes back. launchApp ties the callbacks together: onStop sets it
 * when the viewer covers this activity. The first onStart after onCreate therefore does nothing,
 * and the next onStart relaunches the app.
 */
package com.bririzo.merp.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bririzo.merp.ui.SplashActivity;

public class OpenPromoLink extends Activity {

    private boolean launchApp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("openURL");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK starts the viewer in its own task, apart from this activity's task.
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browserIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This check is false on the first start, because onStop has not run yet, so the app is
        // relaunched only after the user returns from the link.
        if(launchApp){
            Intent intent = new Intent(OpenPromoLink.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        launchApp = true;


    }
}
