/*
 * Registration screen: the button checks the phone number, the password, its confirmation and the
 * nickname in that order. It stops at the first failure with a toast and calls IsRegData only when
 * all checks pass. IsRegData posts tel, password and username and shows the server's msg; on code
 * 1 a dialog appears whose confirm button closes the screen.
 */
package com.briritra.bookmarket.LoginUtils;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class regActivity extends AppCompatActivity {

    private ImageView findclose1;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText username;
    private Button btreg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        findclose1=findViewById(R.id.findclose1);
        findclose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regActivity.this.finish();
            }
        });
        phoneInput=findViewById(R.id.tel);
        passwordInput=findViewById(R.id.ps);
        confirmPasswordInput=findViewById(R.id.ps1);
        username=findViewById(R.id.username);
        btreg=findViewById(R.id.btreg);
        btreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneInput.getText().toString();
                // Blank input is caught before the format check so it gets its own message, though
                // isPhoneNumber would also reject it.
                if (phoneNumber.equals("")) {
                    Toast.makeText(regActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                    phoneInput.setFocusable(true);
                    return;
                }
                if (!isPhoneNumber(phoneNumber)) {
                    Toast.makeText(regActivity.this, "手机号不正确", Toast.LENGTH_LONG).show();
                    phoneInput.setFocusable(true);
                    return;
                }
                //验证密码
                String password = passwordInput.getText().toString();
                String password1 = confirmPasswordInput.getText().toString();

                if (password.isEmpty()) {
                    Toast.makeText(regActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                    passwordInput.setFocusable(true);
                    return;
                }
                // Length counts chars of any kind, so six characters pass; the confirmation is
                // compared only after this check.
                if (password.length() < 6) {
                    Toast.makeText(regActivity.this, "密码长度小于6位", Toast.LENGTH_LONG).show();
                    passwordInput.setFocusable(true);
                    return;
                }
                // The two entries must match exactly, and a mismatch focuses the first password
                // field.
                if (!password.equals(password1)) {
                    Toast.makeText(regActivity.this, "二次密码输入不相同", Toast.LENGTH_LONG).show();
                    passwordInput.setFocusable(true);
                    return;
                }
                if (username.getText().toString().isEmpty()) {
                    Toast.makeText(regActivity.this, "呢称不能为空", Toast.LENGTH_LONG).show();
                    username.setFocusable(true);
                    return;
                }
                // IsRegData reads the fields again, so it sends the text present when it runs.
                IsRegData();

            }
        });

    }

    /**
     * 注册
     */
    private void IsRegData() {

        List<OkHttpUtils.Param> params = new ArrayList<>();
        // Only the first password is sent; the confirmation exists just for the check above.
        params.add(new OkHttpUtils.Param("tel", phoneInput.getText().toString()));
        params.add(new OkHttpUtils.Param("password", passwordInput.getText().toString()));
        params.add(new OkHttpUtils.Param("username", username.getText().toString()));
        OkHttpUtils.post("https://api.bookapp.example/index.php?s=/Appi/Index/register/", new OkHttpUtils.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // Code 1 shows msg both as a toast and in a dialog, and the screen closes only
                    // when the dialog's confirm button is pressed.
                    if (code == 1) {
                        Toast.makeText(regActivity.this, msg, Toast.LENGTH_LONG).show();
                        AlertDialog.Builder builder = new AlertDialog.Builder(regActivity.this);
                        builder.setTitle("提示").setMessage(msg)
                                .setPositiveButton("确定", (dialog, which) -> {
                                    regActivity.this.finish();
                                }).create().show();
                    } else {
                        Toast.makeText(regActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {


            }
        }, params);
    }

    /**
     * Accepts exactly 11 digits whose start matches one of the prefix branches. For example,
     * 13812345678 passes the digit loop, 138 matches 13[^4,\D], and 12345678 fills \d{8}. By
     * contrast, 13490000000 fails, because 13 cannot be followed by 4 and the 134 branch rejects 9
     * as the next digit.
     */
    public static boolean isPhoneNumber(String phoneNumber) {

        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Any other length, shorter or longer, goes straight to false.
        if (phoneNumber.length() == 11) {
            for (int i = 0; i < 11; i++) {
                // Rejects any character outside 0 to 9 before the regex runs.
                if (!PhoneNumberUtils.isISODigit(phoneNumber.charAt(i))) {
                    return false;
                }
            }
            // Each prefix branch takes three characters and \d{8} the other eight, so matches()
            // demands all 11; the 134 branch checks its fourth digit with a lookahead, which still
            // leaves that digit to be counted in the eight.
            String regex = "^((13[^4,\\D])|(134(?=[^9,\\D]))|(14[5,7])|(15[^4,\\D])|(17[3,6-8])|(18[0-9]))\\d{8}$";
            return Pattern.compile(regex).matcher(phoneNumber).matches();
        }

        return false;
    }
}
