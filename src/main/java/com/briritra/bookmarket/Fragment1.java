/*
 * Shows the books saved in the local BookRepository collection in a grid. A tap on a book opens
 * the reader, and a long press asks before deleting the book. On the first launch only (preference
 * HomeList is 0), T_data fetches five recommended books for the stored gender and saves each one
 * into the collection. onResume reloads the collection and reverses its order for display. When a
 * uid is stored and the collection is not empty, onResume also uploads the collection and the
 * reading records through sJsave_data. The views and adapter are looked up in onActivityCreated,
 * which runs before onResume, and onResume depends on them.
 */
package com.briritra.bookmarket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.ClassUtils.ClassActivity;
import com.briritra.bookmarket.ListshowUtils.CollAdapter;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.LoginUtils.TaskActivity;
import com.briritra.bookmarket.RankingUtils.Item;
import com.briritra.bookmarket.RankingUtils.boyGridAdapter;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment1 extends Fragment {
    private GridView mlistView, boylist1, boylist3;

    private List<Item> list1 = new ArrayList<Item>();
    private boyGridAdapter adapter1, adapter3;
    CollAdapter adapter;
    private List<CollBookBean> list;
    private List<BookRecordBean> listr;
    private LoadingView loading_view;
    private LinearLayout class_add, no_show;
    /**
     * User id, refreshed from preferences in each onResume. The task button and the upload treat
     * any value above 0 as logged in, and 0 as logged out.
     */
    private int Uid;
    private ImageView task;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mlistView = (GridView) getActivity().findViewById(R.id.list1);
        task = (ImageView) getActivity().findViewById(R.id.task);
        //任务中心
        task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uid holds whatever the last onResume read, so a login finished in another
                // activity counts once this fragment resumes.
                if (Uid > 0) {
                    Intent intent = new Intent(getActivity(), TaskActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        mlistView.setFocusable(false);
        class_add = (LinearLayout) getActivity().findViewById(R.id.class_add);
        no_show = (LinearLayout) getActivity().findViewById(R.id.no_show);
        boylist1 = (GridView) getActivity().findViewById(R.id.boylist1);

        boylist1.setFocusable(false);
        boylist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.title);
                // The book id comes from the tag on the row's title view, not from the adapter
                // item, so the cast expects that tag to be a String.
                String _id = (String) tv.getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", _id);
                startActivity(intent);
            }
        });
        loading_view = (LoadingView) getActivity().findViewById(R.id.loading_view);
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only switches the indicator back to loading; it does not repeat any
                // request.
                loading_view.showLoading();
            }
        });
        // This first fill is not reversed, but onResume runs right after and reloads the list in
        // reversed order.
        list = BookRepository.getInstance().getCollBooks();
        if (list.size() == 0) {
            no_show.setVisibility(View.VISIBLE);
        } else {
            no_show.setVisibility(View.GONE);
        }
        adapter = new CollAdapter(getActivity(), list);
        mlistView.setAdapter(adapter);
        class_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClassActivity.class);
                startActivity(intent);
            }
        });
        no_show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClassActivity.class);
                startActivity(intent);
            }
        });
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, which holds the same list that was last
                // passed to setList.
                CollBookBean item = (CollBookBean) (parent.getAdapter().getItem(position));
                ReadActivity.startActivity(getActivity(), item, true);
            }
        });
        mlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final CollBookBean item = (CollBookBean) (parent.getAdapter().getItem(position));
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确定将本书从收藏夹删除吗？")
                        .setPositiveButton("删除", (dialogInterface, i) -> {
                            // After the delete, the list is reloaded and reversed so it keeps the
                            // same order that onResume shows.
                            BookRepository.getInstance().deleteCollBook(item);
                            list = BookRepository.getInstance().getCollBooks();
                            Collections.reverse(list);//倒序排列
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        })
                        .setNegativeButton("取消", (dialogInterface, i) -> {
                        })
                        .create()
                        .show();
                return true;
            }
        });
        String sex = PreferenceUtils.getString("sex", "");
        // One-time flag for seeding the collection. With 0, the recommended list is requested at
        // start 0 with limit 5, and the flag is set to 1 straight away, before the response
        // arrives. A request that fails is therefore not tried again on later launches.
        int HomeList = PreferenceUtils.getInt("HomeList", 0);
        if (HomeList == 0) {
            T_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklisttj_n/gender/" + sex + "/t_status/1/limit/5/start/0");
            PreferenceUtils.setInt("HomeList", 1);
        }
        // Content is shown at once; T_data's callback does not wait for this.
        loading_view.showContent();
    }

    /**
     * 获取推荐书籍并加入收藏
     *
     * @param url
     */
    private void T_data(String url) {
        // Each book in "books" becomes a CollBookBean and is saved through the repository. The
        // list is then reloaded, reversed and handed to the adapter, and the empty view follows
        // the new size. A missing field throws JSONException, which stops the loop; books saved
        // before that point stay in the collection.
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loading_view.showContent();
                //把里面的数据写入到数据表
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Nothing is saved or redrawn when "ok" is false.
                    if (jsonObject.getBoolean("ok")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("books");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = (JSONObject) jsonArray.get(i);
                            CollBookBean collBook = new CollBookBean(
                                    data.getString("_id"), data.getString("title"), data.getString("author"),
                                    data.getString("shortIntro"), URLDecoder.decode(data.getString("cover"), "UTF-8"),
                                    true, 0, 0.0, "", "", 0,
                                    "", true, false);
                            BookRepository.getInstance().saveCollBook(collBook);
                        }
                        list = BookRepository.getInstance().getCollBooks();
                        Collections.reverse(list);//倒序排列
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            no_show.setVisibility(View.VISIBLE);
                        } else {
                            no_show.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_fragment1, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        list = BookRepository.getInstance().getCollBooks();
        Uid = PreferenceUtils.getInt("uid", 0);
        // The empty view is decided from the repository contents before the list is reversed.
        // Reversing does not change the size, so the result is the same either way.
        if (list.size() == 0) {
            no_show.setVisibility(View.VISIBLE);
        } else {
            if (Uid > 0) {
                int uptime = PreferenceUtils.getInt("uptime", 0);
                // The upload happens on every resume with a logged-in user and a non-empty
                // collection. uptime is passed through from preferences unchanged.
                sJsave_data(list, uptime);
            }
            no_show.setVisibility(View.GONE);
        }
        // The reverse is done in place on the list returned by the repository, after sJsave_data
        // has already serialized it in its original order.
        Collections.reverse(list);//倒序排列
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 保存到云服务器
     */
    private void sJsave_data(List<CollBookBean> bookList, int uptime) {
        //清空List中的章节数据
        for (int i = 0; i < bookList.size(); i++) {
            // The chapter lists are emptied on the same bean objects the adapter displays, so the
            // uploaded JSON does not carry chapter data. Beans whose list is already empty are
            // left alone.
            if (bookList.get(i).getBookChapterList().size() > 0) {
                bookList.get(i).setBookChapters(new ArrayList<>());
            }
        }
        // The reading records are read fresh from the repository on each upload and kept in listr.
        listr = BookRepository.getInstance().getBookRecords();
        Gson gson = new Gson();
        String gsonbook = gson.toJson(bookList);
        String gsonhis = gson.toJson(listr);
        List<OkHttpUtils.Param> params = new ArrayList<>();
        // Every parameter is sent as a string, including uid and uptime.
        params.add(new OkHttpUtils.Param("uid", "" + Uid));
        params.add(new OkHttpUtils.Param("content", gsonbook));
        params.add(new OkHttpUtils.Param("history", gsonhis));
        params.add(new OkHttpUtils.Param("uptime", "" + uptime));
        // A form POST whose response is only logged. A failure is logged too, with nothing
        // retried.
        OkHttpUtils.post("http://api.bookstore.example/index.php?s=/Appi/Index/updata_sj/", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.e("上传数据:", response);
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("上传数据:", "失败");
            }
        }, params);
    }
}
