/*
 * Shows and edits the signed-in user's profile. On creation it fetches the profile for the uid
 * stored in preferences, fills the nickname, phone, sex and WeChat rows, caches several fields
 * back into preferences and loads the avatar with Picasso. Tapping a row opens a full-width dialog
 * at the bottom of the screen; the dialog checks the input and posts the change through Post_Data,
 * which reloads the profile via intData when the server answers with code 1. The avatar row
 * instead offers the camera (request 1) or the gallery (request 2); onActivityResult writes the
 * image as a JPEG and staffFileupload sends it as a multipart form. The text shown in the phone
 * and WeChat rows also works as state, since later taps compare it with the "未绑定" placeholder to
 * decide what to do.
 */
package com.briritra.bookmarket.LoginUtils;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.bookmarket.LoadingView;
import com.briritra.bookmarket.LoginUtils.Utils.UtilImags;
import com.briritra.bookmarket.MyFragment;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.bookmarket.Utils.WeixinApiUtils;
import com.briritra.bookmarket.WeiboDialogUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserinfoActivity extends AppCompatActivity {

    private ImageView findclose1;
    private LinearLayout userimg, username, pass, weixin, tel, sex, ll_popup;
    private TextView u_username, u_tel, u_sex, u_weixin;
    private ImageView u_img;
    private String avatar, s_username, s_tel, s_sex, s_weixin, s_user_login;
    /**
     * Points value from the last profile load, copied into preferences under "jifen"; it stays 0
     * until a load with code 1 succeeds.
     */
    private int jifen = 0;
    /**
     * Re-read from preferences before every request, so a uid written elsewhere is picked up on
     * the next call; 0 is sent when none is stored.
     */
    private int Uid;
    private PopupWindow pop;
    private LoadingView loading_view;
    private String UserName;
    /**
     * Loading dialog created by staffFileupload and kept in a field so the asynchronous upload
     * callbacks can close it.
     */
    private Dialog mWeiboDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        findclose1 = (ImageView) findViewById(R.id.findclose1);
        findclose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        u_username = (TextView) findViewById(R.id.u_username);
        u_tel = (TextView) findViewById(R.id.u_tel);
        u_sex = (TextView) findViewById(R.id.u_sex);
        u_weixin = (TextView) findViewById(R.id.u_weixin);
        u_img = (ImageView) findViewById(R.id.u_img);

        loading_view = (LoadingView) findViewById(R.id.loading_view);
        // The loading state stays up until intData's callback calls showContent, on success or on
        // failure.
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only switches the view back to its loading state; no request is started
                // from this listener.
                loading_view.showLoading();
            }
        });
        userimg = (LinearLayout) findViewById(R.id.userimg);

        userimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userimg_Data(v);
            }
        });
        username = (LinearLayout) findViewById(R.id.username);
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username_Data();
            }
        });
        pass = (LinearLayout) findViewById(R.id.pass);
        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone row's text is the only check here: intData sets it to "未绑定" when
                // user_tel comes back as JSON null, and in that case a password change is refused.
                if (u_tel.getText().toString().equals("未绑定")) {
                    Toast.makeText(UserinfoActivity.this, "手机号未绑定，不能修改密码", Toast.LENGTH_LONG).show();
                } else {
                    pass_Data();
                }

            }
        });
        weixin = (LinearLayout) findViewById(R.id.weixin);
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (u_weixin.getText().toString().equals("未绑定")) {
                    // With WeChat unbound, starts the WeChat registration flow and closes this
                    // screen, so the profile is loaded again from scratch the next time it opens.
                    new WeixinApiUtils(UserinfoActivity.this).RegToWeixin();
                    finish();
                } else {
                    Toast.makeText(UserinfoActivity.this, "微信号已经绑定了！", Toast.LENGTH_LONG).show();
                }
            }
        });
        tel = (LinearLayout) findViewById(R.id.tel);
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding is offered only while the phone row still shows the unbound placeholder;
                // a bound number cannot be changed from here.
                if (u_tel.getText().toString().equals("未绑定")) {
                    tel_Data();
                } else {
                    Toast.makeText(UserinfoActivity.this, "手机号已绑定", Toast.LENGTH_LONG).show();
                }
            }
        });
        sex = (LinearLayout) findViewById(R.id.sex);
        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex_Data();
            }
        });
        // Starts the first profile fetch; its callback fills the views later, so the rows show
        // layout defaults until then.
        intData();
    }

    private void userimg_Data(View v) {
        // The View argument is not used; every avatar tap opens the same chooser dialog.
        showPopupWindow();
    }

    /**
     * Builds an AlertDialog, not a PopupWindow, from item_popupwindows, which has camera, gallery
     * and cancel buttons. It uses the same bottom, full-screen-width layout as the edit dialogs
     * below.
     */
    public void showPopupWindow() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View View_inflate= View.inflate(UserinfoActivity.this,R.layout.item_popupwindows,null);
        builder.setTitle("更新头像").setView(View_inflate).create();
        LinearLayout parent = (LinearLayout) View_inflate.findViewById(R.id.parent);
        Button bt1 = (Button) View_inflate.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) View_inflate.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) View_inflate.findViewById(R.id.item_popupwindows_cancel);
        //显示对话框
        final AlertDialog show = builder.show();
        //进行屏幕宽度的设置
        show.getWindow().setGravity( Gravity.BOTTOM);

        // Copies the display's pixel width into the shown window's layout params so the dialog
        // spans the screen; for example, a 1080 px wide display gives a 1080 px wide dialog.
        WindowManager.LayoutParams params = show.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        params.width=width;
        show.getWindow().setAttributes(params);

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without EXTRA_OUTPUT the camera returns only a small thumbnail Bitmap in the
                // "data" extra, which request 1 in onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,1);
                show.dismiss();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery returns a content URI in data.getData(), which request 2 in
                // onActivityResult decodes.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent ,2);
                show.dismiss();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileOutputStream fos = null;
        if(requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Without mounted external storage the camera result is dropped silently, with no
            // toast.
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            DateFormat df = new DateFormat();
            // The file name comes from the current time; "hh" is a 12-hour field, so captures at
            // 09:05:00 and 21:05:00 on the same day both end in _090500.jpg and the later one
            // overwrites the earlier.
            String name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            // The thumbnail Bitmap delivered by the camera intent; this branch does not read a
            // full-size file.
            Bitmap bmp = (Bitmap)data.getExtras().get("data");
            String jieguo = null;
            try {
                //获取当前图片保存的地址
                jieguo = UtilImags.SHOWFILEURL(getApplicationContext())+ "/"+name;
            } catch (IOException e) {
                // If the target folder cannot be resolved, the upload is abandoned before anything
                // is written.
                Toast.makeText(UserinfoActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                return;
            }
            // A failure to open the file only shows a toast; control still reaches the upload
            // below with the same path.
            try {
                fos = new FileOutputStream(jieguo);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (FileNotFoundException e) {
                Toast.makeText(UserinfoActivity.this, "上传失败", Toast.LENGTH_LONG).show();
            } finally {
                // Flushes and closes only if the stream was opened; a close failure shows the same
                // upload-failure toast.
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    Toast.makeText(UserinfoActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                }
            }
            //上传头像
            staffFileupload(new File(jieguo));
        }

        if(requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // Gallery branch: decodes the chosen image, scales it with UtilImags.compressScale,
            // saves it under a fixed name and uploads that file.
            ContentResolver resolver = getContentResolver();
            try {
                //获得图片的uri
                Uri originalUri = data.getData();
                // Decodes the full-size image behind the URI; this can throw on a very large or
                // unreadable image, which lands in the catch below.
                Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                //先得到bitmap图片
                String[] proj = {MediaStore.Images.Media.DATA};
                //获取图片的路径
                Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                // A null cursor throws here and ends in the gallery-failure toast. The path read
                // from the first row is not kept; reaching a first row is what lets the compress,
                // save and upload steps run.
                if (cursor.moveToFirst()) {
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // 压缩图片后重新保存到本地
                    Bitmap processPhoto = UtilImags.compressScale(bm);

                    //处理图片
                    saveBitmapFile(processPhoto,UtilImags.SHOWFILEURL(this)+"/"+ "stscname.jpg");

                    //上传压缩后的图片
                    staffFileupload(new File(UtilImags.SHOWFILEURL(this)+"/"+ "stscname.jpg"));
                }
                cursor.close();
            } catch (Exception e) {
                // Any exception in this branch (decoding, query, folder lookup or writing) ends in
                // the same toast, and no upload is made.
                Toast.makeText(UserinfoActivity.this, "相册失败", Toast.LENGTH_LONG).show();
            }
        }



    }
    /**
     * 保存图片到指定文件
     */
    public void saveBitmapFile(Bitmap mBitmap,String fileName) {
        // Writes the Bitmap as a JPEG at quality 100 and replaces any existing file. The gallery
        // path always passes stscname.jpg, so each pick overwrites the last one. IO errors are
        // only printed, so a caller cannot tell whether the write succeeded.
        File file = new File(fileName);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the image as a multipart form: a "file" part with the file's own name plus a "uid"
     * text field. When the call finishes it closes the loading dialog and, once the server returns
     * parsable JSON, reloads the profile.
     */
    public void staffFileupload(File file) { //file 这里是图片文件
        // Shown before the request is queued; each exit path of the callback below closes it.
        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(UserinfoActivity.this, "数据请求中...");
        Uid = PreferenceUtils.getInt("uid", 0);
        Map<String, String> params = new HashMap<>();
        params.put("uid", Uid + "");
        String url ="http://api.bookshop.example/index.php?s=/Appi/Index/editUser_img/";
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // With a null file only the uid field is sent.
        if (file != null) {
            //MediaType.parse() 里面是上传的文件类型。
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            String filename = file.getName();
            builder.addFormDataPart("file", filename, body);
        }

        //遍历map中所有参数到builder
        for (String key : params.keySet()) {
            // Copies every entry of the map into the form; today it holds only "uid".
            builder.addFormDataPart(key, params.get(key));
        }
        //创建RequestBody
        RequestBody body = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // newBuilder shares the base client's connection pool and dispatcher and changes only the
        // read timeout, here 5000 ms; connect and write timeouts keep OkHttp's defaults.
        OkHttpClient.Builder builders = client.newBuilder();
        builders.readTimeout(5000, TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = builders.build();
        // enqueue returns at once. OkHttp calls back on a background thread, which is why
        // onFailure routes its dialog and toast work through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //异常
                Log.i("lfq", "onFailure");
                runOnUiThread(() -> {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    Toast.makeText(UserinfoActivity.this, "请求错误", Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //成功
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                // A non-2xx status closes the dialog and does nothing else: no toast and no
                // reload.
                if (response.isSuccessful()) {
                    final String json = response.body().string();

                    try {
                        JSONObject jb = new JSONObject(json);
                        int code = jb.getInt("code");
                        String msg = jb.getString("msg");
                        // Both branches reload the profile, so the avatar row refreshes whatever
                        // code the server returns. The msg value is read but never shown to the
                        // user.
                        if (code == 1) {

                            intData();
                        } else {
                            intData();
                        }

                    } catch (JSONException e) {
                        // A body that is not JSON, or lacks code or msg, is only logged, and the
                        // profile is not reloaded.
                        e.printStackTrace();
                    }

                }
            }

        });
    }


    /**
     * Sex dialog with two radio buttons; the tag of the checked one is the value posted, so the
     * values sent are set in the layout.
     */
    private void sex_Data() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View View_inflate= View.inflate(UserinfoActivity.this,R.layout.userinfo_alter_dialog_setsex,null);
        final RadioButton sex_boy = (RadioButton) View_inflate.findViewById(R.id.sex_boy);
        final RadioButton sex_gril = (RadioButton) View_inflate.findViewById(R.id.sex_gril);
        final Button bc = (Button) View_inflate.findViewById(R.id.bc);
        final Button bp = (Button) View_inflate.findViewById(R.id.bp);
        builder.setTitle("修改性别").setView(View_inflate).create();
        //显示对话框
        final AlertDialog show = builder.show();
        //进行屏幕宽度的设置
        show.getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = show.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        params.width = width;
        show.getWindow().setAttributes(params);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });

        bp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If neither button is checked, Sex stays null and is posted as-is. The girl
                // button is read last, so its tag wins if both report checked.
                String Sex = null;
                if (sex_boy.isChecked()) {
                    Sex = sex_boy.getTag().toString();
                }
                if (sex_gril.isChecked()) {
                    Sex = sex_gril.getTag().toString();
                }

                List<OkHttpUtils.Param> list = new ArrayList<>();
                Uid = PreferenceUtils.getInt("uid", 0);
                list.add(new OkHttpUtils.Param("uid", Uid + ""));
                list.add(new OkHttpUtils.Param("sex", Sex));
                // Uses the same editUser endpoint as the nickname change. The result toast and the
                // profile reload come from Post_Data.
                Post_Data("http://api.bookshop.example/index.php?s=/Appi/Index/editUser/", list);
                show.dismiss();
            }
        });

    }

    /**
     * Binds a phone number and sets a new password in the same request, so the dialog has one
     * phone field and two password fields.
     */
    private void tel_Data() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View View_inflate= View.inflate(UserinfoActivity.this,R.layout.userinfo_alter_dialog_settel,null);
        final EditText ePass = (EditText) View_inflate.findViewById(R.id.ePass);
        final EditText ePass1 = (EditText) View_inflate.findViewById(R.id.ePass1);
        final EditText etel = (EditText) View_inflate.findViewById(R.id.etel);
        final Button bc = (Button) View_inflate.findViewById(R.id.bc);
        final Button bp = (Button) View_inflate.findViewById(R.id.bp);
        builder.setTitle("绑定手机号").setView(View_inflate).create();
        //显示对话框
        final AlertDialog show = builder.show();
        //进行屏幕宽度的设置
        show.getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = show.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        params.width = width;
        show.getWindow().setAttributes(params);
        bc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });

        bp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String Tel = etel.getText().toString();
                String Pass = ePass.getText().toString();
                String Pass1 = ePass1.getText().toString();
                // The checks run in order and the first failure shows its toast and leaves the
                // dialog open. For example, "abc" passes the empty check and fails the format
                // check, and a 5-character password such as "12345" fails the length check.
                if (Tel.equals("")) {
                    Toast.makeText(UserinfoActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                    etel.setFocusable(true);
                } else if (!regActivity.isPhoneNumber(Tel)) {
                    Toast.makeText(UserinfoActivity.this, "手机号不正确", Toast.LENGTH_LONG).show();
                    etel.setFocusable(true);
                } else if (Pass.isEmpty()) {
                    Toast.makeText(UserinfoActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else if (Pass.length() < 6) {
                    Toast.makeText(UserinfoActivity.this, "密码长度小于6位", Toast.LENGTH_LONG).show();
                } else if (!Pass.equals(Pass1)) {
                    Toast.makeText(UserinfoActivity.this, "二次密码输入不相同", Toast.LENGTH_LONG).show();
                } else {
                    List<OkHttpUtils.Param> list = new ArrayList<>();
                    Uid = PreferenceUtils.getInt("uid", 0);
                    list.add(new OkHttpUtils.Param("uid", Uid + ""));
                    list.add(new OkHttpUtils.Param("stel", Tel));
                    list.add(new OkHttpUtils.Param("password_new", Pass));
                    // The posted fields are "stel" for the number and "password_new" for the
                    // password, plus the uid.
                    Post_Data("https://api.bookshop.example/index.php?s=/Appi/Index/editTel/", list);
                    show.dismiss();
                }

            }
        });
    }

    /**
     * Password change dialog, opened only once a phone number is bound; it needs the old password
     * and the new one typed twice.
     */
    private void pass_Data() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View View_inflate= View.inflate(UserinfoActivity.this,R.layout.userinfo_alter_dialog_setpass,null);

        final EditText ePass = (EditText) View_inflate.findViewById(R.id.ePass);
        final EditText ePass1 = (EditText) View_inflate.findViewById(R.id.ePass1);
        final EditText Pass_old = (EditText) View_inflate.findViewById(R.id.ePass_old);
        final Button bc = (Button) View_inflate.findViewById(R.id.bc);
        final Button bp = (Button) View_inflate.findViewById(R.id.bp);
        builder.setTitle("修改密码").setView(View_inflate).create();
        //显示对话框
        final AlertDialog show = builder.show();
        //进行屏幕宽度的设置
        show.getWindow().setGravity( Gravity.BOTTOM);

        WindowManager.LayoutParams params = show.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        params.width=width;
        show.getWindow().setAttributes(params);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });

        bp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String Pass_old1 = Pass_old.getText().toString();
                String Pass = ePass.getText().toString();
                String Pass1 = ePass1.getText().toString();
                // Both the old and the new password must be non-empty. Only the new one must have
                // at least 6 characters and match its repeat; the old one is checked by the
                // server.
                if (Pass.isEmpty() || Pass_old1.isEmpty()) {
                    Toast.makeText(UserinfoActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else if (Pass.length() < 6) {
                    Toast.makeText(UserinfoActivity.this, "密码长度小于6位", Toast.LENGTH_LONG).show();
                } else if (!Pass.equals(Pass1)) {
                    Toast.makeText(UserinfoActivity.this, "二次密码输入不相同", Toast.LENGTH_LONG).show();
                } else {
                    List<OkHttpUtils.Param> list = new ArrayList<>();
                    Uid = PreferenceUtils.getInt("uid", 0);
                    list.add(new OkHttpUtils.Param("uid", Uid + ""));
                    list.add(new OkHttpUtils.Param("password_old", Pass_old1));
                    list.add(new OkHttpUtils.Param("password_new", Pass));
                    Post_Data("https://api.bookshop.example/index.php?s=/Appi/Index/editPassword/", list);
                    show.dismiss();
                }

            }
        });
    }

    /**
     * Loads the profile for the stored uid and, on code 1, refreshes every row, the preference
     * cache and the avatar. Post_Data and staffFileupload call this after a change.
     */
    private void intData() {
        List<OkHttpUtils.Param> list = new ArrayList<>();
        Uid = PreferenceUtils.getInt("uid", 0);
        list.add(new OkHttpUtils.Param("uid", Uid + ""));
        OkHttpUtils.post("http://api.bookshop.example/index.php?s=/Appi/Index/getUserinfo/", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // Content is shown before parsing, so the loading view clears even when the code
                // is not 1 or the JSON is malformed.
                loading_view.showContent();
                JSONObject jb = null;
                try {
                    jb = new JSONObject(json);
                    int code = jb.getInt("code");
                    String msg = jb.getString("msg");
                    if (code == 1) {
                        // uinfo is read as a string and parsed again, which works whether the
                        // server sends a nested object or a JSON-encoded string.
                        JSONObject uinfo = new JSONObject(jb.getString("uinfo"));
                        avatar = uinfo.getString("avatar");
                        // The avatar URL is URL-decoded before use; for example, a stored
                        // "%2Fimg%2Fa.jpg" becomes "/img/a.jpg".
                        avatar = URLDecoder.decode(avatar, "UTF-8");
                        jifen = uinfo.getInt("jifen");
                        s_username = uinfo.getString("user_nicename");
                        s_tel = uinfo.getString("user_tel");
                        // org.json's getString turns a JSON null into the text "null", which is
                        // why the code compares with that string here and for weixin below.
                        if (s_tel.equals("null")) {
                            u_tel.setText("未绑定");
                        } else {
                            u_tel.setText(s_tel);
                        }
                        Integer sex = uinfo.getInt("sex");
                        // A sex value of 2 shows 女; any other value, 0 included, shows 男.
                        if (sex == 2) {
                            u_sex.setText("女");
                        } else {
                            u_sex.setText("男");
                        }
                        s_weixin = uinfo.getString("weixin");
                        if (s_weixin.equals("null")) {
                            u_weixin.setText("未绑定");
                        } else {
                            u_weixin.setText("已绑定");
                        }
                        // These values are written to preferences so other screens can read the
                        // latest points, WeChat state, avatar and nickname without a request.
                        PreferenceUtils.setInt("jifen", jifen);
                        PreferenceUtils.setString("weixin", s_weixin);
                        PreferenceUtils.setString("avatar", avatar);
                        PreferenceUtils.setString("user_nicename", s_username);
                        u_username.setText(s_username);
                        // NO_CACHE skips Picasso's memory cache, so after an upload the avatar is
                        // loaded again and not served from memory. The image is cropped square
                        // before it is shown.
                        Picasso.with(getApplicationContext()).
                                load(avatar).
                                memoryPolicy(MemoryPolicy.NO_CACHE).
                                transform(new MyFragment.CropSquareTransformation()).
                                into(u_img);
                    }
                } catch (JSONException e) {
                    // Parse and decode errors are only logged; the rows keep whatever they showed
                    // before.
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request also clears the loading view, so the screen shows the unfilled
                // rows with an error toast.
                loading_view.showContent();
                Toast.makeText(UserinfoActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        }, list);
    }

    /**
     * Nickname dialog, prefilled with the last loaded nickname, which is null before the first
     * successful profile load.
     */
    private void username_Data() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View View_inflate= View.inflate(UserinfoActivity.this,R.layout.userinfo_alter_dialog_setusername,null);
        final EditText et = (EditText) View_inflate.findViewById(R.id.eUsername);
        et.setText(s_username);
        final Button bc = (Button) View_inflate.findViewById(R.id.bc);
        final Button bp = (Button) View_inflate.findViewById(R.id.bp);
        builder.setTitle("修改呢称").setView(View_inflate).create();
        //显示对话框
        final AlertDialog show = builder.show();
        //进行屏幕宽度的设置
        show.getWindow().setGravity( Gravity.BOTTOM);

        WindowManager.LayoutParams params = show.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        params.width=width;
        show.getWindow().setAttributes(params);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });

        bp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty string is rejected; whitespace-only nicknames are posted as typed.
                if (et.getText().toString().equals("")) {
                    Toast.makeText(UserinfoActivity.this, "呢称不能为空", Toast.LENGTH_LONG).show();
                } else {
                    List<OkHttpUtils.Param> list = new ArrayList<>();
                    Uid = PreferenceUtils.getInt("uid", 0);
                    list.add(new OkHttpUtils.Param("uid", Uid + ""));
                    list.add(new OkHttpUtils.Param("user_nicename", et.getText().toString()));
                    Post_Data("http://api.bookshop.example/index.php?s=/Appi/Index/editUser/", list);
                    show.dismiss();
                }
            }
        });
    }

    /**
     * Shared sender for the edit dialogs. It shows the server's msg in either case and reloads the
     * profile only on code 1; a failed request or an unparsable body gives the user no feedback.
     */
    private void Post_Data(String url, List<OkHttpUtils.Param> list) {
        OkHttpUtils.post(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject jb = null;
                try {
                    jb = new JSONObject(json);
                    int code = jb.getInt("code");
                    String msg = jb.getString("msg");
                    if (code == 1) {
                        Toast.makeText(UserinfoActivity.this, msg, Toast.LENGTH_LONG).show();
                        intData();
                    } else {
                        Toast.makeText(UserinfoActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, list);
    }

}
