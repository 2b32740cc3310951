/*
 * Shows the privacy text, read from a private app file, and records whether the user accepts it.
 * Accepting sets the showprivacy preference to false and closes the screen with a "success" extra
 * of true. Declining sets the preference to true and shows an error dialog while the screen stays
 * open. The overridden finish() returns the accepted field on every close. Each pause also sets
 * reloadConfigurations in the same preference file.
 */
package com.solvolia.cox.tvconnect.Launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvolia.cox.tvconnect.R;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class PrivacyActivity extends Activity {
    private static final String TAG = PrivacyActivity.class.getName();
    /**
     * Only the accept button sets this to true. Every other exit, such as any later call to
     * finish, reports false to the caller.
     */
    private boolean accepted = false;
    private TextView privacyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacyview);

        privacyText = (TextView) findViewById(R.id.privacytext);
        // privacyText is found first, because loadPrivacy sets its text directly and would fail on
        // a null view.
        loadPrivacy();

        Button accept = (Button) findViewById(R.id.privacyaccept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is set ahead of finish(), because the overridden finish copies it into the
                // result intent.
                accepted = true;
                SharedPreferences settings = PrivacyActivity.this.getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Writing false records the acceptance, so the showprivacy flag no longer asks for
                // this screen. apply returns at once and the write completes in the background.
                editor.putBoolean(getString(R.string.showprivacy), false);
                editor.apply();
                finish();
            }
        });

        Button decline = (Button) findViewById(R.id.privacydecline);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = PrivacyActivity.this.getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Declining writes true and leaves the activity open, so the user can read the
                // dialog and still press accept later.
                editor.putBoolean(getString(R.string.showprivacy), true);
                editor.apply();

                NDSError err = new NDSError(183);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PrivacyActivity.this);

                alertDialogBuilder.setTitle(err.getTitle());
                //Setting the dialog message according to the error code.
                alertDialogBuilder.setMessage(err.getMessage());
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // Portrait is forced only for the two smallest device-size buckets. Every other size keeps
        // the system's orientation.
        if (CTVCMiddleware.getInstance().getCurrentDeviceSize() == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_3_9InchesOrSmaller || CTVCMiddleware.getInstance().getCurrentDeviceSize() == CTVCMiddleware.NDSDeviceSize.NDSDeviceSize_4_to_6_8Inches) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Override
    public void finish() {
        Intent intent = new Intent();
        // The choice travels in the "success" extra. Result code 1 is the same for accept and
        // decline, so callers must check the extra.
        intent.putExtra("success", accepted);
        setResult(1, intent);
        super.finish();
    }

    /**
     * Reads the privacy text from the app's private file storage. readLine strips the line breaks,
     * so each line is given its break back. On a missing or unreadable file the text view keeps
     * its layout text and only a log entry is written.
     */
    private void loadPrivacy()
    {
        FileInputStream fis = null;

        BufferedReader reader = null;
        String strLine;
        // A StringBuilder collects the lines, and each line gets back the newline that readLine
        // removed.
        StringBuilder Privacy = new StringBuilder();

        //open the file
        try
        {
            fis = openFileInput(getString(R.string.privdir));
            reader = new BufferedReader(new InputStreamReader(fis,"UTF-8"));
            //Read File Line By Line
            while ((strLine = reader.readLine()) != null)   {
                //load the privacy text to a string
                Privacy.append(strLine).append('\n');
            }
            // The text is set only after the loop reaches the end of the file. A read error midway
            // leaves the view's layout text in place.
            privacyText.setText(Privacy.toString());
        }
        catch (FileNotFoundException e) {
            Log.e(TAG, "Failed to load the Privacy");
        }
        catch (IOException e) {
            Log.e(TAG, "Failed to load the Privacy");
        }
        finally
        {
            try {
                // The reader's close also closes the wrapped stream. The fis check still matters
                // when the file opened but building the reader failed.
                if(reader != null)
                    reader.close();
                if(fis != null)
                    fis.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reload flag is written on every pause, including the one just before the activity
        // closes, alongside the showprivacy choice.
        SharedPreferences settings = getSharedPreferences(getString(R.string.tvcSPreferences), Activity.MODE_PRIVATE);
        settings.edit().putBoolean(getString(R.string.reloadConfigurations), true).apply();
    }

}
