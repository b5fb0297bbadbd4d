/*
 * Shows stored GPSRecordCheck upload records from the LitePal database as a searchable, paged list
 * with the newest id first. initData fetches one 15-row page on a worker thread, matching the
 * search keyword against seven columns when the keyword is non-empty. The worker writes
 * pageRecords and totalCount, and the UI thread appends the page to records and advances
 * pageIndex. Pull-to-refresh and each search edit call resetList and then initData, and load-more
 * calls initData alone. loading keeps one query at a time, and a query that returns after a reset
 * runs again for the current state.
 */
package com.gardevik.glm.mobile.app_part.activity.log_activity;

import com.gardevik.glm.mobile.app_part.adapter.UploadGPSStateAdapter;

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
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecordCheck;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import logging.Logger;

public class UploadGPSStateActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backButton;
    private TextView titleText,countText;
    private ImageView clearButton;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private UploadGPSStateAdapter adapter;
    private XRefreshView refreshView;
    private XRefreshViewFooter footerView;
    private LinearLayoutManager layoutManager;

    /**
     * Rows of all pages loaded since the last reset, in id-descending order; passed to the adapter
     * after each page.
     */
    private List<GPSRecordCheck> records = new ArrayList<>();

    private final int pageSize = 15;
    /**
     * Pages already appended; the next query skips pageIndex * 15 rows, so after one page the
     * offset is 15.
     */
    private int pageIndex = 0;

    /**
     * Matching rows in the whole table for the current filter, set on the worker thread.
     */
    private int totalCount = 0;

    /**
     * Empty means no filter; replaced on every edit of the search box.
     */
    String keyword = "";
    /**
     * Set when a query starts and cleared on the UI thread when it returns; resetList does not
     * clear it.
     */
    boolean loading = false;
    /**
     * Bumped by resetList. A query started under an older value is discarded and run again.
     */
    int generation = 0;
    /**
     * Most recently fetched page; each query replaces it with the list LitePal returns.
     */
    List<GPSRecordCheck> pageRecords = new ArrayList<>();

    /**
     * Starts the next page query unless one is running. The catch covers only the thread start on
     * the calling thread, not the queries inside the new thread.
     */
    private synchronized void initData() {
        try {
            if (loading) return;
            loading = true;
            final int requestGeneration = generation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Empties the previous page's list; its rows are already in records through
                    // addAll.
                    pageRecords.clear();
                    if (!TextUtils.isEmpty(keyword)) {
                        // The one %keyword% pattern fills all seven placeholders, so a row matches
                        // if any listed column contains the text; % and _ in the keyword are LIKE
                        // wildcards.
                        pageRecords = LitePal.order("id desc")
                                .where("longitude like ? or latitude like ? or photoUrl like ? " +
                                                "or errorInfo like ? or timeHuman like ? or uploadState like ? or mobilePower like ?",
                                        "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                                         "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                                        "%" + keyword + "%")
                                .limit(pageSize).offset(pageIndex * pageSize).find(GPSRecordCheck.class);
                        // Same filter with no limit or offset, so it counts every match rather
                        // than this page.
                        totalCount = LitePal.where("longitude like ? or latitude like ? or photoUrl like ? " +
                                "or errorInfo like ? or timeHuman like ? or uploadState like ? or mobilePower like ?", "%" + keyword + "%",
                                "%" + keyword + "%", "%" + keyword + "%",
                                "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%")
                                .count(GPSRecordCheck.class);
                    } else {
                        // No keyword: the next page of the whole table and its full row count.
                        pageRecords = LitePal.order("id desc").limit(pageSize).offset(pageIndex * pageSize).find(GPSRecordCheck.class);
                        totalCount = LitePal.count(GPSRecordCheck.class);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reset happened during this query: the page is discarded, and the
                            // flag is cleared so the guard lets the new initData call query with
                            // the current keyword and pageIndex. For example, pulling to refresh
                            // while page 3 loads bumps generation, and the returning page 3
                            // triggers a fresh page 0 query.
                            if (requestGeneration != generation) {
                                loading = false;
                                initData();
                                return;
                            }
                            // Shows the totalCount written by the worker for this query.
                            updateCountText();
                            // A query that finds no rows adds nothing, but pageIndex still
                            // advances below.
                            records.addAll(pageRecords);
                            adapter.setData(records);
                            // Only advanced for a page actually shown.
                            pageIndex++;
                            // Both indicators are stopped because initData serves refresh and
                            // load-more alike.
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
        titleText.setText("GPS上传日志");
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
        generation++;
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
        adapter = new UploadGPSStateAdapter(this);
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
                // restarts the list from page 0.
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
                // The empty keyword that results hides this button and reloads the unfiltered list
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
        Logger.write("UploadGPSStateActivity","周期调用onCreate()");
        setContentView(R.layout.my_upload_state_activity3);
        // The adapter does not exist yet, so this only advances generation and empties records
        // before setupList starts the first load.
        resetList();
        initView();
        updateClearButton();
        setupList();
        setupSearch();

    }

}
