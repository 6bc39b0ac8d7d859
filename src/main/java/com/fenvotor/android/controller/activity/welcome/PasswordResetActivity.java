/*
 * Drives a three-stage password reset screen: an email address is submitted, then a username with
 * a verification code, then a new password with its confirmation. The stage field selects which
 * layout updateStageView shows and which branch the single submit button runs. Each branch
 * validates its inputs, marks the screen as processing and launches one PasswordResetTask. The
 * task reports back through the listener callbacks, which clear the task reference, advance the
 * stage on SUCCESS or show an alert otherwise, and then leave the processing state. A
 * CCPasswordStrength view checks the new password as it is typed, and its latest result, kept in
 * validationResult, can block the final submit.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.dialog.PasswordStrengthListener;
import app.dialog.PasswordStrengthResult;
import app.ids.AnimRes;
import app.ids.Ids;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.net.NetworkResult;
import app.net.ResultCode;
import app.camera.tasks.PasswordResetTask;
import app.ref.AppUtils;
import app.ref.AppUtils.Callback;
import app.util.text.StringUtils;

import com.fenvotor.android.view.CCPasswordStrength;

import app.log.AppLogger;

import java.util.ArrayList;

/**
 * Acts as both the task listener and the strength-check listener, so request results and strength
 * results all arrive as calls on this activity and share its fields.
 */
public class PasswordResetActivity extends BaseActivity implements PasswordResetTask.PasswordResetListener, PasswordStrengthListener {

    /** The tag. */
    public static final String TAG = PasswordResetActivity.class.getSimpleName();
    
    /**
     * Current step: 1 for email entry, 2 for username and verification code, 3 for the new
     * password. onCreate starts at 2 when the launching intent carries a token extra, otherwise at
     * 1. Only the SUCCESS branches of onResetRequested and onCodeConfirmed move it forward.
     */
    public int stage = 0;

    public TextView messageLabel = null;
    public View emailLayout = null;
    public EditText emailInput = null;
    public View confirmLayout = null;
    public EditText usernameInput = null;
    public EditText verificationCodeInput = null;
    public ViewGroup setLayout = null;
    public EditText passwordInput = null;
    public EditText confirmPasswordInput = null;
    
    /**
     * Mirrors the last value passed to setProcessing, so onResume can reapply it when the activity
     * returns to the foreground.
     */
    public boolean processing = false;

    /**
     * Input values captured when submit is pressed. The username from stage 2 is sent again in
     * stage 3 together with resetToken.
     */
    public String email = null;
    public String username = null;
    public String verificationCode = null;
    /**
     * Set only by a successful onCodeConfirmed and passed to the stage 3 task in place of the
     * verification code.
     */
    public String resetToken = null;
    /**
     * Written by the password TextWatcher on every change (untrimmed) and by the stage 3 submit
     * (trimmed). The watcher compares against it to tell a real edit from a repeated notification.
     */
    public String password = null;
    public String confirmPassword = null;

    /**
     * Holds at most one outstanding request. Every submit cancels the previous task before
     * creating a new one, each callback clears it, and onDestroy cancels it.
     */
    public PasswordResetTask task = null;
    
    /** Password strength views. */
    public CCPasswordStrength passwordStrength = null;
    
    /** The validation result. */
    public PasswordStrengthResult validationResult = null;
    
    /*
     * (non-Javadoc)
     * 
     * @see app.dialog.PasswordStrengthListener#onResult(app.dialog.PasswordStrengthResult, boolean)
     */
    @Override
    public void onResult(final PasswordStrengthResult result, final boolean isValid) {
        // A valid result is accepted only if it was computed for the text now in the password
        // field. If the user kept typing, the result is stale, so the check is rerun on the
        // current text and this result is dropped. Invalid results are stored without that
        // comparison.
        if (isValid) {
            final String passwordInputText = this.passwordInput.getText().toString();
            if (!result.password.equals(passwordInputText)) {
                this.resetPasswordFields(true);
                
                return;
            }
        }
        
        // Read by the stage 3 submit, which blocks when a stored result has success false.
        this.validationResult = result;
    }
    
