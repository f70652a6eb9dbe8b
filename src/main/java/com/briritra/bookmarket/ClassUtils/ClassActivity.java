/*
 * Loads the category statistics once in onCreate and fills two grids from them, one for the "male"
 * array and one for the "female" array, with the loading view shown until a response arrives.
 * catAdapter turns each array into HashMaps and writes the group name into every map, so a single
 * click listener serves both grids and can pass both the category and its group on to
 * listshowActivity.
 */
package com.briritra.bookmarket.ClassUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.briritra.bookmarket.ListshowUtils.listshowActivity;
import com.briritra.bookmarket.LoadingView;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categories of the book API, in a male and a female grid. A tap opens listshowActivity with the
 * category as "name" and its group ("male" or "female") as "class_itme".
 */
public class ClassActivity extends AppCompatActivity {
    private ImageView c_return;
    private GridView malelist, femalelist;
    private LoadingView loading_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);
        c_return = (ImageView) findViewById(R.id.creturn);
        c_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        // The loading view stays up until onSuccess switches to content.
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading_view.showLoading();
            }
        });
        malelist = (GridView) findViewById(R.id.malelist);
        femalelist = (GridView) findViewById(R.id.femalelist);
        // Shared by both grids: the tapped cell's map supplies the category and the group it was
        // built for.
        AdapterView.OnItemClickListener open = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SimpleAdapter returns the map a cell was built from, so this cast holds for maps
                // made by catAdapter.
                Map<String, String> cat = (Map<String, String>) parent.getItemAtPosition(position);
                Intent intent = new Intent(ClassActivity.this, listshowActivity.class);
                intent.putExtra("name", cat.get("name"));
                intent.putExtra("class_itme", cat.get("class_itme"));
                startActivity(intent);
            }
        };
        malelist.setOnItemClickListener(open);
        femalelist.setOnItemClickListener(open);
        OkHttpUtils.get("http://api.zhuishushenqi.com/cats/lv2/statistics", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Content is shown before parsing, so a parse error leaves the grids empty with
                // the error only in the log.
                loading_view.showContent();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both arrays are read only when ok is true; a missing "male" key throws
                    // before either grid gets an adapter, while a missing "female" key leaves only
                    // the male grid filled.
                    if (jsonObject.getBoolean("ok")) {
                        malelist.setAdapter(catAdapter(jsonObject.getJSONArray("male"), "male"));
                        femalelist.setAdapter(catAdapter(jsonObject.getJSONArray("female"), "female"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * One cell per category: its name and its number of books.
     */
    private SimpleAdapter catAdapter(JSONArray cats, String class_itme) throws JSONException {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject cat = cats.getJSONObject(i);
            Map<String, String> map = new HashMap<>();
            map.put("name", cat.getString("name"));
            // For example, a bookCount of 1532 shows as "1532本"; a missing or non-integer count
            // throws JSONException, and that grid gets no adapter.
            map.put("bookCount", cat.getInt("bookCount") + "本");
            map.put("class_itme", class_itme);
            list.add(map);
        }
        // name and bookCount bind to R.id.title and R.id.bookCount by their order in the two
        // arrays; class_itme stays in the map only for the click listener.
        return new SimpleAdapter(this, list, R.layout.class_item,
                new String[]{"name", "bookCount"}, new int[]{R.id.title, R.id.bookCount});
    }
}
