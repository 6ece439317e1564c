/*
 * Lets a user sign in with a phone number and password. onCreate builds the screen, wires each
 * listed view to the single onClick switch, and opens a Volley queue and a writable user database
 * that live for the activity's lifetime. Tapping the login view checks the input locally, then
 * posts the phone and password after passing each through RSAEncrypt. On success the listener
 * copies the returned profile into MyObviDexApplication and a user_info row, starts
 * MainPageActivity and closes this screen. Other taps go to registration, password recovery or
 * check-code login.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.DB.ObvidexPersonSQLiteOpenhelper;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登陆界面
 */
public class LoginByPwdActivity extends Activity implements View.OnClickListener {
    private ImageView backImageView;
    private EditText pwdLoginPhone;
    private EditText pwdLoginPassword;
    private View pwdToLogin;
    private RequestQueue queue;
    /**
     * Static, so it is shared by every instance of this activity and replaced with a new client
     * each time initView runs; the queue built on it sends every login request through this one
     * client and its cookie store.
     */
    private static AbstractHttpClient mHttpClient;
    private MyObviDexApplication application;
    private TextView pwdLoginReg;
    private TextView toLoginByCheckcode;
    private TextView forgetPwd;
    /**
     * Opened writable once in initView and reused by the login callback both to insert into and to
     * read from user_info.
     */
    private SQLiteDatabase database;
    private ObvidexPersonSQLiteOpenhelper openhelper;
    private String bannerString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_password_login);
        initView();
        setViewListener();
    }

    /**
     * 设置监听事件
     */
    private void setViewListener() {
        backImageView.setOnClickListener(this);
        pwdLoginReg.setOnClickListener(this);
        toLoginByCheckcode.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        pwdToLogin.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        backImageView = (ImageView) findViewById(R.id.pwd_login_back);
        pwdLoginPhone = (EditText) findViewById(R.id.password_login_phone_num);
        pwdLoginPassword = (EditText) findViewById(R.id.password_login_password);
        pwdToLogin = findViewById(R.id.pwd_to_login);
        pwdLoginReg = (TextView) findViewById(R.id.pwd_login_reg);
        toLoginByCheckcode = (TextView) findViewById(R.id.change_to_login_by_checkcode);
        forgetPwd = (TextView) findViewById(R.id.forgetpwd);
        mHttpClient = new DefaultHttpClient();
        // HttpClientStack makes Volley send through the Apache client created just above instead
        // of its default stack.
        queue = Volley.newRequestQueue(this, new HttpClientStack(mHttpClient));
        application = (MyObviDexApplication) getApplication();
        openhelper = new ObvidexPersonSQLiteOpenhelper(this);
        database = openhelper.getWritableDatabase();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_login_back:// 返回之前界面
                finish();
                break;
            case R.id.pwd_login_reg:// 注册界面
                startActivity(new Intent(LoginByPwdActivity.this,
                        RegisterActivity.class));
                break;
            case R.id.change_to_login_by_checkcode:// 使用验证码登陆界面
                startActivity(new Intent(LoginByPwdActivity.this,
                        CheckcodeLoginActivity.class));
                // Finishing here makes check-code login replace this screen, whereas register and
                // forgot-password leave it on the back stack so back returns here.
                finish();
                break;
            case R.id.forgetpwd:// 忘记密码界面
                startActivity(new Intent(LoginByPwdActivity.this,
                        ForgetPwdFirstActivity.class));
                break;
            case R.id.pwd_to_login:// 点击登录，判断输入的是否正确，正确就登录
                // matches() requires the whole string to fit: 11 digits, a leading 1, a second
                // digit from 3 to 9, then nine more; for example 13000000000 passes and
                // 12000000000 fails at the second digit. The password only has to be non-empty,
                // with no length rule.
                if (pwdLoginPhone.getText().toString().matches("[1][3-9]\\d{9}")
                        && !pwdLoginPassword.getText().toString().equals("")) {
                    String url = "https://app.example/index.php?s=/home/Ajaxiosuserinfo/ios_login/";
                    // Volley sends on its own threads and delivers either listener back on the
                    // main thread, so onClick returns before any result arrives and each repeated
                    // tap queues a separate request.
                    UtfRequest request = new UtfRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    Log.e("成功返回数据");
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                response);
                                        // msg is read before status, so a reply without msg throws
                                        // into the catch block and the user sees no toast.
                                        String msg = jsonObject.get("msg")
                                                .toString();
                                        if (jsonObject.getString("status")
                                                .equals("1")) {// 登录成功的话
                                            // data is fetched with getString and parsed again,
                                            // which gives the same object whether the server nests
                                            // it or sends it as an encoded JSON string.
                                            JSONObject data = new JSONObject(
                                                    jsonObject.getString("data"));
                                            application.setUser_id(data
                                                    .getString("user_id"));
                                            application
                                                    .setNick_name(data
                                                            .getString("user_name"));
                                            application
                                                    .setE_mail(data
                                                            .getString("email"));
                                            // startActivity only schedules the new screen, so
                                            // MainPageActivity is created after this callback
                                            // finishes and its init, which reads the user id from
                                            // the application, sees the value set above.
                                            startActivity(new Intent(
                                                    LoginByPwdActivity.this,
                                                    MainPageActivity.class));
                                            application.setLoginStatus(true);
                                            // Any key missing from data makes getString throw
                                            // JSONException; if that happens here or later,
                                            // MainPageActivity has already been started and the
                                            // login flag set, but the row insert and the setters
                                            // below are skipped.
                                            ContentValues values = new ContentValues();
                                            values.put("nick_name", data.getString("user_name"));
                                            values.put("user_head_path", data.getString("ico"));
                                            values.put("phone_num", data.getString("phone_mob"));
                                            values.put("password", data.getString("password"));
                                            values.put("gender", data.getString("gender"));
                                            values.put("qq", data.getString("qq"));
                                            values.put("isFirst", data.getString("isfirst"));
                                            values.put("user_id", data.getString("user_id"));
                                            values.put("e_mail", data.getString("email"));
                                            database.insert("user_info", null,
                                                    values);
                                            Log.e("insert is seccess");
                                            application.setE_mail(data.getString("email"));
                                            application.setGender(data.getString("gender"));
                                            application.setIsFisrt(data.getString("isfirst"));
                                            application.setNick_name(data.getString("user_name"));
                                            application.setQq(data.getString("qq"));
                                            application.setUser_id(data.getString("user_id"));
                                            application.setPhone_num(data.getString("phone_mob"));
                                            application.setPassword(data.getString("password"));
                                            application.setUserName(data.getString("user_name"));
                                            // Walks every row of user_info and logs the column
                                            // index of user_id for each one, then closes the
                                            // cursor.
                                            Cursor cursor = database.rawQuery("select * from user_info", null);
                                            while (cursor.moveToNext()) {
                                                int userId = cursor.getColumnIndex("user_id");
                                                Log.e(userId + "");
                                            }
                                            cursor.close();
                                            Toast.makeText(
                                                    LoginByPwdActivity.this, "登录成功",
                                                    200).show();
                                            // Finishing after a successful login keeps this screen
                                            // out of the back stack behind MainPageActivity.
                                            finish();
                                        } else {// 登陆失败
                                            Toast.makeText(
                                                    LoginByPwdActivity.this,
                                                    "登录失败，" + msg, 200).show();
                                        }
                                        Log.e(msg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e(e + "");
                                    }
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every network failure or error status lands here with the same
                            // message; the VolleyError details are not shown.
                            Toast.makeText(LoginByPwdActivity.this,
                                    "登录失败，请检查网络", 200).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams()
                                throws AuthFailureError {
                            // Volley calls getParams when it builds the form body, so both fields
                            // are read at send time rather than at the tap, and each value goes
                            // through RSAEncrypt.encryptByPrivate before being posted as phone_mob
                            // and pwd.
                            Map<String, String> map = new HashMap<>();
                            map.put("phone_mob", RSAEncrypt
                                    .encryptByPrivate(pwdLoginPhone.getText().toString()));
                            map.put("pwd", RSAEncrypt
                                    .encryptByPrivate(pwdLoginPassword.getText().toString()));
                            return map;
                        }
                    };
                    queue.add(request);

                } else {
                    // Shown when the phone fails the pattern or the password is empty; in that
                    // case no request is queued.
                    Toast.makeText(this, "请输入正确的登录信息", 200).show();
                }
                break;

            default:
                break;
        }
    }

}