    /**
     * Reset password fields.
     * 
     * @param inputOnly the input only
     */
    public final void resetPasswordFields(final boolean inputOnly) {

        // reset the password strength view
        if (this.passwordStrength != null) {
            // Reruns the strength check on the current field text with an empty second argument
            // (an array built from an empty list), so the meter follows the field.
            final String passwordInputText = this.passwordInput.getText().toString();
            this.passwordStrength.checkPassword(passwordInputText, new ArrayList<String>().toArray(new String[] {}));
        }

        // reset input password values
        if (inputOnly) {
            // A changed password invalidates any confirmation typed earlier, so the confirmation
            // field is emptied. With inputOnly false, only the recheck happens.
            this.confirmPasswordInput.setText("");
        }
    }

    /**
     * Action listener to post the password reset request.
     *
     * @param result The result.
     */
    @Override
    public void onResetRequested(final NetworkResult result) {
        
        // The finished task is released first, so a later submit does not try to cancel it.
        this.task = null;
        
        String alertMessage = null;
        // Only SUCCESS leaves alertMessage null. AUTH_FAILURE and USER_NOT_FOUND get their own
        // texts, and every other code falls to the generic sent-failed text.
        switch(result.getResponseCode()) {
            case SUCCESS: {
                // go to second step
                this.stage = 2;
                // Switches to the username and verification code layout; the user must now submit
                // stage 2.
                this.updateStageView();
                break;
            }
                
            case AUTH_FAILURE: {
                alertMessage = this.getResources().getString(StringResources.username_recovery_not_authorized);
                break;
            }
                
            case USER_NOT_FOUND: {
                alertMessage = this.getResources().getString(StringResources.username_recovery_not_registered);
                break;
            }
            
            default: {
                alertMessage = this.getResources().getString(StringResources.username_recovery_sent_failed);
                break;
            }
        }
        
        
        
        // display an alert on failure
        if (alertMessage != null) {        	
            // Every failure shows an alert under the password reset title and keeps the current
            // stage, so the user can correct the input and resubmit.
            this.showAlertMessage(this.getString(StringResources.password_reset_title), alertMessage);
        }
        // Runs on every outcome, SUCCESS included, so the blocking message is cleared after the
        // stage switch.
        this.setProcessing(false);
    }

    /**
     * Action listener to post the verification code.
     *
     * @param result The result.
     * @param resetToken The resetToken.
     */
    @Override
    public void onCodeConfirmed(final NetworkResult result, final String resetToken) {
        
        this.task = null;
        
        String alertMessage = null;
        // Same code-to-message mapping as onResetRequested. On failure the stage stays at 2 and
        // resetToken keeps its previous value.
        switch(result.getResponseCode()) {
            case SUCCESS: {
                // go to third step
                this.resetToken = resetToken;
                this.stage = 3;
                this.updateStageView();
                break;
            }
                
            case AUTH_FAILURE: {
                alertMessage = this.getResources().getString(StringResources.username_recovery_not_authorized);
                break;
            }
                
            case USER_NOT_FOUND: {
                alertMessage = this.getResources().getString(StringResources.username_recovery_not_registered);
                break;
            }
            
            default: {
                alertMessage = this.getResources().getString(StringResources.username_recovery_sent_failed);
                break;
            }
        }
        
        
        
        // display an alert on failure
        if (alertMessage != null) {        	
            this.showAlertMessage(this.getString(StringResources.password_reset_title), alertMessage);
        }
        this.setProcessing(false);
    }

