/*
 * Activity that shows only an alert asking whether to restart after a network disconnect. Yes
 * opens VideoOfficeIntro in a new task, using the Parameters extra as its data URI. No, or
 * cancelling, just finishes.
 */
package com.selvevo.VideoOffice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selvevo.videoschool.standard.R;

public final class NetworkDisconnectRestartPromtDialog extends AppCompatActivity {
    private String			m_strParameters = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    
        Intent intent = getIntent();
        // Null when the starter passed no Parameters extra. Yes then opens the intro without data.
        m_strParameters = intent.getStringExtra("Parameters");

        AlertDialog.Builder   builder = new AlertDialog.Builder(new ContextThemeWrapper(NetworkDisconnectRestartPromtDialog.this, R.style.DefaultMaterialAlertDialog));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(NetworkDisconnectRestartPromtDialog.this, VideoOfficeIntro.class);
                // The intro starts in a new task separate from this prompt.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(m_strParameters != null )
                    intent.setData(Uri.parse(m_strParameters));
                startActivity(intent);
                // Finishing here keeps the prompt activity from staying behind the intro.
                finish();
            }});
        
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }});
        
        builder.setTitle(R.string.crash_dialog_title);
        builder.setMessage(getText(R.string.crash_dialog_prompt_reconnect_restart));
        // Back or a touch outside the dialog cancels it. Finishing here keeps an empty, untitled
        // activity from being left on screen.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }});
        builder.show();
    }
}
