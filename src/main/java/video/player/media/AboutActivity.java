/*
 * Shows the about screen: an action bar with an up arrow and a title from resources, a formatted
 * version label, and one line of text that opens the open-source licenses screen when tapped.
 */
package video.player.media;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.item_about);
        }

        ((TextView) findViewById(R.id.version_name)).setText(getString(R.string.version_name, "1.3.1"));

        TextView openSourceLicense = findViewById(R.id.link_open_source_licenses);
        SpannableStringBuilder s = new SpannableStringBuilder();
        s.append(getString(R.string.open_source_licenses));
        // The span runs from 0 to the text length, so a tap anywhere on the line triggers it; the
        // inclusive flags make any text added at either end part of the span.
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AboutActivity.this, OpenSourceLicensesActivity.class);
                AboutActivity.this.startActivity(intent);
                // Redraws the tapped view after the licenses screen is launched.
                widget.invalidate();
            }
        }, 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        openSourceLicense.setText(s);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the link would not respond.
        openSourceLicense.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back button, and the event is reported as handled.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
