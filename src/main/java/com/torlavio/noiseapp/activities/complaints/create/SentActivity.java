/*
 * Confirmation screen after a report is sent: it names the current user's service provider, and
 * for a user Auth reports as blocked it swaps in waiting-for-approval text and hides the third
 * line. Continue and back both open ComplaintsListActivity and finish this screen, continue with a
 * ReportComplete flag and back with CLEAR_TOP.
 */
package com.torlavio.noiseapp.activities.complaints.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.activities.complaints.ComplaintsListActivity;
import com.torlavio.noiseapp.libraries.Auth.Auth;

public class SentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide the action bar
        getSupportActionBar().hide();

        // localiseText must follow setContentView, because it looks up views in this layout.
        setContentView(R.layout.activity_sent);
        localiseText();
    }

    private void localiseText() {
        // set the service provider name in the top part of the screen
        final TextView textViewServiceProvider = findViewById(R.id.textViewServiceProvider);
        textViewServiceProvider.setText(Auth.getCurrentUser(this).getServiceProvider().getName());

        // set content description
        final View textViewReportSent = findViewById(R.id.textView2);
        // The description joins the report-sent string and the provider name with a space, so a
        // screen reader announces both.
        textViewReportSent.setContentDescription(
                getResources().getString(R.string.REPORT_SENT) + " " + Auth.getCurrentUser(this).getServiceProvider().getName()
        );

        // localise the other text
        if (Auth.isBlocked(this)) {
            TextView textViewTitle = findViewById(R.id.textViewTitle);
            TextView textViewLine1 = findViewById(R.id.textViewLine1);
            TextView textViewLine2 = findViewById(R.id.textViewLine2);
            TextView textViewLine3 = findViewById(R.id.textViewLine3);

            textViewTitle.setText(getResources().getString(R.string.WAITING_APPROVAL));
            textViewLine1.setText(getResources().getString(R.string.WHAT_HAPPENS_4));
            textViewLine2.setText(getResources().getString(R.string.WHAT_HAPPENS_5));
            // INVISIBLE hides the text while keeping the line's space in the layout.
            textViewLine3.setVisibility(View.INVISIBLE);
        }
    }

    public void onContinueBtnTap(View v) {
        // start the report list activity
        Intent intent = new Intent(this, ComplaintsListActivity.class);
        // The bundle carries ReportComplete set to true, which only this path sends to the list
        // screen.
        Bundle bundle = new Bundle();

        // add the boolean value
        bundle.putBoolean("ReportComplete", true);

        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ComplaintsListActivity.class);
        // CLEAR_TOP removes activities above a ComplaintsListActivity already in the task, so back
        // does not return through the report screens; finish drops this one too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
