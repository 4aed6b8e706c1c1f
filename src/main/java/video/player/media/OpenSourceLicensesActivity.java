package video.player.media;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the licences of the libraries the app ships.
 */
public class OpenSourceLicensesActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_licenses);
    }
}