    /**
     * Action listener to post the new password.
     *
     * @param result The result.
     */
    @Override
    public void onPasswordChanged(final NetworkResult result) {
        
        // Released first, as in the other two callbacks.
        this.task = null;
        
        String alertMessage = null;
        switch(result.getResponseCode()) {
            case SUCCESS: {
                // On SUCCESS, a long toast confirms the change and the login screen is opened.
                Toast.makeText(this.getApplicationContext(), this.getResources().getString(StringResources.password_reset_set_complete), Toast.LENGTH_LONG).show();

                // go to the login screen
                Intent intent = new Intent(this, LoginActivity.class);
                // If a LoginActivity is already in the task, CLEAR_TOP finishes every activity
                // above it, this one included. SINGLE_TOP then delivers the intent to that
                // existing instance instead of creating another.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);
                this.overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
                // Returns before the alert and setProcessing(false) steps, so processing stays
                // true in this activity.
                return;
            }
                
            case AUTH_FAILURE: {
                alertMessage = this.getResources().getString(StringResources.username_recovery_not_authorized);
                break;
            }
                
            case USER_NOT_FOUND: {
                alertMessage = this.getResources().getString(StringResources.username_recovery_not_registered);
                break;
            }

            case WEAK_PASSWORD: {
                // Unlike the other two callbacks, this one has a WEAK_PASSWORD case, and its text
                // comes from the result code's own localized string rather than a string resource.
                alertMessage = ResultCode.WEAK_PASSWORD.toLocalizedString(this);
                break;
            }
            
            default: {
                alertMessage = this.getResources().getString(StringResources.username_recovery_sent_failed);
                break;
            }
        }
        
        
        
        // display an alert on failure
        if (alertMessage != null) {        	
            this.showAlertMessage(this.getString(StringResources.password_reset_title), alertMessage);
        }
        this.setProcessing(false);
    }

    /**
     * Sets the processing.
     *
     * @param processing The input processing.
     */
    public final void setProcessing(final boolean processing) {
        // Stored before the UI change so onResume can replay it.
        this.processing = processing;
        if (processing) {
			// While processing, a blocking message with the processing label is shown.
			this.showBlockingMessage(this.getString(StringResources.label_add_camera_processing), null);
		} else {
			// Leaving the processing state hands over to onFieldUpdated with null arguments.
			// onCreate takes this path once, before the submit button is wired.
			this.onFieldUpdated(null, null);
		}
    }
    
    /** 
     * Validation process was failed.
     */
    @Override
    public void onFailed() {

        // set the result to null
        this.validationResult = null;
    }    
    
