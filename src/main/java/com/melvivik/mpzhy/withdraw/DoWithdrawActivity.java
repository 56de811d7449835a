/*
 * Screen where a user asks to withdraw balance to a payout account. onCreate reads a balance
 * summary and the last-used account from the launching intent's extras, prefills the phone,
 * account and name fields, and wires two click handlers. One asks the server, through the shared
 * MainServer instance, to send an SMS code. The other validates the form and submits the
 * withdrawal. Each request installs its own listener on that instance before sending. Replies are
 * JSON where a top-level result of "true" plus a data.result of 1 means success.
 */
package com.melvivik.mpzhy.withdraw;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.melvivik.mpzhy.AbsActivity;
import com.melvivik.mpzhy.R;
import com.melvivik.mpzhy.net.MainServer;
import com.melvivik.mpzhy.net.MainServerListener;
import com.melvivik.mpzhy.unit.AuthUtils;
import com.melvivik.mpzhy.unit.CommonUtils;
import com.melvivik.mpzhy.unit.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DoWithdrawActivity extends AbsActivity {
    
    EditText etPhone = null;   //手机号码
    EditText etCode = null;   //手机验证码
    EditText etPassword = null;  //登陆密码
    EditText etAlipayAccount = null;  //支付宝收款账号
    EditText etAlipayName = null;    //支付宝收款人
    EditText etAmount = null;   //提现金额
    TextView tvLeftAmount = null;  //提现余额
    TextView tvCode = null;
    
    Button   btnSubmit = null;
    
    WithdrawSummaryInfoObject withdrawSummary = null;
    AlipayAccountInfoObject   lastAlipayAccount = null;
    Settings settings = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dowithdraw);
        
        TextView tvTitle = (TextView)findViewById(R.id.title);
        tvTitle.setText("提现");
        
        // Both extras are read as Serializable, and getExtras() must be non-null, so the screen
        // has to be started with a bundle. The key "lastAlipayAcount" must be matched exactly as
        // spelled.
        withdrawSummary = (WithdrawSummaryInfoObject)getIntent().getExtras().getSerializable("withdrawSummary");
        lastAlipayAccount = (AlipayAccountInfoObject)getIntent().getExtras().getSerializable("lastAlipayAcount");
        settings = new Settings(this);
        
        etPhone = (EditText)findViewById(R.id.id_et_phone);
        // The stored user name is shown as the phone number.
        etPhone.setText(settings.getUserName());
        
        etCode = (EditText)findViewById(R.id.id_et_code);
        tvCode = (TextView)findViewById(R.id.id_bt_getcode);
        
        etPassword = (EditText)findViewById(R.id.id_et_password);
        
        etAlipayAccount = (EditText)findViewById(R.id.id_et_alipayaccount);
        etAlipayName = (EditText)findViewById(R.id.id_et_alipayname);
        // Each field is filled only when its saved value is non-empty. A null object leaves both
        // fields blank for the user to type.
        if (lastAlipayAccount != null && lastAlipayAccount.account.length() > 0)
            etAlipayAccount.setText(lastAlipayAccount.account);
        if (lastAlipayAccount != null && lastAlipayAccount.name.length() > 0)
            etAlipayName.setText(lastAlipayAccount.name);
        
        etAmount = (EditText)findViewById(R.id.id_et_amount);
        // Numeric keyboard with a decimal point, so amounts like 12.50 can be typed. The field can
        // still be empty or a lone '.', and withdraw() handles both cases.
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        tvLeftAmount = (TextView)findViewById(R.id.id_tv_left_amount);
        // The balance label is set only when a summary with a non-empty left_amount was passed.
        // CommonUtils.getMoneyType formats that string for display.
        if (withdrawSummary != null && withdrawSummary.left_amount.length() > 0) {
            String leftAmountString = CommonUtils.getMoneyType(withdrawSummary.left_amount);
            tvLeftAmount.setText("可提现余额:" + leftAmountString);
        }
        
        btnSubmit = (Button)findViewById(R.id.id_btn_withdraw);
        
        tvCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestACode();                
            }
        });
        
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw();                
            }
        });
    }
    
    /**
     * Asks the server to text a code to the typed phone number, checking only that the number is
     * non-empty. The alert says the code was sent only when result is "true" and data.result
     * parses to 1. Any other reply, or a JSONException, shows the failure alert instead.
     */
    private void requestACode() {
        //请求短信验证码
        String phone = etPhone.getText().toString();
        if (phone.length() <= 0) {
            ShowAlert("请输入手机号码");
        } else {
            //向服务器请求验证码
            MainServer server = MainServer.getInstance();
            server.setListener(new MainServerListener() {
                @Override
                public void requestFailure(String response) {
                    ShowAlert("网络错误，短信验证码获取失败，请稍后再试");
                }
                
                @Override
                public void requestSuccess(String response) {
                    System.out.println(response);
                    
                    boolean bSentCode = false;
                    try {
                        JSONObject json = new JSONObject(response);
                        
                        // getString turns a JSON boolean into text, so both "true" and true match
                        // here.
                        if (json != null && json.getString("result").equals("true")) {
                            JSONObject objData = json.getJSONObject("data");

                            if (objData != null) {
                                 
                                // data.result must be an integer string. Only 1 means the code was
                                // sent.
                                Integer result = Integer.parseInt(objData.getString("result"));
                                
                                if (result == 1)
                                    bSentCode = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    if (bSentCode) {
                        ShowAlert("短信验证码已经发送到您的手机，请注意查收已经");
                    } else {
                        ShowAlert("短信验证码获取失败，请稍后再试");
                    }
                }
            });
            
            // If building the auth parameters throws, the request is still sent with null params.
            RequestParams authParams = null;
            try {
                authParams = AuthUtils.authParams(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            server.getCode("3", phone, authParams);
        }
    }
    
    /**
     * Reads every field and checks them in a fixed order, stopping at the first problem, so only
     * one message is shown. Only when all checks pass is the withdrawal sent, along with the
     * stored user id, name and access token.
     */
    private void withdraw() {
        String phone = etPhone.getText().toString();
        String acode = etCode.getText().toString();
        String password = etPassword.getText().toString();
        String alipayAccount = etAlipayAccount.getText().toString();
        String alipayName = etAlipayName.getText().toString();
        String amount = etAmount.getText().toString();
        // An empty amount becomes "0" so parseDouble does not throw; the empty check reads the field.
        if (amount.length() <= 0)
            amount = "0";
        
        // Input like "." is no number: dAmount stays NaN and the checks below report it.
        // left_amount must be numeric and withdrawSummary non-null, or the next line throws.
        double dAmount = Double.NaN;
        try {
            dAmount = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
        }
        double leftAmount = Double.parseDouble(withdrawSummary.left_amount);
        
        String msg = "";
        // The order decides which message wins. An empty code and an empty password together
        // report only the code. Example: left_amount "50.00" with a typed "60" gives 60.0 > 50.0,
        // so the balance message appears. A typed "50" passes, because an equal amount is allowed.
        if (phone.length() <= 0)
            msg = "手机号码不能为空";
        else if (acode.length() <= 0)
            msg = "短信验证码不能为空";
        else if (password.length() <= 0)
            msg = "登录密码不能为空";
        else if (alipayAccount.length() <= 0)
            msg = "收款支付宝账号不能为空";
        else if (alipayName.length() <= 0)
            msg = "收款支付宝账号真实姓名不能为空";
        else if (etAmount.getText().length() <= 0)
            msg = "提现金额不能为空";
        else if (Double.isNaN(dAmount))
            msg = "提现金额格式不正确";
        else if (dAmount > leftAmount)
            msg = "提现金额不能大于可提现余额";
        
        if (msg.length() > 0) {
            ShowAlert(msg);
        } else {
            //发送提现请求
            MainServer server = MainServer.getInstance();
            server.setListener(new MainServerListener() {
                @Override
                public void requestFailure(String response) {
                    ShowAlert("网络错误，请稍后再试");
                }
                
                @Override
                public void requestSuccess(String response) {
                    //根据请求结果显示信息
                    
                    Integer result = -1;
                    // result starts at -1 and msg at a network-error text. A reply that fails to
                    // parse, or whose result is not "true", therefore shows that text as a
                    // failure.
                    String msg = "网络错误，请稍后再试";
                    
                    try {
                        JSONObject json = new JSONObject(response);
                        
                        if (json != null && json.getString("result").equals("true")) {
                            JSONObject objData = json.getJSONObject("data");

                            if (objData != null) {
                                 
                                result = Integer.parseInt(objData.getString("result"));
                                // When data is present, the server's own msg text is what the user
                                // sees, whichever way the request went.
                                msg = objData.getString("msg");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    // Only data.result 1 counts as success. Both branches show msg in the same
                    // alert.
                    if (result == 1) {
                        showWithdrawSuccess(msg);
                    } else {
                        showWithdrawFail(msg);
                    }
                }
            });
            
            RequestParams withdrawParams = null;
            try {
                // The amount is sent as String.valueOf(dAmount), so a typed "12" goes out as
                // "12.0" and "0.1" stays "0.1". If building the params throws, doWithdraw receives
                // null.
                withdrawParams = AuthUtils.withdrawParams(settings.getUserId(), 
                        settings.getUserName(), settings.getAccesstoken(),
                        acode, password, alipayAccount, alipayName, String.valueOf(dAmount),
                        this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            server.doWithdraw(withdrawParams);
        }
        
    }
    
    /**
     * The success, failure and general alert helpers all pass msg to CommonUtils.ShowAlert, with
     * this activity as context.
     */
    private void showWithdrawSuccess(String msg) {
        CommonUtils.ShowAlert(msg, this);
    }
    
    private void showWithdrawFail(String msg) {
        CommonUtils.ShowAlert(msg, this);
    }
    
    private void ShowAlert(String msg) {
        CommonUtils.ShowAlert(msg, this);
    }
}
