/*
 * Lists PeriodicWork rows newest first, 15 per page, optionally filtered by a keyword matched
 * against timeHuman and tag. initData reads a page and its count on a worker thread and appends on
 * the UI thread, advancing pageIndex. resetList bumps generation; a load whose generation is stale
 * discards its rows in the callback and starts initData again, so the reload waits for the running
 * load. Search edits and pull-to-refresh reset and reload; load-more continues from pageIndex.
 */
package com.gardevik.glm.mobile.app_part.activity.log_activity;

import com.gardevik.glm.mobile.app_part.adapter.PeriodicWorkAdapter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.gardevik.glm.mobileattendance.R;
import com.gardevik.unifyface.mysql.sqlmodel.PeriodicWork;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import org.litepal.LitePal;

/**
 * 定时任务日志
 * */
public class PeriodicWorkActivity extends BaseActivity implements View.OnClickListener{

    // 标题
    private TextView titleView;
    private LinearLayout backButton;
    private EditText searchBox;
    private ImageView clearButton;
    private TextView countLabel;

    private XRefreshView refreshView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PeriodicWorkAdapter adapter;
    private XRefreshViewFooter footer;
    private List<PeriodicWork> items = new ArrayList<>();

    private final int pageSize = 15;
    private int pageIndex = 0;
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("PeriodicWorkActivity", "周期调用onCreate()");
        setContentView(R.layout.activity_periodic_work);

        // Runs before the adapter exists, so only fields reset; generation becomes 1.
        resetList();

        initView();
        updateClearButton();
        setupRecyclerView();
        setupSearch();
    }

    private void initView(){
        // 标题
        titleView = findViewById(R.id.titleText);
        titleView.setText("定时任务日志");

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        searchBox = findViewById(R.id.searchBox);
        clearButton = findViewById(R.id.clearButton);
        countLabel = findViewById(R.id.countLabel);
        refreshView = findViewById(R.id.xrefreshview);
        recyclerView = findViewById(R.id.recyclerView);

    }

    /**
     * Set by initData and cleared only in the load's UI callback; resetList leaves it set, so
     * initData calls during a load return and the stale callback starts the reload instead.
     */
    boolean loading = false;
    /**
     * Bumped by resetList so a load started before the reset drops its rows and reloads.
     */
    int generation = 0;
    /**
     * Replaced by the worker thread with each query's result and read by that load's UI callback.
     */
    List<PeriodicWork> pageResults = new ArrayList<>();
    /**
     * Read by the worker thread when the query runs, not captured when initData is called.
     */
    String keyword = "";
    private synchronized void initData(){
        try {
            if (loading) {
                return;
            }
            loading = true;
            // Only the generation is captured; pageIndex and keyword are read by the worker when
            // it queries.
            final int startGeneration = generation;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    pageResults.clear();
                    // A non-empty keyword becomes "%keyword%" and may match anywhere in timeHuman
                    // or tag.
                    if (!TextUtils.isEmpty(keyword)) {
                        pageResults = LitePal
                                .order("id desc")
                                .where("timeHuman like ? or tag like ?", "%" + keyword + "%", "%" + keyword + "%")
                                .limit(pageSize)
                                .offset(pageIndex * pageSize)
                                .find(PeriodicWork.class);
                        // The count uses the same filter, so the label reflects matching rows
                        // only.
                        totalCount = LitePal.where("timeHuman like ? or tag like ?", "%" + keyword + "%", "%" + keyword + "%")
                                .count(PeriodicWork.class);
                    } else {
                        pageResults = LitePal
                                .order("id desc")
                                .limit(pageSize)
                                .offset(pageIndex * pageSize)
                                .find(PeriodicWork.class);
                        totalCount = LitePal.count(PeriodicWork.class);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: typing during a load bumps generation from 1 to 2 and the
                            // typing handler's initData returns since loading is true; this
                            // callback sees 1 != 2, drops its rows, clears loading and reloads
                            // page 0 with the current keyword.
                            if (startGeneration != generation) {
                                loading = false;
                                initData();
                                return;
                            }
                            updateCountLabel();
                            items.addAll(pageResults);
                            adapter.setData(items);
                            // Advanced only after the page is shown, so load-more asks for the
                            // next offset.
                            pageIndex++;
                            refreshView.stopRefresh();
                            refreshView.stopLoadMore();

                            // 结束
                            loading = false;
                        }
                    });
                }
            }).start();
        }
        catch (Exception e){

        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.back_button){
            finish();
        }
    }
    /**
     * Clears the list and restarts paging; a load in flight notices the bumped generation in its
     * callback.
     */
    private void resetList(){
        generation++;
        pageIndex = 0;
        items.clear();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateClearButton(){
        if(TextUtils.isEmpty(keyword)){
            clearButton.setVisibility(View.GONE);
        }
        else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView(){
        recyclerView.setHasFixedSize(true);
        adapter = new PeriodicWorkAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);

        // 最底部
        footer = new XRefreshViewFooter(this);
        adapter.setCustomLoadMoreView(footer);

        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);
        refreshView.setOnRecyclerViewScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // Reset then reload; if a load is running, initData returns and the stale callback
                // reloads.
                resetList();
                initData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                initData();
            }
        });


        initData();

    }

    private void setupSearch(){
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit, including the clear button's empty text, triggers a reset and reload.
                keyword = editable.toString();
                updateClearButton();
                resetList();
                initData();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text fires afterTextChanged, which clears the filter and reloads.
                searchBox.setText("");
            }
        });
    }

    private void updateCountLabel(){
        // totalCount holds the value stored by the most recent finished query.
        countLabel.setText("数量(" + totalCount + ")");
    }
}