    /**
     * On back pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        // Applied after super.onBackPressed, so the fade-in and push-down pair replaces the
        // default closing transition. The menu handlers route through here to get the same effect.
        this.overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }
    
	/* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        
        AppLogger.log(this, TAG, "onCreate");
        
        super.onCreate(savedInstanceState);
        
        final Bundle extras = this.getIntent().getExtras();
        
        String token = null;
        if (extras != null) {
            token = extras.getString("token", null);
        }
        
        // With a token, the email step is skipped: the screen opens at stage 2, and the token is
        // filled into the verification code field below.
        if (token != null) {
            this.stage = 2;
        } else {
            this.stage = 1;
        }

        // set view
        this.setContentView(LayoutIds.activity_password_reset);
        
        // initialize views
        {
        	// Set up the password reset form.
            this.messageLabel = (TextView) this.findViewById(ViewIds.password_reset_message_label);

            this.emailLayout = this.findViewById(ViewIds.password_reset_email_layout);
            this.confirmLayout = this.findViewById(ViewIds.password_reset_confirm_layout);

            this.setLayout = (ViewGroup) this.findViewById(ViewIds.password_reset_set_layout);
            final ViewGroup setPasswordLayout = (ViewGroup) this.findViewById(ViewIds.password_reset_set_password_layout);
        }

        this.emailInput = (EditText) this.findViewById(ViewIds.password_reset_email_input);
        // Length caps are 100 characters for the email and both password fields, and 150 for the
        // username.
        this.emailInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        
        this.usernameInput = (EditText) this.findViewById(ViewIds.password_reset_confirm_username_input);
        this.usernameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });

        this.verificationCodeInput = (EditText) this.findViewById(ViewIds.password_reset_confirm_verification_code_input);
        // The stage test always holds when token is non-null, since stage was set to 2 just above.
        if (token != null && this.stage == 2) {
            this.verificationCodeInput.setText(token, TextView.BufferType.EDITABLE);
        }

        // initialize password text view
        this.passwordInput = (EditText) this.findViewById(ViewIds.password_reset_set_password_input);
        this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
        // Only onTextChanged has work; the other two callbacks exist because TextWatcher requires
        // them.
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable arg0) {
            }
            
            @Override
            public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
            }
            
            @Override
            public void onTextChanged(final CharSequence text, final int arg1, final int arg2, final int arg3) {
                final String originalText = PasswordResetActivity.this.password;
                PasswordResetActivity.this.password = PasswordResetActivity.this.passwordInput.getText().toString();
                // The first change, when the cache is still null, always triggers a reset. For
                // example, with the cache at "abc" and the field becoming "abcd", the strings
                // differ, so the meter rechecks and the confirmation is cleared.
                if (originalText == null || !originalText.equals(PasswordResetActivity.this.password)) {
                    PasswordResetActivity.this.resetPasswordFields(true);
                }
            }
        });
        
        // initialize password strength
        this.passwordStrength = (CCPasswordStrength) this.findViewById(ViewIds.password_reset_set_password_strength);
        // Registers this activity so strength results reach onResult and failures reach onFailed.
        this.passwordStrength.setListener(this);
        
        this.confirmPasswordInput = (EditText) this.findViewById(ViewIds.password_reset_set_confirm_password_input);
        this.confirmPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });

        // Applies the initial non-processing state before any request exists.
        this.setProcessing(false);
        
        final Button submitButton = (Button) this.findViewById(ViewIds.password_reset_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View view) {
                // One button serves all three stages. The branch is chosen by the stage at click
                // time, and any other stage value does nothing.
                switch(PasswordResetActivity.this.stage) {
                    case 1: {
                        // Reset errors.
                        PasswordResetActivity.this.emailInput.setError(null);

                        // Store values at the time of the submit attempt.
                        PasswordResetActivity.this.email = emailInput.getText().toString();

                        // cancel the operation if there are form errors
                        View focusView = null;
                        boolean cancel = false;

                        // check for a valid email address
                        if (!Patterns.EMAIL_ADDRESS.matcher(PasswordResetActivity.this.email).matches()) {
                            PasswordResetActivity.this.emailInput.setError(PasswordResetActivity.this.getString(StringResources.error_email_not_valid));
                            focusView = PasswordResetActivity.this.emailInput;
                            cancel = true;
                        }

                        // check for an entered email address
                        if (TextUtils.isEmpty(PasswordResetActivity.this.email)) {
                            PasswordResetActivity.this.emailInput.setError(PasswordResetActivity.this.getString(StringResources.error_field_required));
                            focusView = PasswordResetActivity.this.emailInput;
                            cancel = true;
                        }

                        // Every check that sets cancel also sets focusView, so focusView is
                        // non-null here.
                        if (cancel) {
                            // There was an error; don't attempt submit and focus the first form field with an error.
                            focusView.requestFocus();
                        } else {
                            // set processing state
                            PasswordResetActivity.this.setProcessing(true);
                            
                            // cancel current task
                            if (PasswordResetActivity.this.task != null) {
                                // Any task still running is cancelled, with interruption allowed,
                                // before the new one replaces it.
                                PasswordResetActivity.this.task.cancel(true);
                                PasswordResetActivity.this.task = null;
                            }
                            
                            // launch the password reset task
                            PasswordResetActivity.this.task = new PasswordResetTask(PasswordResetActivity.this, PasswordResetActivity.this.email);
                            // Uses the single-argument constructor carrying only the email.
                            PasswordResetActivity.this.task.execute();
                        }

                        break;
                    }
                    case 2: {
                        // Reset errors.
                        PasswordResetActivity.this.usernameInput.setError(null);
                        PasswordResetActivity.this.verificationCodeInput.setError(null);

                        // Store values at the time of the submit attempt.
                        PasswordResetActivity.this.username = usernameInput.getText().toString().trim();
                        // Both values are trimmed, so a code of only spaces counts as empty.
                        PasswordResetActivity.this.verificationCode = verificationCodeInput.getText().toString().trim();

                        // cancel the operation if there are form errors
                        View focusView = null;
                        boolean cancel = false;
                        
                        // check if a verification code is entered
                        if (TextUtils.isEmpty(PasswordResetActivity.this.verificationCode)) {
                            PasswordResetActivity.this.verificationCodeInput.setError(PasswordResetActivity.this.getString(StringResources.error_field_required));
                            focusView = PasswordResetActivity.this.verificationCodeInput;
                            cancel = true;
                        }

                        // check if a username is entered
                        if (TextUtils.isEmpty(PasswordResetActivity.this.username)) {
                            // The username check runs last, so when both fields are empty, focus
                            // goes to the username field.
                            PasswordResetActivity.this.usernameInput.setError(PasswordResetActivity.this.getString(StringResources.error_field_required));
                            focusView = PasswordResetActivity.this.usernameInput;
                            cancel = true;
                        }

                        if (cancel) {
                            // There was an error; don't attempt submit and focus the first form field with an error.
                            focusView.requestFocus();
                        } else {
                            // set processing state
                            PasswordResetActivity.this.setProcessing(true);
                            
                            // cancel current task
                            if (PasswordResetActivity.this.task != null) {
                                PasswordResetActivity.this.task.cancel(true);
                                PasswordResetActivity.this.task = null;
                            }
                            
                            // launch the verification code task
                            PasswordResetActivity.this.task = new PasswordResetTask(
                            	PasswordResetActivity.this, 
								PasswordResetActivity.this.username, 
								PasswordResetActivity.this.verificationCode
							);
                        	// Built from the trimmed username and verification code captured
                        	// above.
                        	PasswordResetActivity.this.task.execute();
                        }
                        break;
                    }
                    case 3: {
                        // Reset errors.
                        PasswordResetActivity.this.passwordInput.setError(null);
                        PasswordResetActivity.this.confirmPasswordInput.setError(null);

                        // Store values at the time of the submit attempt.
                        PasswordResetActivity.this.password = passwordInput.getText().toString().trim();
                        PasswordResetActivity.this.confirmPassword = confirmPasswordInput.getText().toString().trim();

                        View focusView = null;
                        boolean cancel = false;
                        
                        // check if the passwords match
                        if (!PasswordResetActivity.this.password.equals(PasswordResetActivity.this.confirmPassword)) {
                            PasswordResetActivity.this.passwordInput.setError(PasswordResetActivity.this.getString(StringResources.error_fields_must_match));
                            PasswordResetActivity.this.confirmPasswordInput.setError(PasswordResetActivity.this.getString(StringResources.error_fields_must_match));
                            focusView = PasswordResetActivity.this.passwordInput;
                            cancel = true;
                        }

                        // check if a confirmation password is entered
                        if (TextUtils.isEmpty(PasswordResetActivity.this.confirmPassword)) {
                            PasswordResetActivity.this.confirmPasswordInput.setError(PasswordResetActivity.this.getString(StringResources.error_field_required));
                            focusView = PasswordResetActivity.this.confirmPasswordInput;
                            cancel = true;
                        }

                        // check if a password is entered
                        if (TextUtils.isEmpty(PasswordResetActivity.this.password)) {
                            PasswordResetActivity.this.passwordInput.setError(PasswordResetActivity.this.getString(StringResources.error_field_required));
                            focusView = PasswordResetActivity.this.passwordInput;
                            cancel = true;
                        }

                        // check the password strength result
                        if (PasswordResetActivity.this.validationResult != null && !PasswordResetActivity.this.validationResult.success) {
                            PasswordResetActivity.this.passwordInput.setError(PasswordResetActivity.this.validationResult.message);
                            focusView = PasswordResetActivity.this.passwordInput;
                            cancel = true;
                        }
                        
                        if (cancel) {
                            // There was an error; don't attempt submit and focus the first form field with an error.
                            focusView.requestFocus();
                        } else {
                            // set processing state
                            PasswordResetActivity.this.setProcessing(true);
                            
                            // cancel current task
                            if (PasswordResetActivity.this.task != null) {
                                PasswordResetActivity.this.task.cancel(true);
                                PasswordResetActivity.this.task = null;
                            }
                            
                            // launch the password change task
                            PasswordResetActivity.this.task = new PasswordResetTask(
                                PasswordResetActivity.this, 
                                PasswordResetActivity.this.username, 
                                PasswordResetActivity.this.resetToken, 
                                PasswordResetActivity.this.password, 
                                PasswordResetActivity.this.confirmPassword
                            );
                            // Sends the stage 2 username, the token from onCodeConfirmed and both
                            // trimmed passwords.
                            PasswordResetActivity.this.task.execute();
                        }
                        break;
                    }
                }
            }
        });
        
        final ActionBar actionBar = this.getActionBar();
        // getActionBar can return null for themes without an action bar, so the up arrow is
        // enabled only when one exists.
        if (actionBar != null) {
            
            // show the action bar icon
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        // set the title
        this.setTitle(StringUtils.newBuilder(" ").append(this.getResources().getString(StringResources.password_reset_title)).toString());

        // Runs last, after every view field is assigned, because it reads the label, the three
        // layouts and the strength view.
        this.updateStageView();
    }

    /**
     * On create options menu.
     *
     * @param menu The menu.
     * @return true, if successful
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        
        AppLogger.log(this, TAG, "onCreateOptionsMenu");
        
        /* Inflates the menu.
         * 
         * adds item to the action bar if it is present.
         */
        final MenuInflater menuInflater = this.getMenuInflater();
        // Inflates the close menu, then sets the action_close item's icon through AppUtils from
        // the named icon and image resources.
        menuInflater.inflate(Ids.close_activity_menu, menu);

