/*
 * Shows stored BLE scan upload records from the LitePal database as a searchable, paged list with
 * the newest id first. initData runs one 15-row page query on a worker thread. The query is
 * filtered by the search keyword when the keyword is non-empty. The rows and the matching total go
 * back to the UI thread, which appends them to records and advances pageIndex. Pull-to-refresh and
 * every search edit call resetList and then initData, while load-more calls initData alone;
 * loading allows one query at a time and generation discards pages fetched before a reset.
 */
package com.gardevik.glm.mobile.app_part.activity.log_activity;

import com.gardevik.glm.mobile.app_part.adapter.BleRecordAdapter;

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
import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecordCheck;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

import logging.Logger;

public class UploadBLEStateActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backButton;
    private TextView titleText,countText;
    private ImageView clearButton;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private BleRecordAdapter adapter;
    private XRefreshView refreshView;
    private XRefreshViewFooter footerView;
    private LinearLayoutManager layoutManager;

    /**
     * Rows of every page loaded since the last reset, kept in id-descending order; the adapter is
     * handed this same list each time a page arrives.
     */
    private List<BluetoothScanRecordCheck> records = new ArrayList<>();

    private final int pageSize = 15;
    /**
     * Number of pages already appended, so the next query skips pageIndex * pageSize rows; after
     * two pages the offset is 2 * 15 = 30.
     */
    private int pageIndex = 0;

    /**
     * Rows matching the current filter in the whole table, not only those loaded so far; shown by
     * updateCountText.
     */
    private int totalCount = 0;

    /**
     * An empty keyword means no filter; afterTextChanged replaces it on every edit of the search
     * box.
     */
    String keyword = "";
    /**
     * initData sets this before starting a query, and it is cleared on the UI thread once the page
     * is shown or the list is reset. While it is true, further initData calls return without querying.
     */
    boolean loading = false;
    /**
     * Bumped by resetList. A page whose query started under an older value is dropped.
     */
    private int generation = 0;
    List<BluetoothScanRecordCheck> pageRecords = new ArrayList<>();

    /**
     * Starts loading the next page unless one is already in flight. The instance lock is held
     * while the flag is checked and set. The catch covers only the thread start on the calling
     * thread; the queries run inside the new thread.
     */
    private synchronized void initData() {
        try {
            if (loading) return;
            loading = true;
            // Captured now so the UI-thread callback can tell whether resetList ran while this
            // query was in progress.
            final int requestGeneration = generation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Results stay in locals until the UI thread runs, so fields are only changed
                    // there and only for a current generation.
                    final List<BluetoothScanRecordCheck> found;
                    final int count;
                    // The same %keyword% pattern fills all eight placeholders, so a row matches if
                    // any of those columns contains the text. As in SQL LIKE, a % or _ typed by
                    // the user acts as a wildcard.
                    if (!TextUtils.isEmpty(keyword)) {
                        found = LitePal.order("id desc")
                                .where("sn like ? or power like ? or photoUrl like ? or distance like ? " +
                                                "or timeHuman like ? or uploadState like ? or mobilePower like ? or errorInfo like ?"
                                        , "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                                        "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%")
                                .limit(pageSize).offset(pageIndex * pageSize).find(BluetoothScanRecordCheck.class);
                        // Same filter without limit or offset, so the count covers every matching
                        // row rather than this page.
                        count = LitePal.where("sn like ? or power like ? or photoUrl like ? or distance like ? " +
                                        "or timeHuman like ? or uploadState like ? or mobilePower like ? or errorInfo like ?"
                                , "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                                "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%")
                                .count(BluetoothScanRecordCheck.class);
                    } else {
                        // No keyword: the next page of the whole table and the full row count.
                        found = LitePal.order("id desc").limit(pageSize).offset(pageIndex * pageSize).find(BluetoothScanRecordCheck.class);
                        count = LitePal.count(BluetoothScanRecordCheck.class);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // loading is not cleared on this early return, because resetList
                            // already cleared it and the query started after the reset now owns
                            // the flag.
                            if (requestGeneration != generation) return;
                            pageRecords = found;
                            totalCount = count;
                            updateCountText();
                            // Appending keeps earlier pages above the new one; a query that finds
                            // no rows adds nothing but still advances pageIndex below.
                            records.addAll(pageRecords);
                            adapter.setData(records);
                            // Advanced only once a page is shown, so a dropped page leaves
                            // pageIndex at the value resetList set.
                            pageIndex++;
                            // initData serves both pull-to-refresh and load-more, so both
                            // indicators are stopped whichever one started it.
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
        titleText.setText("BLE上传日志");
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
        loading = false;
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
        adapter = new BleRecordAdapter(this);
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

                // resetList must come first so the query starts at offset 0 under the new
                // generation.
                resetList();
                initData();
            }

            // load the next page
            @Override
            public void onLoadMore(boolean isSilence) {
                // Does nothing while a query is in flight, because of the loading check in
                // initData.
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
                // Runs after every edit, including the programmatic setText from the clear button,
                // so each keystroke restarts the list from page 0 with the new keyword.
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
                // Clearing the text fires afterTextChanged with an empty keyword, which hides this
                // button and reloads the unfiltered list.
                searchInput.setText("");
            }
        });
    }
    private void updateCountText(){
        countText.setText("数量(" + totalCount + ")");
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is registered with this listener; it closes the screen.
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
        Logger.write("UploadBLEStateActivity","周期调用onCreate()");
        setContentView(R.layout.my_upload_state_activity);
        // Runs before setupList, so the adapter is still null here and only generation, loading,
        // pageIndex and records are reset.
        resetList();
        initView();
        updateClearButton();
        // The first page load starts here, after initView has found the views it uses.
        setupList();
        setupSearch();

    }

}
