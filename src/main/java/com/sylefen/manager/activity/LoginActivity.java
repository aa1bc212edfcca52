/*
 * Phone-number login with an SMS code. SmsCheckNum is wired to the number field and the
 * request-code button in "login" mode, and the cached account prefills the number. login hands the
 * number and code to Login once both are non-blank. A support dialog can place a phone call
 * directly.
 */
package com.sylefen.manager.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.util.Login;
import com.sylefen.manager.util.SmsCheckNum;
import com.sylefen.manager.util.WidgetUtil;
import com.sylefen.manager.view.SchoDialog;

public class LoginActivity extends BaseActivity
{
    private EditText username;
    private Button achieveCheckNum;
    private EditText checkNum;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        username = (EditText)findViewById(R.id.username);
        achieveCheckNum = (Button)findViewById(R.id.achieveCheckNum);
        checkNum = (EditText)findViewById(R.id.checkNum);
        //启动一个监听
        new SmsCheckNum(LoginActivity.this,username,achieveCheckNum,"login");
        //获取缓存中的用户名
        username.setText(UserInfo.getAccount());
        username.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The hint shows only while the field is unfocused and is cleared on focus.
                if (!hasFocus)
                {
                    username.setHint("您的手机号");
                }
                else
                {
                    username.setHint("");
                }
            }
        });
    }

    /**
     * 登录
     */
    public void login(View view)
    {
        // Blank or whitespace-only input is flagged on its field and stops the login; the number
        // is checked before the code.
        if (this.username.getText().toString().trim().length() == 0)
        {
            WidgetUtil.alertNotNull(this.username);
            return;
        }
        if (this.checkNum.getText().toString().trim().length() == 0)
        {
            WidgetUtil.alertNotNull(this.checkNum);
            return;
        }
        // Both texts are passed untrimmed, and the password argument is always the empty string.
        Login lg = new Login(LoginActivity.this, this.username.getText().toString(), "", this.checkNum.getText().toString());
        lg.login();
    }

    /**
     * 返回
     */
    public void back(View view)
    {
        finish();
    }

    /**
     * 拨打电话
     */
    public void PhoneNum(View view)
    {
        String content = "有任何疑问可拨示例客服电话，确认拨打？";
        final SchoDialog dialog = new SchoDialog(this, "客服电话", content, "拨打电话", "取消");
        dialog.setOkListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // ACTION_CALL dials immediately without the dialer's confirmation step and
                // requires the CALL_PHONE permission.
                Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:4000000000"));
                startActivity(myIntentDial);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
}