        AppUtils.setMenuItemIcon(this, 
                this.getResources(), 
                menu, 
                ViewIds.action_close, 
                StringResources.CLOSE_VIEW_FA_ICON, 
                StringResources.MENU_CLOSE_IMAGE_NAME);
        
        // return result
        return super.onCreateOptionsMenu(menu);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {

        // Cancels any outstanding request and drops the reference before the parent teardown.
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }
        
        // call the parent
        super.onDestroy();
    }
    
    /**
     * Handle the menu items selection.
     * 
     * @param item The menu item.
     * @return always true.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        
        AppLogger.log(this, TAG, "onOptionsItemSelected");
        
        // The parent's return value is ignored; this method always returns true.
        super.onOptionsItemSelected(item);

        // handle presses on the action bar items
        final int id = item.getItemId();
        // The up arrow and the close item both go through onBackPressed, so they share its closing
        // animation.
        if (id == android.R.id.home) {
           // close activity 
           this.onBackPressed(); 
           
        } else if (id == ViewIds.action_close) {
            // close activity 
            this.onBackPressed(); 
            
        }

        return true;
    }    

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // Reapplies the saved state: a screen that was processing shows its blocking message
        // again; otherwise onFieldUpdated runs.
        this.setProcessing(this.processing);
    }

    /**
     * Update stage view.
     */
    public void updateStageView() {

        // Stages outside 1 to 3 leave the label unchanged.
        switch(this.stage) {
		    case 1: {
		        this.messageLabel.setText(StringResources.password_reset_message);
		        break;
		    }
		    case 2: {
		        this.messageLabel.setText(StringResources.password_reset_confirm_message);
		        break;
		    }
		    case 3: {
		        this.messageLabel.setText(StringResources.password_reset_set_message);
		        break;
		    }
		}

        // For stages 1 to 3, exactly one of the three layouts is visible and enabled. For any
        // other value, all three are hidden and disabled.
        this.emailLayout.setVisibility(this.stage == 1 ? View.VISIBLE : View.GONE);
        this.emailLayout.setEnabled(this.stage == 1 ? true : false);
        this.confirmLayout.setVisibility(this.stage == 2 ? View.VISIBLE : View.GONE);
        this.confirmLayout.setEnabled(this.stage == 2 ? true : false);
        this.setLayout.setVisibility(this.stage == 3 ? View.VISIBLE : View.GONE);
        this.setLayout.setEnabled(this.stage == 3 ? true : false);

        
        // update password strength view after the layout
        AppUtils.runOnMainThreadDelayed(new Callback() {
            @Override
            public void run() {
                // The meter views are laid out 100 ms later, after the visibility changes above
                // have had a chance to take effect, since the set layout may have been GONE until
                // now.
                PasswordResetActivity.this.passwordStrength.layoutMeterViews();
            }
        }, 100);
    }   
}
