package com.briritra.bookmarket.ChapterUtils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.briritra.bookmarket.R;

/**
 * The review forum (书评区): the newest reviews of all books, from the own server and from the
 * public API's review list, through Fragment_Allbbs. A review opens BbsshowActivity.
 */
public class BbsActivity extends AppCompatActivity {
    private ImageView c_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs);
        c_return = (ImageView) findViewById(R.id.creturn);
        c_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            // No book is given, so the id is "all": every book's reviews, newest first.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, Fragment_Allbbs.newInstance(
                            "http://api.zhuishushenqi.com/post/review?duration=all&sort=updated&type=all",
                            "all", "updated"))
                    .commit();
        }
    }
}
