/*
 * Shows a license text read from app-private file storage and lets the user accept or decline it.
 * Accepting writes false under the showeula key in the shared preferences file, opens
 * LoginActivity and closes this screen. Declining closes the screen and records nothing.
 */
package com.solvolia.cox.tvconnect.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvolia.cox.tvconnect.Login.LoginActivity;
import com.solvolia.cox.tvconnect.R;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SettingsActivity extends Activity {

    private static final String TAG = SettingsActivity.class.getName();
    private TextView eulaText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the End User License Agreement (EULA).
        setContentView(R.layout.eulaview);
        // eulaText must be bound before loadEula() runs, because loadEula() writes the loaded text
        // into it.
        eulaText = (TextView) findViewById(R.id.eulatext);
        loadEula();

        // Handle the Accept button.
        final Button accept = (Button) findViewById(R.id.eulaaccept);
        accept.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Record the user has accepted the EULA.
                SharedPreferences settings = getSharedPreferences(
                        getString(R.string.tvcSPreferences),
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Storing false under this key records acceptance. apply() makes the value visible
                // in memory at once but writes it to disk in the background.
                editor.putBoolean(getString(R.string.showeula), false);
                editor.apply();

                // Launch the login screen.
                Intent myIntent = new Intent(SettingsActivity.this, LoginActivity.class);
                startActivity(myIntent);
                // Finishing removes this screen from the back stack, so Back from the login screen
                // does not come back here.
                finish();
            }
        });

        // Handle the Decline button.
        final Button decline = (Button) findViewById(R.id.euladecline);
        decline.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Retrieve and display the EULA from the app's internal file storage.
     */
    private void loadEula() {
        StringBuffer storedString = new StringBuffer();

        try {
            // The file name comes from a string resource. If no such file exists, the catch below
            // handles it and the view keeps the text set in the layout.
            FileInputStream fis = openFileInput(getString(R.string.euladir));
            DataInputStream dataIO = new DataInputStream(fis);
            String strLine;
            // readLine() strips line terminators, so each line is given its break back.
            while ((strLine = dataIO.readLine()) != null) {
                storedString.append(strLine).append('\n');
            }
            Log.i(TAG, "Eula: " + storedString.toString());
            // An empty file produces an empty string, which clears the view.
            eulaText.setText(storedString.toString());
        } catch (FileNotFoundException e) {
            // Both failures are only logged. The screen still appears, and both buttons still
            // work.
            Log.e(TAG,"Failed to load the EULA");
        } catch (IOException e) {
            Log.e(TAG,"Failed to load the EULA");
        }
    }
}
