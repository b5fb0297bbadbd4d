/*
 * Shows stored BeatHeart rows newest first in a RecyclerView, 30 rows per page, with
 * pull-to-refresh and automatic load-more through XRefreshView. onCreate clears the paging state,
 * binds the views, then setupRecyclerView wires the adapter and listeners and starts the first
 * load. initData reads one page and the total row count on a worker thread, then appends the page
 * on the UI thread and advances pageIndex. The loading and refreshPending flags handle a refresh
 * that arrives while a page is still being read.
 */
package com.gardevik.glm.mobile.app_part.activity.log_activity;

import com.gardevik.glm.mobile.app_part.adapter.BeatHeartAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.gardevik.glm.mobileattendance.R;
import com.gardevik.unifyface.mysql.sqlmodel.BeatHeart;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import org.litepal.LitePal;

/**
 * 心跳日志
 * */
public class BeatHeartActivity extends BaseActivity implements View.OnClickListener {
    // 标题
    private TextView titleView;
    private LinearLayout backButton;
    private TextView countLabel;

    private XRefreshView refreshView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BeatHeartAdapter adapter;
    private XRefreshViewFooter footer;
    /**
     * Rows of every page loaded since the last reset, in display order; the adapter is handed this
     * same list after each page.
     */
    private List<BeatHeart> items = new ArrayList<>();

    /**
     * The query offset is pageIndex * pageSize, so pageIndex 2 reads rows 60 to 89 of the
     * id-descending order.
     */
    private final int pageSize = 30;
    private int pageIndex = 0;
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("BeatHeartActivity", "周期调用onCreate()");
        setContentView(R.layout.activity_beat_heart);

        // Runs before setupRecyclerView, so the adapter is still null here and only the fields are
        // reset.
        resetPaging();

        initView();
        setupRecyclerView();
    }

    private void initView(){
        // 标题
        titleView = findViewById(R.id.titleText);
        titleView.setText("心跳日志");

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        countLabel = findViewById(R.id.countLabel);

        refreshView = findViewById(R.id.xrefreshview);
        recyclerView = findViewById(R.id.recyclerView);
    }


    /**
     * True from the start of initData until its UI-thread callback finishes; while true, further
     * initData calls return at once.
     */
    boolean loading = false;
    /**
     * Set when a refresh arrives while a load is in flight; the in-flight page is then dropped and
     * loading restarts at page 0.
     */
    boolean refreshPending = false;
    /**
     * Written by the worker thread and read by the UI callback of the same load.
     */
    List<BeatHeart> pageResults = new ArrayList<>();
    private synchronized void initData(){
        // A load-more that arrives during a load is dropped, not queued; only onRefresh records
        // its request, through refreshPending.
        if(loading){
            return;
        }
        loading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                pageResults.clear();
                pageResults = LitePal
                        .order("id desc")
                        .limit(pageSize)
                        .offset(pageIndex * pageSize)
                        .find(BeatHeart.class);

                // Counts the whole table, independent of the page, for the label.
                totalCount = LitePal.count(BeatHeart.class);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh came while this page was being read, so the page belongs to
                        // the old paging: it is discarded, both flags are cleared, paging resets
                        // to page 0 and loading starts again.
                        if(refreshPending){
                            refreshPending = false;
                            loading = false;
                            resetPaging();
                            initData();
                            return;
                        }
                        updateCountLabel();
                        items.addAll(pageResults);
                        adapter.setData(items);
                        // pageIndex advances only after a page is appended, so the next load-more
                        // reads the following offset.
                        pageIndex ++;
                        // Both indicators are stopped because this one callback ends refreshes and
                        // load-mores alike.
                        refreshView.stopRefresh();
                        refreshView.stopLoadMore();

                        updateCountLabel();

                        // 结束
                        loading = false;
                    }
                });
            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.back_button){
            finish();
        }
    }

    /**
     * Returns the list to page 0 and clears the shown rows; it does not touch loading, so callers
     * must handle an in-flight load themselves.
     */
    private void resetPaging(){
        pageIndex = 0;
        items.clear();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRecyclerView(){
        recyclerView.setHasFixedSize(true);
        adapter = new BeatHeartAdapter(this);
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
                // With a load in flight, resetting now would let that page be appended to the
                // cleared list, so the reset is deferred to the load's callback.
                if(loading){
                    refreshPending = true;
                    return;
                }
                resetPaging();
                initData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                initData();
            }
        });


        // Loads page 0 once the adapter and listeners are in place.
        initData();

    }

    private void updateCountLabel(){
        countLabel.setText("心跳数量(" + totalCount + ")");
    }
}
