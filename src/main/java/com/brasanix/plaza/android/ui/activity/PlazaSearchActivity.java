/*
 * Runs a search screen where the user picks a channel and types a keyword, then sends the query to
 * one of two result fragments. initData builds the channel list from two parallel resource arrays
 * and keeps only the types the launching intent asks for. initViews reads that list to set the
 * default channel, so it relies on initData having run first. initWidgetActions wires the buttons
 * and the Enter key. baikeType and currentItem hold the chosen channel, which onSearchBtnClick
 * packs with the intent's forum and user fields to route the request: type 2 goes to the fall-wall
 * fragment and any other type to the list fragment.
 */
package com.brasanix.plaza.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.plaza.android.ui.activity.fragment.PlazaSearchFallWallFragment;
import com.brasanix.plaza.android.ui.activity.fragment.PlazaSearchListFragment;
import com.brasanix.plaza.android.ui.activity.model.PlazaSearchChannelModel;
import com.brasanix.plaza.android.ui.activity.model.PlazaSearchKeyModel;

import java.util.ArrayList;
import java.util.List;

public class PlazaSearchActivity extends BaseFragmentActivity {

    private String TAG = "SearchActivity";
    private TextView channelText;
    private EditText keyWordEdit;
    private Button backBtn;
    private RelativeLayout channelBox;
    private RelativeLayout containerBox;
    private Button searchBtn;
    private List<PlazaSearchChannelModel> searchBoards;
    private IntentPlazaModel intentPlazaModel;
    private AlertDialog.Builder dialog;
    /**
     * typeNames and types come from resources and are paired by index; items holds the names of
     * the filtered channels in the same order as searchBoards.
     */
    private String[] typeNames;
    private int[] types;
    private String[] items;
    /**
     * Type of the selected channel, copied into each search request; the value 2 routes results to
     * the fall-wall fragment.
     */
    private int baikeType;
    /**
     * Index of the selected channel in the filtered searchBoards, shown as the checked row when
     * the dialog reopens.
     */
    private int currentItem;
    private PlazaSearchListFragment listFragment;
    private PlazaSearchFallWallFragment fallWallFragment;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == channelBox) {
                dialog.setTitle(getString(adResource
                        .getStringId("mc_plaza_search_category_title")));
                dialog.setItems(items, channelListener);
                // The checked row is currentItem, and taps on either list go to channelListener.
                dialog.setSingleChoiceItems(items, currentItem, channelListener);
                dialog.show();
            } else if (v == searchBtn) {
                onSearchBtnClick();
            } else if (v == backBtn) {
                onBackPressed();
            }
        }
    };

    /**
     * which indexes items, which mirrors searchBoards, so the same index picks the model; choosing
     * a channel starts a search at once.
     */
    private DialogInterface.OnClickListener channelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            currentItem = which;
            baikeType = searchBoards.get(which).getBaikeType();
            channelText.setText(searchBoards.get(which).getTypeName());
            onSearchBtnClick();
        }
    };

    @Override
    protected void initData() {
        searchBoards = new ArrayList<PlazaSearchChannelModel>();
        typeNames = getResources().getStringArray(
                adResource.getArrayId("mc_plaza_search_channel"));
        types = getResources().getIntArray(
                adResource.getArrayId("mc_plaza_search_types_order"));
        // The loop runs over typeNames, so types must be at least as long for types[i] to exist.
        for (int i = 0; i < typeNames.length; i++) {
            PlazaSearchChannelModel model = new PlazaSearchChannelModel();
            model.setBaikeType(types[i]);
            model.setTypeName(typeNames[i]);
            model.setShow(false);
            searchBoards.add(model);
        }
        intentPlazaModel = (IntentPlazaModel) getIntent().getSerializableExtra(
                "plazaIntentModel");

        // With no requested types the activity finishes and items is never built.
        if (intentPlazaModel.getSearchTypes() == null || intentPlazaModel.getSearchTypes().length == 0) {
            this.finish();
        } else {
            MCLogUtil.e(TAG, intentPlazaModel.toString());
            dealSearchList(intentPlazaModel.getSearchTypes());
            // items is built after filtering so that dialog indexes line up with searchBoards.
            items = new String[searchBoards.size()];
            for (int i = 0; i < searchBoards.size(); i++) {
                items[i] = searchBoards.get(i).getTypeName();
            }
        }
    }

    @Override
    protected void initViews() {
        setContentView(adResource.getLayoutId("mc_plaza_search_activity"));
        containerBox = (RelativeLayout) findViewById(adResource.getViewId("container_layout"));
        channelBox = (RelativeLayout) findViewById(adResource.getViewId("mc_plaza_channel_layout"));
        channelText = (TextView) findViewById(adResource.getViewId("channel_text"));
        keyWordEdit = (EditText) findViewById(adResource.getViewId("key_word_edit"));
        searchBtn = (Button) findViewById(adResource.getViewId("search_btn"));
        backBtn = (Button) findViewById(adResource.getViewId("back_btn"));
        dialog = new AlertDialog.Builder(this);
        dialog.create();
        // Defaults the label to the first kept channel; baikeType is set to match below.
        if (searchBoards.size() > 0) {
            channelText.setText(searchBoards.get(0).getTypeName());
        }
        // Both fragments share one container; showFragment then hides the fall-wall one, so the
        // list view appears first.
        listFragment = new PlazaSearchListFragment(mHandler);
        addFragment(listFragment);
        fallWallFragment = new PlazaSearchFallWallFragment(mHandler);
        addFragment(fallWallFragment);
        showFragment(listFragment);
        // With a single channel there is nothing to choose, so the picker is hidden.
        if (searchBoards.size() == 1) {
            channelBox.setVisibility(View.GONE);
        }
        if (searchBoards.size() > 0) {
            baikeType = searchBoards.get(0).getBaikeType();
        }
    }

    @Override
    protected void initWidgetActions() {
        channelBox.setOnClickListener(onClickListener);
        backBtn.setOnClickListener(onClickListener);
        searchBtn.setOnClickListener(onClickListener);

        keyWordEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter acts, so one press triggers one search through
                // the same path as a button tap.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyWordEdit.setFocusable(false);
                    keyWordEdit.setFocusableInTouchMode(true);
                    hideSoftKeyboard();
                    searchBtn.performClick();
                }
                // Runs for every key, restoring focus after Enter; returning false lets the edit
                // text still handle the key itself.
                keyWordEdit.setFocusable(true);
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The fade-out transition replaces the default closing animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        // keyWordEdit must already be set when super.onCreate returns, or this call fails.
        keyWordEdit.setFocusable(true);
        showSoftKeyboard(keyWordEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open once the screen is paused.
        hideSoftKeyboard();
    }

    // Keeps only the channels whose type is among the requested search types.
    private void dealSearchList(int [] searchs) {
        // Example: resource types [1,2,3] and requested [3,1] flag types 1 and 3. The result is
        // [1,3], in resource order rather than request order. The break flags only the first
        // channel of each type.
        for (int i = 0; i < searchs.length; i++) {
            for (int j = 0; j < searchBoards.size(); j++) {
                PlazaSearchChannelModel searchBoard = searchBoards.get(j);
                if (searchs[i] == searchBoard.getBaikeType()) {
                    searchBoard.setShow(true);
                    break;
                }
            }
        }
        List<PlazaSearchChannelModel> showBoard = new ArrayList<PlazaSearchChannelModel>();
        for (int i = 0; i < searchBoards.size(); i++) {
            PlazaSearchChannelModel searchBoard = searchBoards.get(i);
            if (searchBoard.isShow()) {
                showBoard.add(searchBoard);
            }
        }
        // Clears and refills the list in place so the same list object keeps only the flagged
        // channels.
        searchBoards.clear();
        searchBoards.addAll(showBoard);
    }

    /**
     * Each fragment is added in its own committed transaction and pushed onto the back stack.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerBox.getId(), fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(fragment);
        // Only two fragments exist, so showing one hides the other; any fragment that is not the
        // list type hides the list.
        if (fragment instanceof PlazaSearchListFragment) {
            ft.hide(fallWallFragment);
        } else {
            ft.hide(listFragment);
        }
        ft.addToBackStack(null);
        ft.commit();
    }

    public void onSearchBtnClick() {
        PlazaSearchKeyModel keyModel = new PlazaSearchKeyModel();
        keyModel.setForumId(intentPlazaModel.getForumId());
        keyModel.setForumKey(intentPlazaModel.getForumKey());
        keyModel.setUserId(intentPlazaModel.getUserId());
        keyModel.setBaikeType(baikeType);
        // Search mode is always 1. The keyword is sent as typed, even when empty.
        keyModel.setSearchMode(1);
        keyModel.setKeyWord(keyWordEdit.getText().toString());
        // Example: with baikeType 2 the fall-wall fragment is shown and gets the request; with 1
        // or 3 the list fragment does.
        if (baikeType == 2) {
            showFragment(fallWallFragment);
            fallWallFragment.requestData(keyModel);
        } else {
            showFragment(listFragment);
            listFragment.requestData(keyModel);
        }
    }
}
