package com.briritra.bookmarket.ChapterUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritra.bookmarket.R;
import com.squareup.picasso.Picasso;

/**
 * All reviews of one book: a header from the extras (_id, total, title, imgurl, author) over
 * Fragment_Allbbs, which pages the own server's reviews and the public API's by-book reviews.
 */
public class BbsAllActivity extends AppCompatActivity {
    private ImageView c_return, cover;
    private TextView title, author, total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbsall);
        Intent intent = getIntent();
        String _id = intent.getStringExtra("_id");
        c_return = (ImageView) findViewById(R.id.creturn);
        c_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cover = (ImageView) findViewById(R.id.cover);
        title = (TextView) findViewById(R.id.title);
        author = (TextView) findViewById(R.id.author);
        total = (TextView) findViewById(R.id.total);
        title.setText(intent.getStringExtra("title"));
        author.setText(intent.getStringExtra("author"));
        total.setText("全部书评" + intent.getStringExtra("total") + "条");
        Picasso.with(this).load(intent.getStringExtra("imgurl")).into(cover);
        if (savedInstanceState == null) {
            // Fragment_Allbbs appends "&limit=..&start=.." to this URL, and puts the id and the
            // order into the own server's bbs_show path.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, Fragment_Allbbs.newInstance(
                            "http://api.zhuishushenqi.com/post/review/by-book?book=" + _id + "&sort=updated",
                            _id, "updated"))
                    .commit();
        }
    }
}
