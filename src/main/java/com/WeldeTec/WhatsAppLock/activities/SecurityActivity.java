/*
 * Stores or checks a security question and answer in the "IMLocker_preferences" file, which
 * SetNumberPIN also writes. Started normally, it takes a question, an answer and a hint. It
 * encrypts the question and answer with DESUtils.encryptDES, saves all three and opens the main
 * activity. Started with the "ForgetPassword" extra set, it shows the decrypted stored question
 * read-only. A matching answer then opens the screen for setting a new pattern or PIN.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.utils.DESUtils;
import com.WeldeTec.WhatsAppLock.utils.PrefUtils;

public class SecurityActivity extends Activity {

    private SharedPreferences mSharedPreferences;

    private Button mSaveButton;
    private EditText mHintEditText;
    private EditText mSecurityQEditText;
    private EditText mSecurityAEditText;
    /**
     * Read once from the intent in onCreate; it picks both the layout changes and the branch the
     * save button takes.
     */
    private boolean mIsForgetPassword;
    /**
     * Encrypted values exactly as stored; they are loaded only in forgot-password mode and
     * decrypted when used.
     */
    private String mSecurityQ;
    private String mSecurityA;
    private TextView mSecurityTitleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_security);
        mSharedPreferences = getSharedPreferences("IMLocker_preferences",
                Context.MODE_PRIVATE);

        // If the extra is absent, the screen runs in setup mode.
        mIsForgetPassword = getIntent().getBooleanExtra("ForgetPassword", false);

        mSecurityAEditText = (EditText) findViewById(R.id.guide_security_answer_edittext);
        mSecurityQEditText = (EditText) findViewById(R.id.guide_security_question_edittext);
        mHintEditText = (EditText) findViewById(R.id.guide_password_hint_edittext);

        mSaveButton = (Button) findViewById(R.id.guide_save_button);

        mSecurityTitleTextView = (TextView) findViewById(R.id.security_title);

        // In forgot mode the title and button text change and the hint field is hidden. The
        // question field shows the decrypted stored question and can't be edited, so only the
        // answer can be typed.
        if(mIsForgetPassword)
        {
            mSecurityQ = mSharedPreferences.getString("SecurityQuestion", "");
            mSecurityA = mSharedPreferences.getString("SecurityAnswer", "");
            mSecurityTitleTextView.setText(R.string.confirm_security);
            mHintEditText.setVisibility(View.GONE);
            mSecurityQEditText.setText(DESUtils.decryptDES(mSecurityQ, "CHANGEME"));
            mSecurityQEditText.setEnabled(false);
            mSecurityQEditText.setFocusable(false);
            mSaveButton.setText(getString(R.string.reset_password));
        }

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(!mIsForgetPassword)
                {
                    // Setup needs both a question and an answer; the hint may be empty and is
                    // stored as typed, with no trimming or encryption.
                    if (mSecurityQEditText.getText().toString().equals("")) {
                        Toast.makeText(SecurityActivity.this, getString(R.string.error_security_question_empty), Toast.LENGTH_LONG).show();
                    } else if (mSecurityAEditText.getText().toString().equals("")) {
                        Toast.makeText(SecurityActivity.this, getString(R.string.error_security_answer_empty), Toast.LENGTH_LONG).show();
                    } else {
                        String securityQ = mSecurityQEditText.getText().toString().trim();
                        String securityA = mSecurityAEditText.getText().toString().trim();
                        // Both values use the same key constant that the forgot-password branch
                        // passes to decryptDES, which is how it reads them back.
                        securityQ = DESUtils.encryptDES(securityQ, "CHANGEME");
                        securityA = DESUtils.encryptDES(securityA, "CHANGEME");
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("SecurityQuestion", securityQ);
                        editor.putString("SecurityAnswer", securityA);
                        editor.putString("PasswordHint", mHintEditText.getText().toString());
                        // commit writes synchronously, so the values are saved before the next
                        // activity starts.
                        editor.commit();
                        // AppLockApplication.getMainActivity supplies the class to open; finishing
                        // removes this screen from the back stack.
                        Intent intent = new Intent(SecurityActivity.this, AppLockApplication.getMainActivity(SecurityActivity.this));
                        startActivity(intent);
                        SecurityActivity.this.finish();
                    }
                }
                else
                {
                    // The check is an exact, case-sensitive equals against the trimmed input; the
                    // answer was trimmed before it was stored, so spaces at either end of either
                    // entry don't matter.
                    String answer = DESUtils.decryptDES(mSecurityA, "CHANGEME");
                    if(answer.equals(mSecurityAEditText.getText().toString().trim()))
                    {
                        // The current unlock mode picks the reset screen: pattern mode opens
                        // PatternActivity, and any other mode opens SetNumberPIN.
                        Intent intent = new Intent(SecurityActivity.this, PrefUtils.getPatternLockMode(SecurityActivity.this) == AppLockApplication.UNLOCK_MODE_PATTERN
                                ? PatternActivity.class : SetNumberPIN.class);
                        startActivity(intent);
                        SecurityActivity.this.finish();
                    }
                    else
                    {
                        // A wrong answer keeps the screen open for another try.
                        Toast.makeText(SecurityActivity.this, R.string.verify_security_wrong, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

}
