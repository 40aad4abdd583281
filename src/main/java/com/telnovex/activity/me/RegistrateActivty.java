/*
 * Registration screen that checks the entered login, nickname and repeated password, then posts
 * them with the chosen sex to the server's Register endpoint. The agreement checkbox controls
 * whether the register button is enabled. Validation, the request and its progress dialog all run
 * from the register branch of onClick. A success result closes the screen, and any other result
 * shows the server's error text. A separate area picker is started for a result, and the id it
 * returns is kept in areanumber.
 */
package com.telnovex.activity.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSONObject;
import com.telnovex.R;
import com.telnovex.activity.other.Area;
import com.telnovex.dialog.DefaultDialog;
import com.telnovex.utilt.SendMessage;
import com.telnovex.utilt.Util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 会员注册
 */
public class RegistrateActivty extends SherlockActivity implements View.OnClickListener{

    /**
     * One HTTP client, created in onCreate and reused for every registration post from this
     * screen.
     */
    private FinalHttp fh;
    EditText name, nickname, password_0, password_1;
    RadioGroup sex;
    CheckBox checkbox;
    RadioButton r1, r2;
    Button register;
    /**
     * Replaced on each register attempt; both request callbacks dismiss whichever dialog the
     * latest attempt showed.
     */
    Dialog dialog;
    /**
     * Sex code sent as loginsex: "0" for radiobutton1 and "1" for radiobutton2. It stays "0" if
     * the user never changes the radio group, because only the group listener writes it.
     */
    String sex_text = "0";
    /**
     * Stays null until the area picker started with request code 102 returns data.
     */
    String areanumber = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fh = new FinalHttp();
        setContentView(R.layout.activity_registration);
        getSupportActionBar().setIcon(R.drawable.navigationbar_backz_bule);
        ColorDrawable drawable = (ColorDrawable) (getResources().getDrawable(R.color.greyishWhite));
        getSupportActionBar().setBackgroundDrawable(drawable);
        getSupportActionBar().setTitle("会员注册");
        getSupportActionBar().setHomeButtonEnabled(true);
        name = (EditText) findViewById(R.id.name);
        nickname = (EditText) findViewById(R.id.nickname);
        password_0 = (EditText) findViewById(R.id.password_0);
        password_1 = (EditText) findViewById(R.id.password_1);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        register = (Button) findViewById(R.id.register);
        sex = (RadioGroup) findViewById(R.id.sex);
        r1 = (RadioButton)findViewById(R.id.radiobutton1);
        r2 = (RadioButton)findViewById(R.id.radiobutton2);

        // Sets the background and the enabled state together, so the button looks disabled exactly
        // when it ignores clicks.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    register.setBackgroundResource(R.drawable.corners_bg);
                    register.setEnabled(true);
                } else {
                    register.setBackgroundResource(R.drawable.corners_down);
                    register.setEnabled(false);
                }
            }
        });

        sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the two known buttons leaves sex_text at its previous
                // value.
                switch (checkedId)
                {
                    //单选按钮1被选中
                    case R.id.radiobutton1:sex_text="0";break;
                    //单选按钮2被选中
                    case R.id.radiobutton2:sex_text="1";break;
                    default:
                        break;
                }
            }
        });
        // Both the register button and the area row route to this activity's onClick, which tells
        // them apart by view id.
        register.setOnClickListener(this);
        findViewById(R.id.area).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                // Checks run in order (email, then non-empty nickname, then matching passwords),
                // and the first one that fails shows its message and sends nothing. For example, a
                // valid email, nickname "a" and passwords "x1"/"x2" reach the mismatch message.
                if (Util.isEmail(name.getText().toString())) {
                    if (nickname != null && !nickname.getText().toString().equals("")) {
                        // Only equality is checked, so two empty fields pass. The value sent is
                        // taken from password_0.
                        if (password_0.getText().toString().equals(password_1.getText().toString())) {
                            // The dialog is shown before the request starts and is dismissed in
                            // both the success and failure callbacks.
                            dialog = DefaultDialog.showview(this);
                            dialog.show();
                            AjaxParams params = new AjaxParams();
                            params.put("logincode", name.getText().toString());
                            params.put("loginnick", nickname.getText().toString());
                            params.put("loginpwd", password_0.getText().toString());
                            params.put("loginsex", sex_text);
                            fh.post("https://app.newsportal.example/appmember/Register", params, new AjaxCallBack<String>() {
                                @Override
                                public void onSuccess(String t) {
                                    super.onSuccess(t);
                                    dialog.dismiss();
                                    // If the body does not parse, js is null: the dialog is
                                    // already dismissed, no message appears, and the screen stays
                                    // open.
                                    JSONObject js = Util.GetJsonObject(t);
                                    if (js != null) {
                                        // A Result of 1 means success, so the screen shows a
                                        // message and finishes. Any other value shows the
                                        // ResultErr text from the response.
                                        if (js.getIntValue("Result") == 1) {
                                            dialog.dismiss();
                                            SendMessage.sendMessage(RegistrateActivty.this, "注册成功");
                                            RegistrateActivty.this.finish();
                                        } else {
                                            SendMessage.sendMessage(RegistrateActivty.this, js.getString("ResultErr"));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    SendMessage.sendMessage(RegistrateActivty.this, "请求失败");
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            SendMessage.sendMessage(this, "两次输入密码不匹配");
                        }
                    } else {
                        SendMessage.sendMessage(this, "昵称格式不对");
                    }
                } else {
                    SendMessage.sendMessage(this, "无效邮箱");
                }
                break;
            case R.id.area:
                // Request code 102 must match the case in onActivityResult, or the returned area
                // id is ignored.
                startActivityForResult(new Intent(this, Area.class), 102);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker returns no Intent, areanumber keeps its old value. resultCode is not
        // checked, so any returned Intent is read.
        if(data!=null){
            switch (requestCode) {
                case 102:
                    areanumber = data.getExtras().getString("id");
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home closes the screen with a slide-out animation. Every item, home included, still
        // falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(0, R.anim.slide_up_out);
                break;
        }

        return super.onMenuItemSelected(featureId, item);
    }
}
