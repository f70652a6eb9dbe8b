/*
 * Login screen that checks a phone number and password locally, posts them to the login endpoint,
 * and on success saves the returned id, weixin, avatar and nickname to preferences. A successful
 * login then uploads the local favourites and reading history with the uid and stored uptime. When
 * the server accepts them, the local copies are deleted and replaced by the favourites and history
 * it sends back, then MainActivity.instance.login_ok() runs and the screen closes. Other controls
 * close the screen, call WeixinApiUtils.RegToWeixin, open registration, or show a password-help
 * dialog.
 */
package com.briritra.bookmarket.LoginUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.bookmarket.MainActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.bookmarket.Utils.WeixinApiUtils;
import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{
    private EditText username,password;
    private TextView reg,spwd;
    private ImageView weixin;
    private Button btlogin;
    private String nickName,sex,province,city,headimgurl,unionid,country,openid;
    /**
     * Local favourites loaded during login and handed on to the upload.
     */
    private List<CollBookBean> list;
    /**
     * User id read back from preferences after a successful login; the sync only runs when it is
     * above 0.
     */
    private int Uid;
    private ImageView findclose1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username=(EditText)findViewById(R.id.username);
        password=(EditText)findViewById(R.id.password);
        btlogin=(Button)findViewById(R.id.btlogin);
        findclose1=(ImageView)findViewById(R.id.findclose1);
        findclose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        weixin=(ImageView)findViewById(R.id.weixin);
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeixinApiUtils weixinapi = new WeixinApiUtils(LoginActivity.this);
                weixinapi.RegToWeixin();//注册微信
                // The activity finishes right after RegToWeixin returns.
                finish();
            }
        });
        reg=(TextView)findViewById(R.id.reg);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), regActivity.class);
                startActivity(intent);
            }
        });
        spwd=(TextView)findViewById(R.id.textView26);
        spwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("忘记密码")
                    .setMessage("请联系客服微信："+"13800000000")
                    .setPositiveButton("确定", (dialog, which) -> {  });
                builder.create().show();
            }
        });
        btlogin.setOnClickListener(new View.OnClickListener() {     //用户登录
            @Override
            public void onClick(View view) {
                // Checks run in order: empty phone, invalid phone, empty password; only when all
                // pass is the request sent, and only the first failing check shows a toast.
                String str=username.getText().toString();
                if (str.equals("")) {
                    Toast.makeText(LoginActivity.this,"手机号不能为空",Toast.LENGTH_LONG).show();
                    username.setFocusable(true);
                }else if (!isPhoneNumber(str)) {
                    Toast.makeText(LoginActivity.this,"手机号不正确",Toast.LENGTH_LONG).show();
                    username.setFocusable(true);
                } else {
                    if (password.getText().toString().isEmpty()) {
                        Toast.makeText(LoginActivity.this,"密码不能为空",Toast.LENGTH_LONG).show();
                        password.setFocusable(true);
                    } else {
                        LoginData();
                    }
                }
            }
        });
    }
    /**
     * Sends the credentials as form params and handles the reply in the callback; a code of 1
     * means success, and any other code only shows the server's msg.
     */
    private void LoginData() {
        List<OkHttpUtils.Param> paramList = new ArrayList<>();
        paramList.add(new OkHttpUtils.Param("password",password.getText().toString()));
        paramList.add(new OkHttpUtils.Param("username",username.getText().toString()));
        OkHttpUtils.post("https://api.example/index.php?s=/Appi/Index/login/", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply missing code, msg or one of the success fields throws JSONException,
                    // which is printed and nothing else happens.
                    int status=jsonObject.getInt("code");
                    String msg=jsonObject.getString("msg");
                    if (status==1){
                        int id=jsonObject.getInt("id");
                        String weixin=jsonObject.getString("weixin");
                        String avatar=jsonObject.getString("avatar");
                        String nicename=jsonObject.getString("user_nicename");
                        PreferenceUtils.setInt("uid",id);
                        PreferenceUtils.setString("weixin",weixin);
                        PreferenceUtils.setString("avatar",avatar);
                        PreferenceUtils.setString("user_nicename",nicename);
                        // uptime defaults to 0 when it was never stored, and is sent with the
                        // upload as-is.
                        int uptime=PreferenceUtils.getInt("uptime",0);
                        list = BookRepository.getInstance().getCollBooks();
                        // Read back straight after storing id, so a returned id of 0 or less skips
                        // the sync; since only the sync callback finishes the activity, the screen
                        // then stays open.
                        Uid=PreferenceUtils.getInt("uid",0);
                        if (Uid>0){
                            sJsave_data(list,uptime);
                        }
                        Toast.makeText(LoginActivity.this,msg, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Exception e) {

            }
        },paramList);
    }
    /**
     * Accepts only 11 ASCII digits with a known mobile prefix: "13912345678" passes, while
     * "12345678901", a 10-digit string or one with a space all return false.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        } else if (phoneNumber.length() == 11) {
            for (int i = 0; i < 11; i++) {
                if (!PhoneNumberUtils.isISODigit(phoneNumber.charAt(i))) {
                    return false;
                }
            }
            // Allowed prefixes: 13 plus any digit but 4, 134 only when the next digit is not 9,
            // 145, 147, 15 plus any digit but 4, 173, 176 to 178, and 180 to 189, then exactly
            // eight digits; "13491234567" fails on the 134 plus 9 rule.
            return Pattern.compile("^((13[^4,\\D])|(134(?=[^9,\\D]))|(14[5,7])|(15[^4,\\D])|(17[3,6-8])|(18[0-9]))\\d{8}$").matcher(phoneNumber).matches();
        }
        return false;
    }
    //服务器同步收藏与历史
    private void sJsave_data(List<CollBookBean> list,int uptime) {
        // Holds the local reading records snapshot that is uploaded and, on success, deleted; the
        // callback uses this snapshot rather than a fresh read.
        List<BookRecordBean> mbrech ;
        // Empties the chapter list of every favourite that has one, so the uploaded JSON carries
        // book data only; this changes the beans held in memory.
        for (int i=0;i<list.size();i++){
            if (list.get(i).getBookChapterList().size()>0){
                list.get(i).setBookChapters(new ArrayList<>());
            }
        }
        mbrech = BookRepository.getInstance().getBookRecords();
        //向服务器上传收藏/历史数据
        Gson gson = new Gson();
        // Both lists are serialised whole with Gson and sent as the content and history params.
        String content=gson.toJson(list);
        String history=gson.toJson(mbrech);

        List<OkHttpUtils.Param> paramList = new ArrayList<>();
        paramList.add(new OkHttpUtils.Param("uid", Uid +""));
        paramList.add(new OkHttpUtils.Param("content", content));
        paramList.add(new OkHttpUtils.Param("history", history));
        paramList.add(new OkHttpUtils.Param("uptime",uptime+""));
        OkHttpUtils.post("https://api.example/index.php?s=/Appi/Index/updata_login_sj/", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // ok1 decides whether local data is replaced; msg is only logged.
                    boolean  ok1=jsonObject.getBoolean("ok1");
                    String  msg=jsonObject.getString("msg");
                    Log.e("服务器书架数据1:",msg);
                    if (ok1){
                        //删除本地收藏与历史
                        CollBookBean collBookBean;
                        // Every favourite and every record that was uploaded is deleted locally
                        // before the server's copies are saved, so the device ends with exactly
                        // the server's lists.
                        int ll1=list.size();
                        if (ll1>0){
                            for (int i=0;i<list.size();i++){
                                collBookBean=list.get(i);
                                BookRepository.getInstance().deleteCollBook(collBookBean);
                            }
                        }
                        if (mbrech.size()>0){
                            for (int i=0;i<mbrech.size();i++){
                                BookRepository.getInstance().deleteBookRecord(mbrech.get(i).getBookId());
                            }
                        }
                        String content = jsonObject.getString("content");
                        List<CollBookBean> list1 = new Gson()
                                .fromJson(content, new TypeToken<List<CollBookBean>>() {
                                }.getType());
                        for (CollBookBean books:list1){
                            // Only id, title, author, intro and cover come from the server; the
                            // cover is URL-decoded as UTF-8 and the remaining constructor
                            // arguments are fixed values.
                            CollBookBean colllist=new CollBookBean(books.get_id(),books.getTitle(),books.getAuthor(),books.getShortIntro(),URLDecoder.decode(books.getCover(),"UTF-8"),true,0,0.0,"","",0,"",true,false);
                            BookRepository.getInstance().saveCollBook(colllist);
                        }
                        String history = jsonObject.getString("history");
                        // An empty history string skips restoring records, leaving the local
                        // history empty after the deletions above.
                        if(!history.equals("")) {
                            List<BookRecordBean> mlist = new Gson()
                                    .fromJson(history, new TypeToken<List<BookRecordBean>>() {
                                    }.getType());
                            for (BookRecordBean bookRec : mlist) {
                                // Keeps the server's chapter, page position and lastRead for each
                                // record, with the cover URL-decoded as UTF-8.
                                BookRecordBean recordBean = new BookRecordBean(bookRec.getBookId(), bookRec.getChapter(), bookRec.getPagePos(), bookRec.getTitle(), bookRec.getAuthor(), bookRec.getShortIntro(), URLDecoder.decode(bookRec.getCover(), "UTF-8"), bookRec.getLastRead());
                                BookRepository.getInstance().saveBookRecord(recordBean);
                            }
                        }
                        Log.e("服务器书架数据下发成功:","ok");
                    }

                    // Runs whether or not ok1 was true, but not when parsing or decoding throws;
                    // it needs MainActivity.instance to be set.
                    MainActivity.instance.login_ok();
                    finish();
                } catch (JSONException e){
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Exception e) {
                // Upload failure is only logged; the screen stays open and local data is
                // untouched.
                Log.e("上传数据:","失败");
            }
        },paramList);
    }
}
