/*
 * Shows stored DoubleRecordCheck upload records from the LitePal database as a searchable, paged
 * list with the newest id first; the searched columns include both GPS and BLE fields. initData
 * runs one 15-row page query on a worker thread. The worker writes the page and total straight
 * into pageRecords and totalCount, and the UI thread then appends the page to records.
 * Pull-to-refresh and each search edit call resetList and then initData, and load-more calls
 * initData alone. resetList leaves loading untouched, so a query caught by a reset starts a fresh
 * one when it returns.
 */
package com.gardevik.glm.mobile.app_part.activity.log_activity;

import com.gardevik.glm.mobile.app_part.adapter.UploadDoubleStateAdapter;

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
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecordCheck;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import logging.Logger;

public class UploadDoubleStateActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backButton;
    private TextView titleText,countText;
    private ImageView clearButton;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private UploadDoubleStateAdapter adapter;
    private XRefreshView refreshView;
    private XRefreshViewFooter footerView;
    private LinearLayoutManager layoutManager;

    /**
     * Rows of every page loaded since the last reset, in id-descending order; the adapter receives
     * this list after each page.
     */
    private List<DoubleRecordCheck> records = new ArrayList<>();

    private final int pageSize = 15;
    /**
     * Count of pages already appended; the next query skips pageIndex * 15 rows, so after three
     * pages the offset is 45.
     */
    private int pageIndex = 0;

    /**
     * Total rows matching the current filter, written by the worker thread and shown by
     * updateCountText.
     */
    private int totalCount = 0;

    /**
     * Empty means no filter; replaced on every edit of the search box.
     */
    String keyword = "";
    /**
     * Set before a query starts and cleared only on the UI thread when that query returns, so at
     * most one query runs at a time.
     */
    boolean loading = false;
    /**
     * Advanced by resetList, so a page fetched for an earlier filter or list state is discarded.
     */
    private int loadGeneration = 0;
    /**
     * Holds the page most recently fetched; each query replaces it with the list LitePal returns.
     */
    List<DoubleRecordCheck> pageRecords = new ArrayList<>();

    /**
     * Starts fetching the next page unless a query is in flight. The catch covers only the thread
     * start on the calling thread, not the queries inside the new thread.
     */
    private synchronized void initData() {
        try {
            if (loading) return;
            loading = true;
            // Snapshot compared on the UI thread to detect a resetList that happened during the
            // query.
            final int generation = loadGeneration;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Empties the previous page's list; records already holds those rows through
                    // addAll, so the list on screen keeps them.
                    pageRecords.clear();
                    if (!TextUtils.isEmpty(keyword)) {
                        // The one %keyword% pattern fills all eleven placeholders, so a row
                        // matches if any listed column contains the text; % or _ in the keyword
                        // act as LIKE wildcards.
                        pageRecords = LitePal.order("id desc")
                                .where("longitude like ? or latitude like ? or errorInfoGPS like ? or errorInfoBLE like ? or sn like ? or power like ? " +
                                                "or photoUrl like ? or distance like ? or timeHuman like ? or uploadState like ? or mobilePower like ?"
                                        , "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                                        "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"
                                        , "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%")
                                .limit(pageSize).offset(pageIndex * pageSize).find(DoubleRecordCheck.class);
                        // Same filter without limit or offset, giving the total number of matches
                        // rather than the page size.
                        totalCount = LitePal.where("longitude like ? or latitude like ? or errorInfoGPS like ? or errorInfoBLE like ? or sn like ? or power like ? " +
                                        "or photoUrl like ? or distance like ? or timeHuman like ? or uploadState like ? or mobilePower like ?"
                                , "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                                "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"
                                , "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%")
                                .count(DoubleRecordCheck.class);
                    } else {
                        // No keyword: the next page of the whole table and its full row count.
                        pageRecords = LitePal.order("id desc").limit(pageSize).offset(pageIndex * pageSize).find(DoubleRecordCheck.class);
                        totalCount = LitePal.count(DoubleRecordCheck.class);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != loadGeneration) {
                                // The list was reset during this load; fetch again for the current state.
                                loading = false;
                                // loading was cleared on the previous line so the guard in
                                // initData lets this call through. The new query reads the current
                                // keyword and pageIndex, which is 0 after the reset. If several
                                // resets happen during one query, only this single restart runs,
                                // using the latest state.
                                initData();
                                return;
                            }
                            // Shows the totalCount that the worker set for this same query.
                            updateCountText();
                            // A query that finds no rows appends nothing, yet pageIndex still
                            // advances below.
                            records.addAll(pageRecords);
                            adapter.setData(records);
                            // Advanced only for a page actually shown, so a discarded page never
                            // moves the offset.
                            pageIndex++;
                            // Both indicators are stopped because initData serves both refresh and
                            // load-more.
                            refreshView.stopRefresh();
                            refreshView.stopLoadMore();
                            loading = false;
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
        }
    }

    //初始化
    private void initView() {
        titleText = findViewById(R.id.titleText);
        titleText.setText("合并上传日志");
        backButton = findViewById(R.id.leftLayout);
        backButton.setOnClickListener(this);

        searchInput = findViewById(R.id.searchInput);
        clearButton = findViewById(R.id.clearSearch);
        countText = findViewById(R.id.countText);
        refreshView = findViewById(R.id.xRefresh);
        recyclerView = findViewById(R.id.recyclerView);
    }
    //重置List
    private void resetList(){
        loadGeneration++;
        pageIndex = 0;
        records.clear();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    private void updateClearButton(){
        if(TextUtils.isEmpty(keyword)){
            clearButton.setVisibility(View.GONE);
        }else{
            clearButton.setVisibility(View.VISIBLE);
        }
    }
    //List逻辑
    private void setupList(){
        recyclerView.setHasFixedSize(true);
        adapter = new UploadDoubleStateAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        footerView = new XRefreshViewFooter(this);
        adapter.setCustomLoadMoreView(footerView);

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

            // pull to refresh: start again from the first page
            @Override
            public void onRefresh(boolean isPullDown) {

                // Reset first so the query starts at offset 0 under the new generation.
                resetList();
                initData();
            }

            // load the next page
            @Override
            public void onLoadMore(boolean isSilence) {
                // Ignored while a query is in flight, through the loading check in initData.
                initData();
            }
        });
        initData();
    }
    //搜索逻辑
    private void setupSearch(){
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, including the clear button's setText, so each change
                // restarts the list from page 0 with the new keyword.
                String inputContent = s.toString();
                keyword = inputContent;
                updateClearButton();
                resetList();
                initData();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resulting empty keyword hides this button and reloads the unfiltered list
                // through afterTextChanged.
                searchInput.setText("");
            }
        });
    }
    private void updateCountText(){
        countText.setText("数量(" + totalCount + ")");
    }

    @Override
    public void onClick(View v) {
        // Only the back layout uses this listener; it closes the screen.
        switch (v.getId()) {
            case R.id.leftLayout: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.write("UploadDoubleStateActivity","周期调用onCreate()");
        setContentView(R.layout.my_upload_state_activity2);
        // The adapter is still null here, so this only advances loadGeneration and empties records
        // before setupList loads the first page.
        resetList();
        initView();
        updateClearButton();
        setupList();
        setupSearch();

    }

}
