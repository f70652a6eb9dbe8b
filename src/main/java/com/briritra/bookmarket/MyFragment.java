/*
 * The "My" tab fragment: onCreateView binds the avatar, the nickname and six rows, and every row
 * tap goes to onClick, which opens the matching activity or logs out. The shown user comes from
 * PreferenceUtils and is reloaded by showUser on each resume and each time the fragment is shown
 * again, so values saved elsewhere appear without recreating the view. The avatar is loaded with
 * Picasso and center-cropped to a square by CropSquareTransformation.
 */
package com.briritra.bookmarket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritra.bookmarket.LoginUtils.MyjifenActivity;
import com.briritra.bookmarket.LoginUtils.TaskActivity;
import com.briritra.bookmarket.LoginUtils.UserinfoActivity;
import com.briritra.bookmarket.PayUtils.PayActivity;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * “我的”：显示登录时保存的头像和昵称，进入个人资料、我的积分、任务中心、充值、阅读历史，退出登录。
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    private ImageView my_avatar;
    private TextView my_nickname;

    /**
     * No arguments are stored; the factory only creates the instance.
     */
    public static MyFragment newInstance() {
        MyFragment fragment = new MyFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        my_avatar = (ImageView) view.findViewById(R.id.my_avatar);
        my_nickname = (TextView) view.findViewById(R.id.my_nickname);
        view.findViewById(R.id.my_userinfo).setOnClickListener(this);
        view.findViewById(R.id.my_jifen).setOnClickListener(this);
        view.findViewById(R.id.my_task).setOnClickListener(this);
        view.findViewById(R.id.my_pay).setOnClickListener(this);
        view.findViewById(R.id.my_history).setOnClickListener(this);
        view.findViewById(R.id.my_logout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so changes saved while another activity was on top show up on
        // return.
        showUser();
    }

    /**
     * MainActivity 切换 tab 时只 hide/show，重新显示时刷新用户信息
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        // Missing keys give empty text, and with an empty avatar no load is started, so the image
        // view keeps whatever it showed before.
        my_nickname.setText(PreferenceUtils.getString("user_nicename", ""));
        String avatar = Uri.decode(PreferenceUtils.getString("avatar", ""));
        if (!TextUtils.isEmpty(avatar)) {
            // NO_CACHE skips Picasso's memory cache, so a changed avatar at the same address is
            // fetched again rather than served from memory.
            Picasso.with(getActivity()).load(avatar).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(new CropSquareTransformation()).into(my_avatar);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_userinfo:
                startActivity(new Intent(getActivity(), UserinfoActivity.class));
                break;
            case R.id.my_jifen:
                startActivity(new Intent(getActivity(), MyjifenActivity.class));
                break;
            case R.id.my_task:
                startActivity(new Intent(getActivity(), TaskActivity.class));
                break;
            case R.id.my_pay:
                startActivity(new Intent(getActivity(), PayActivity.class));
                break;
            case R.id.my_history:
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;
            case R.id.my_logout:
                //退出登录
                PreferenceUtils.setInt("uid", 0);
                MainActivity.instance.login_out();
                break;
        }
    }

    /**
     * Picasso transformation that crops the largest centered square; for a 300x200 bitmap, size is
     * 200, x is 50 and y is 0.
     */
    public static class CropSquareTransformation implements Transformation {

        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source itself for a full-size crop, so the source is
            // recycled only when a new bitmap was made, as Picasso expects from a transformation
            // that replaces its input.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        public String key() {
            // Picasso puts this key into the cache key for transformed images, so it must differ
            // from the keys of other transformations.
            return "square()";
        }
    }
}
