/*
 * Lets the user change their password. initView binds the three password fields and gives each eye
 * icon a listener that toggles masking. Tapping save runs validateFields and, only if it passes,
 * sends the trimmed old, new and confirm values through change_user_password. The server's
 * "message" is shown in a dialog whose button dismisses it and closes the screen. One isPassVis
 * flag is shared by all three eye icons, so each tap flips it whichever field it was for.
 */
package cyvora.com.diya.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Response;

import cyvora.com.diya.R;
import cyvora.com.diya.Utils.ServiceGenerator;

public class ChangePassScreen extends AppCompatActivity {
    private EditText etOldPass, etNewPass, etConformPass;
    private TextView tvSavePass;
    private ChangePassScreen changePassScreen;
    private ImageView ivBackChangePass;
    /**
     * Shared by all three fields: after a tap shows the old password the flag is false, so a tap
     * on the new field's icon masks that field, and the flag goes back to true.
     */
    private boolean isPassVis = true;
    ImageView ivShowPasswordOld, ivShowPasswordnew, ivShowPasswordconfrm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass_screen);
        changePassScreen = this;
        initView();

        tvSavePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless every check passes; on failure validateFields has already
                // put an error on the failing field.
                if (validateFields()) {
                    // Trimmed the same way validateFields trimmed them, so the sent strings are
                    // the ones it checked.
                    String oldPass = etOldPass.getText().toString().trim();
                    String newPass = etNewPass.getText().toString().trim();
                    String conformPass = etConformPass.getText().toString().trim();

                    new ServiceGenerator(changePassScreen, new ServiceGenerator.ServiceGeneratorInterface() {
                        @Override
                        public void OnSuccess(Response<JsonObject> response) {
                            try {
                                // A null body or a missing "message" key throws here; the catch
                                // only prints it, so no dialog appears and the screen stays open.
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                String message = jsonObject.getString("message");
                                final  Dialog dialog = new Dialog(changePassScreen);
                                Window window = dialog.getWindow();
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                // Must come before dialog.setContentView below, because requesting
                                // a window feature after content is added throws.
                                window.requestFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.popup_info);
                                // Cancelable, so the back key can close the dialog without
                                // finishing the screen.
                                dialog.setCancelable(true);
                                dialog.show();
                                // Looked up from the dialog's own content, so popup_info must
                                // contain views with ids message and yes; a missing one gives null
                                // and an exception the catch prints.
                                TextView error_message = dialog.findViewById(R.id.message);
                                View btYes = dialog.findViewById(R.id.yes);
                                error_message.setText(message);
                                btYes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        // The screen finishes only from this button, so closing
                                        // the dialog any other way leaves the user on the form.
                                        finish();
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, ServiceGenerator.CreateAPi(changePassScreen).change_user_password(oldPass, newPass, conformPass));
                }
            }
        });

        ivBackChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        etOldPass = findViewById(R.id.etOldPassword);
        etNewPass = findViewById(R.id.etNewpassword);
        etConformPass = findViewById(R.id.etConformPassword);
        tvSavePass = findViewById(R.id.tvSavePass);
        ivBackChangePass = findViewById(R.id.iv_back_changePass);
        ivShowPasswordOld = findViewById(R.id.ivShowPasswordOld);
        ivShowPasswordnew = findViewById(R.id.ivShowPasswordnew);
        ivShowPasswordconfrm = findViewById(R.id.ivShowPasswordconfrm);

        ivShowPasswordOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggelPasswordVisibility(etOldPass);
            }
        });
        ivShowPasswordnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggelPasswordVisibility(etNewPass);
            }
        });
        ivShowPasswordconfrm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggelPasswordVisibility(etConformPass);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure. Emptiness is tested on the raw
     * text but length on trimmed text, so an old password of seven spaces passes the empty test,
     * then trims to length 0 and fails the 6-character minimum.
     */
    private boolean validateFields() {
        String oldPass = etOldPass.getText().toString().trim();
        String newPass = etNewPass.getText().toString().trim();
        String conformPass = etConformPass.getText().toString().trim();
        boolean isCorrect = false;
        if (etOldPass.getText().toString().isEmpty()) {
            etOldPass.requestFocus();
            etOldPass.setError("Please Enter Password");
            return isCorrect;
        } else if (oldPass.length() < 6) {
            etOldPass.requestFocus();
            etOldPass.setError("Length Should be 6 char");
            return isCorrect;
        } else if (etNewPass.getText().toString().isEmpty()) {
            etNewPass.setError("Please Enter New Password");
            etNewPass.requestFocus();
            return isCorrect;
        } else if (etNewPass.getText().toString().trim().length() < 6) {
            etNewPass.setError("Length Should be 6 char");
            etNewPass.requestFocus();
            return isCorrect;
        } else if (etConformPass.getText().toString().isEmpty()) {
            etConformPass.setError("Please Conform Password");
            etConformPass.requestFocus();
            return isCorrect;
        } else if (oldPass.equals(newPass)) {
            etOldPass.setError("Old PassWord and New PassWord are Same,Try Different Password");
            return isCorrect;
        } else if (!newPass.equals(conformPass)) {
            etConformPass.setError("Password are not same");
            return isCorrect;
        } else {
            isCorrect = true;
            return isCorrect;
        }
    }

    public void toggelPasswordVisibility(EditText et) {

        // A true flag shows plain text and a false flag masks it. The flag starts true, so the
        // first tap shows the password.
        if (isPassVis) {
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        } else {
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        isPassVis = !isPassVis;
        // Keeps the cursor at the end of the text after the masking change, e.g. index 8 for an
        // 8-character entry.
        et.setSelection(et.getText().length());

    }
}
