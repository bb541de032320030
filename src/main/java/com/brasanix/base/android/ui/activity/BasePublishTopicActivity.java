/*
 * Base screen for writing a forum post: it wires the title and body editors, an emoji pager, photo
 * insertion, a location lookup with a place (POI) picker, and an ad box, and leaves the actual
 * send to subclasses through publicTopic. initData must run before initViews, because initViews
 * fetches ads using positions that initData parses from string resources. onCreate then calls
 * getLocation, which needs locationUtil and publishLocationBox to exist already. Location results
 * come back through callbacks built in initLocalLocation and fill the shared latitude, longitude,
 * locationStr and pois fields that the publish and POI UI read. changeKeyboardState is the one
 * switch that decides whether the soft keyboard, the face panel, the audio panel or the ad box is
 * showing.
 */
package com.brasanix.base.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.base.android.constant.MCConstant;
import com.brasanix.base.android.ui.activity.adapter.FacePagerAdapter;
import com.brasanix.base.android.ui.activity.adapter.PoiAdapter;
import com.brasanix.base.android.ui.activity.view.MCProgressBar;
import com.brasanix.base.android.ui.activity.view.MCResizeLayout;
import com.brasanix.base.forum.android.util.MCFaceUtil;
import com.brasanix.base.forum.android.util.MCTouchUtil;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.service.LocationService;
import com.brasanix.forum.android.service.impl.LocationServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.base.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.LocationUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Subclasses implement publicTopic. The ad-delegate methods near the end pick their ad slot by
 * checking whether this is a PublishTopicActivity or a ReplyTopicActivity.
 */
public abstract class BasePublishTopicActivity extends BasePhotoPreviewActivity
        implements MCConstant, MCAdInitDataDelegate {
    protected Button backBtn;
    protected Button publishBtn;
    protected RelativeLayout publishBarBox;
    protected LinearLayout publishBar;
    protected ImageView chooseFace;
    protected ImageView takePhoto;
    protected ImageView takePicture;
    protected ImageView takeVoice;
    protected ImageView takeUser;
    protected ImageView takeLocation;
    protected MCResizeLayout editLayout;
    protected List<LinkedHashMap> faceList;
    protected FacePagerAdapter facePagerAdapter;
    protected EditText contentEdit;
    protected EditText selectBoardImg;
    protected EditText titleEdit;
    protected ListView boardListview;
    protected TextView titleLabelText;

    protected LinearLayout contentTransparentLayout;
    protected LinearLayout faceLayout;
    protected ViewPager facePager;
    protected RelativeLayout audioLayout;
    /**
     * Input-panel modes for changeKeyboardState. Any value other than 1, 2 or 3 takes the hide
     * branch. The screen starts in the show-keyboard mode.
     */
    protected final int KEYBOARD_STATE_HIDE = 0;
    protected final int KEYBOARD_STATE_SHOW = 1;
    protected final int FACE_STATE_SHOW = 2;
    protected final int AUDIO_STATE_SHOW = 3;
    protected int keyboardState = KEYBOARD_STATE_SHOW;
    private MCAdHelper mcAdHelper;
    protected RelativeLayout poiBox;
    protected TextView poiText;
    protected TextView noPoiText;
    protected ListView poiList;

    protected RelativeLayout loadingBox;
    protected MCProgressBar progressBar;

    protected RelativeLayout poiLoadingContainer;
    protected MCProgressBar poiProgressBar;
    protected PoiAdapter poiAdapter;

    /**
     * Page-indicator dots for the face pager, in page order. onPageSelected highlights the dot
     * whose index equals the page, so a page past index 2 would leave all three dots
     * unhighlighted.
     */
    protected ImageView[] selects;
    protected ImageView select1;
    protected ImageView select2;
    protected ImageView select3;
    protected final int SELECT_TITLE = 0;
    protected final int UNSELECT_TITLE = 1;
    protected int selectBackground = SELECT_TITLE;


    /**
     * Inserted-image path mapped to its bitmap. Entries are added in updateUIAfterUpload and
     * recycled on destroy. Each WeakReference may already be cleared by then, which
     * recycleImageCache checks for.
     */
    protected HashMap<String, WeakReference<Bitmap>> imageCache;

    protected final int titleMaxLen = 25;
    protected final int contentMaxLen = 7000;

    protected boolean isExit = false;

    private RelativeLayout publishLocationBox;
    private TextView publishLocationText;

    /**
     * These two characters frame an image marker in the body text: splitChar, tagImg, the image
     * path, then splitChar again. For path "/p/a.jpg" the marker is 'ß' 'á' "/p/a.jpg" 'ß'.
     */
    protected final char splitChar = 'ß';
    protected final char tagImg = 'á';

    /**
     * Filled from the saved local location first, then overwritten by each successful location
     * callback.
     */
    protected double latitude;
    protected double longitude;
    protected String locationStr;
    /**
     * Raw address from the last successful fix. A picked POI name is appended to this, never to
     * locationStr, so repeated picks do not pile up.
     */
    protected String baseLocationStr;
    protected List<String> pois;

    /**
     * locationComplete becomes true once any location outcome, success or failure, has arrived, or
     * once location is switched off. getLocation resets it to false when a new request starts.
     */
    protected boolean locationComplete = false;
    protected boolean canPublishTopic = false;
    protected boolean publishIng = false;

    private LocationService locationService;
    private LocationUtil locationUtil;
    private AlertDialog.Builder takePicDialog;

    protected TranslateAnimation openAnimation;
    protected TranslateAnimation closeAnimation;

    private RelativeLayout mcAdViewBox;
    private List<AdModel> adList;
    /**
     * Ad exhibition key and slot numbers, all read from string resources in initData.
     */
    String EXHIBITION_PUBLISH;
    int PUBLIC_TOPIC_POSITION;
    int REPLY_TOPIC_POSITION;
    private LayoutInflater inflater;

    /**
     * Toggle state for getLocation. It starts OFF, so the first call, from onCreate, turns
     * location on and starts a request.
     */
    protected final int REQUIRE_LOCATION_ON = 1;
    protected final int REQUIRE_LOCATION_OFF = 0;
    protected int requireLocation = REQUIRE_LOCATION_OFF;

    /**
     * Set only by a successful network or GPS fix. It gates opening the POI panel.
     */
    protected boolean isLocationSucc = false;

    /**
     * Called by the publish button only while publishIng is false. The button ignores the returned
     * boolean.
     */
    protected abstract boolean publicTopic();

    protected void initLoadingBox() {
        loadingBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_loading_container"));
        progressBar = (MCProgressBar) findViewById(resource
                .getViewId("mc_forum_progress_bar"));

    }

    /**
     * Builds non-view state. The face list feeds the pager adapter later in initViews. The open
     * animation slides content up from 550 to 30 and the close animation slides it from 30 down to
     * 500, each over 300 ms.
     */
    @Override
    protected void initData() {
        super.initData();
        inflater = LayoutInflater.from(this);
        mcAdHelper = new MCAdHelper(this);
        uploadType = UPLOAD_IMAGE;
        imageCache = new HashMap<String, WeakReference<Bitmap>>();
        faceList = MCFaceUtil.getFaceConstant(this).getFaceList();
        // Creates locationUtil here. Its callbacks touch views, but they only fire after
        // getLocation calls startLocation, which happens after the views exist.
        initLocalLocation();
        openAnimation = new TranslateAnimation(0f, 0f, 550f, 30f);
        openAnimation.setDuration(300);
        openAnimation.start();
        closeAnimation = new TranslateAnimation(0f, 0f, 30f, 500f);
        closeAnimation.setDuration(300);
        closeAnimation.start();
        // The ad slot numbers are parsed from resource strings. A non-numeric value makes new
        // Integer throw NumberFormatException and aborts initialization.
        PUBLIC_TOPIC_POSITION = new Integer(
                resource.getString("mc_forum_public_topic_position"));
        REPLY_TOPIC_POSITION = new Integer(
                resource.getString("mc_forum_reply_topic_position"));
        EXHIBITION_PUBLISH = resource
                .getString("mc_forum_exhibition_publish");
    }

    /**
     * The ad box is looked up and the ad fetch started before the other views. The fetch reads the
     * slot numbers set in initData, so initData has to run first.
     */
    @Override
    protected void initViews() {
        super.initViews();
        initDataOnPreExecute();
        getDataDoInBackground(null, 0);
        initLoadingBox();
        titleLabelText = (TextView) findViewById(resource
                .getViewId("mc_forum_public_label_text"));
        editLayout = (MCResizeLayout) findViewById(resource
                .getViewId("mc_forum_edit_layout"));
        backBtn = (Button) findViewById(resource
                .getViewId("mc_forum_back_btn"));
        publishBtn = (Button) findViewById(resource
                .getViewId("mc_forum_public_btn"));
        publishBarBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_public_bar_box"));
        publishBar = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_publish_bar"));
        chooseFace = (ImageView) findViewById(resource
                .getViewId("mc_forum_choose_face"));
        takePhoto = (ImageView) findViewById(resource
                .getViewId("mc_forum_take_photo"));
        takePicture = (ImageView) findViewById(resource
                .getViewId("mc_forum_take_picture"));
        takeLocation = (ImageView) findViewById(resource
                .getViewId("mc_forum_take_location"));
        publishLocationBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_publish_location_box"));
        publishLocationText = (TextView) findViewById(resource
                .getViewId("mc_forum_publish_location_text"));
        titleEdit = (EditText) findViewById(resource
                .getViewId("mc_forum_title_edit"));
        boardListview = (ListView) findViewById(resource
                .getViewId("mc_forum_board_lv"));
        selectBoardImg = (EditText) findViewById(resource
                .getViewId("mc_forum_publish_board_edit"));
        contentEdit = (EditText) findViewById(resource
                .getViewId("mc_forum_content_edit"));
        faceLayout = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_face_layout"));
        facePager = (ViewPager) findViewById(resource
                .getViewId("mc_forum_face_pager"));
        // The adapter shows faceList from initData, and its click listener is attached later in
        // initWidgetActions.
        facePagerAdapter = new FacePagerAdapter(this, faceList);
        facePager.setAdapter(facePagerAdapter);
        select1 = (ImageView) findViewById(resource
                .getViewId("mc_forum_select1"));
        select2 = (ImageView) findViewById(resource
                .getViewId("mc_forum_select2"));
        select3 = (ImageView) findViewById(resource
                .getViewId("mc_forum_select3"));

        selects = new ImageView[]{select1, select2, select3};
        contentTransparentLayout = (LinearLayout) findViewById(resource
                .getViewId("mc_forum_content_transparent_layout"));
        MCTouchUtil.createTouchDelegate(chooseFace, 10);
        MCTouchUtil.createTouchDelegate(takePhoto, 10);
        MCTouchUtil.createTouchDelegate(takePicture, 10);
        MCTouchUtil.createTouchDelegate(takeLocation, 10);

        poiBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_froum_poi_box"));
        poiText = (TextView) findViewById(resource
                .getViewId("mc_forum_poi_text"));
        noPoiText = (TextView) findViewById(resource
                .getViewId("mc_forum_no_poid_Text"));
        poiList = (ListView) findViewById(resource
                .getViewId("mc_forum_poi_list"));
        poiLoadingContainer = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_poi_loading_container"));
        poiProgressBar = (MCProgressBar) findViewById(resource
                .getViewId("mc_forum_poi_progress_bar"));

        // The POI list starts empty and is filled in onReceivePoi when the location service
        // returns place names.
        poiAdapter = new PoiAdapter(this, new ArrayList<String>());
        poiList.setAdapter(poiAdapter);

        // The box starts visible, but the location toggle in getLocation controls it from then on.
        publishLocationBox.setVisibility(View.VISIBLE);

        boardListview.setVisibility(View.GONE);
        String[] items = {resource.getString("mc_forum_publish_take_photo"),
                resource.getString("mc_forum_publish_take_picture")};
        // Item 0 opens the camera; any other index opens local photos, matching the order of items
        // above.
        takePicDialog = new AlertDialog.Builder(this).setTitle(
                resource.getString("mc_forum_function")).setItems(items,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            cameraPhotoListener();
                        } else {
                            localPhotoListener();
                        }
                    }

                });

        audioLayout = (RelativeLayout) findViewById(resource
                .getViewId("mc_forum_audio_layout"));
    }

    /**
     * Shown from the back button when exitCheckChanged reports edits. The positive button saves
     * through exitSaveEvent and the negative button discards.
     */
    @Override
    protected void initExitAlertDialog() {
        exitAlertDialog = new AlertDialog.Builder(this).setTitle(resource
                .getStringId("mc_forum_dialog_tip")).setMessage(
                resource.getStringId("mc_forum_warn_publish_title"));
        exitAlertDialog.setPositiveButton(
                resource.getStringId("mc_forum_warn_photo_ok"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        exitSaveEvent();
                    }
                });
        exitAlertDialog.setNegativeButton(
                resource.getStringId("mc_forum_warn_photo_cancel"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        exitNoSaveEvent();
                    }
                });
    }

    @Override
    protected void exitNoSaveEvent() {
        finish();
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        editLayout.setOnResizeListener(new MCResizeLayout.OnResizeListener() {

            public void OnResize(int w, int h, int oldw, int oldh) {
            }
        });

        // Returning false lets the EditText still handle the touch itself, such as placing the
        // cursor, after the keyboard mode is switched and the board list is hidden.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                getContentEditText().requestFocus();
                changeKeyboardState(KEYBOARD_STATE_SHOW);
                boardListview.setVisibility(View.GONE);
                return false;
            }
        });

        contentEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getContentEditText().requestFocus();
                changeKeyboardState(KEYBOARD_STATE_SHOW);
                boardListview.setVisibility(View.GONE);
            }
        });

        // Taps on the transparent area are forwarded to contentEdit, so they run the same focus
        // and keyboard logic as a tap on the editor.
        contentTransparentLayout
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        contentEdit.performClick();
                        boardListview.setVisibility(View.GONE);
                    }
                });

        contentTransparentLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                boardListview.setVisibility(View.GONE);
                return false;
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (exitCheckChanged()) {
                    exitAlertDialog.show();
                } else {
                    exitNoSaveEvent();
                }
            }
        });

        // The POI panel is closed before sending. publishIng is never set in this class, so
        // subclasses must set and clear it for this guard against repeated taps to have effect.
        publishBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                poiBox.setVisibility(View.GONE);
                poiBox.setAnimation(closeAnimation);
                if (!publishIng) {
                    publicTopic();
                }
            }
        });

        // Toggles: from any other mode it opens the face panel, and from the face panel it returns
        // to the keyboard.
        chooseFace.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (keyboardState != FACE_STATE_SHOW) {
                    changeKeyboardState(FACE_STATE_SHOW);
                } else {
                    changeKeyboardState(KEYBOARD_STATE_SHOW);
                }
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cameraPhotoListener();
            }
        });

        takePicture.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                takePicDialog.show();

            }
        });

        takeLocation.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getLocation();
            }
        });

        facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Highlights the dot for the selected page and resets every other dot, so exactly one
            // of the first three dots is lit for pages 0 to 2.
            public void onPageSelected(int position) {
                for (int i = 0; i < selects.length; i++) {
                    if (i == position) {
                        selects[i].setImageDrawable(resource
                                .getDrawable("mc_forum_select2_2"));
                    } else {
                        selects[i].setImageDrawable(resource
                                .getDrawable("mc_forum_select2_1"));
                    }
                }

            }
        });

        facePagerAdapter
                .setOnFaceImageClickListener(new FacePagerAdapter.OnFaceImageClickListener() {

                    // The face symbol text stays in the editable content but is drawn as the face
                    // image, spanning the whole symbol. It is inserted at the selection end, so
                    // any selected text is kept rather than replaced.
                    public void onFaceImageClick(String symbol,
                                                 Drawable faceDrawable) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder(
                                symbol);
                        ssb.setSpan(
                                new ImageSpan(faceDrawable,
                                        ImageSpan.ALIGN_BASELINE), 0, symbol
                                        .length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int startSelection = getContentEditText()
                                .getSelectionEnd();
                        getContentEditText().getText().insert(startSelection,
                                ssb);
                    }
                });

        // Opens only after a successful fix. If POIs have not arrived yet, the panel opens with a
        // spinner that onReceivePoi stops when names arrive or none are found.
        publishLocationBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (isLocationSucc) {
                    openAnimation.start();
                    poiBox.setAnimation(openAnimation);
                    if (pois != null && !pois.isEmpty()) {
                        poiBox.setVisibility(View.VISIBLE);
                    } else {
                        poiBox.setVisibility(View.VISIBLE);
                        poiLoadingContainer.setVisibility(View.VISIBLE);
                        poiProgressBar.show();
                    }
                }
            }
        });

        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The chosen place is appended to the base address with no separator: base "Main St"
            // plus POI "Cafe" gives "Main StCafe". The panel then closes.
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                closeAnimation.start();
                poiBox.setAnimation(closeAnimation);
                poiBox.setVisibility(View.GONE);
                // pois is non-null here because the list's items only come from onReceivePoi,
                // which sets this field before filling the adapter.
                locationStr = baseLocationStr + pois.get(position);
                publishLocationText.setText(locationStr);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. With requireLocation still OFF, this first call switches
        // location on and starts a request.
        getLocation();

    }

    /**
     * Recycles inserted-image bitmaps and stops location updates so no callback reaches views
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleImageCache();
        if (locationUtil != null) {
            locationUtil.stopLocation();
        }
    }

    /**
     * Recycles each still-reachable bitmap not already recycled, then empties the map. A null or
     * empty map is left untouched.
     */
    private void recycleImageCache() {
        if (imageCache != null && !imageCache.isEmpty()) {
            for (String key : imageCache.keySet()) {
                WeakReference<Bitmap> wr = imageCache.get(key);
                if (wr != null) {
                    Bitmap cached = wr.get();
                    if (cached != null && !cached.isRecycled()) {
                        cached.recycle();
                    }
                }

            }
            imageCache.clear();
        }
    }

    @Override
    protected Bitmap getPreviewBitmap(String path) {
        // Preview decoding is delegated to ImageUtil with the 0.5 and 640 arguments used here.
        return ImageUtil.getBitmapFromMedia(this, path, 0.5f, 640);
    }

    @Override
    protected void getUploadingBitmap(Bitmap bitmap) {
        ImageUtil.compressBitmap(compressPath, bitmap, 640, 100,
                3, this);
    }

    @Override
    protected Bitmap getUploadedBitmap(Bitmap bitmap) {
        return ImageUtil.compressBitmap(bitmap, 200, 3, this);
    }

    /**
     * Uses the iconPath and bitmap set by the photo base class to insert the uploaded image into
     * the body.
     */
    @Override
    protected void updateUIAfterUpload() {
        updateUIAfterUpload(iconPath, bitmap);
    }

    /**
     * Inserts the image as an ImageSpan over its text marker. The marker is placed on its own line
     * and followed by a newline. Each insert re-reads the cursor so the next piece lands after the
     * previous one.
     */
    protected void updateUIAfterUpload(String path, Bitmap bitmap) {
        imageCache.put(path, new WeakReference<Bitmap>(bitmap));
        String content = getContentEditText().getText().toString();
        char newPosition = '\0';
        int editPosition = getContentEditText().getSelectionEnd();

        // At cursor 0, charAt(-1) throws. The exception is swallowed and newPosition stays '\0',
        // so no leading newline is added.
        try {
            newPosition = content.charAt(editPosition - 1);
        } catch (Exception e) {

        }

        // start the image on its own line
        if (newPosition != '\0' && newPosition != '\n') {
            getContentEditText().getText().insert(editPosition, "\n");
        }

        // Example: path "/p/a.jpg" at cursor 3 in "abc". 'c' is not a newline, so "\n" goes in
        // first, then the marker, then a trailing "\n", giving "abc", newline, marker, newline.
        String chars = String.valueOf(splitChar) + tagImg + path + splitChar;
        SpannableStringBuilder ssb = new SpannableStringBuilder(chars);
        ssb.setSpan(new ImageSpan(this, bitmap, ImageSpan.ALIGN_BASELINE), 0,
                chars.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int startSelection = getContentEditText().getSelectionEnd();
        getContentEditText().getText().insert(startSelection, ssb);
        int endSelection = getContentEditText().getSelectionEnd();
        getContentEditText().getText().insert(endSelection, "\n");
    }

    /**
     * Back closes the innermost open panel first: the POI panel, else the face panel (which also
     * redraws the ad box). Only when neither is open does back reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (poiBox.getVisibility() == View.VISIBLE) {
                poiBox.setVisibility(View.GONE);
                closeAnimation.start();
                poiBox.setAnimation(closeAnimation);
            } else if (faceLayout.getVisibility() == View.VISIBLE) {
                faceLayout.setVisibility(View.GONE);
                updateDataOnPostExecute(null);
            } else {
                result = super.onKeyDown(keyCode, event);
            }

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Stores the new mode, then sets every panel for it. The ad box is hidden whenever the
     * keyboard, face panel or audio panel shows, and it is redrawn only in the hide branch.
     */
    protected void changeKeyboardState(int state) {

        keyboardState = state;
        switch (keyboardState) {
            // The hide state shares this branch with any unknown value.
            case KEYBOARD_STATE_HIDE:
            default:
                audioLayout.setVisibility(View.GONE);
                hideSoftKeyboard();
                faceLayout.setVisibility(View.GONE);
                updateDataOnPostExecute(null);
                chooseFace.setImageResource(resource
                        .getDrawableId("mc_forum_icon1"));
                break;
            case KEYBOARD_STATE_SHOW:
                audioLayout.setVisibility(View.GONE);
                hideAdViewBox();
                faceLayout.setVisibility(View.GONE);
                chooseFace.setImageResource(resource
                        .getDrawableId("mc_forum_icon1"));
                showSoftKeyboard();
                break;
            case FACE_STATE_SHOW:
                audioLayout.setVisibility(View.GONE);
                hideSoftKeyboard();
                hideAdViewBox();
                chooseFace.setImageResource(resource
                        .getDrawableId("mc_forum_icon21"));
                faceLayout.setVisibility(View.VISIBLE);
                break;
            case AUDIO_STATE_SHOW:
                audioLayout.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
                hideAdViewBox();
                chooseFace.setImageResource(resource
                        .getDrawableId("mc_forum_icon1"));
                faceLayout.setVisibility(View.GONE);
                break;
        }
    }

    protected EditText getContentEditText() {
        return contentEdit;
    }

    /**
     * Loads the last saved location for the logged-in user so publishing can use coordinates
     * before a new fix arrives. It then builds the location helper with POI requests turned on.
     */
    private void initLocalLocation() {
        locationService = new LocationServiceImpl(this);
        LocationModel locationModel = locationService
                .getLocalLocationInfo(new UserServiceImpl(this)
                        .getLoginUserId());
        if (locationModel != null) {
            longitude = locationModel.getLongitude();
            latitude = locationModel.getLatitude();
            locationStr = locationModel.getAddrStr();
            locationComplete = true;
        }

        locationUtil = new LocationUtil(this, true,
                new LocationUtil.LocationDelegate() {

                    // Only network and GPS fixes count as success and set baseLocationStr and
                    // isLocationSucc. Server, network and criteria failures mark the lookup
                    // complete and show a message instead. Any other type changes nothing.
                    public void locationResults(BDLocation location) {

                        if (location.getLocType() == BDLocation.TypeNetWorkLocation
                                || location.getLocType() == BDLocation.TypeGpsLocation) {
                            hideLoadingBox();
                            longitude = location.getLongitude();
                            latitude = location.getLatitude();
                            locationStr = location.getAddrStr();
                            baseLocationStr = locationStr;
                            publishLocationText.setText(locationStr);

                            isLocationSucc = true;

                            locationComplete = true;

                            if (canPublishTopic && !publishIng) {
                            }
                        } else if (location.getLocType() == BDLocation.TypeServerError) {
                            locationComplete = true;
                            hideLoadingBox();
                            publishLocationText.setText(getResources().getString(
                                    resource.getStringId("mc_forum_service_location_fail_warn")));

                        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                            locationComplete = true;
                            hideLoadingBox();
                            publishLocationText.setText(getResources().getString(
                                    resource.getStringId("mc_forum_connection_fail")));
                        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                            locationComplete = true;
                            hideLoadingBox();
                            publishLocationText.setText(getResources().getString(
                                    resource.getStringId("mc_forum_location_fail_warn")));
                        }
                    }

                    // Always stops the POI spinner. A non-empty list replaces pois and refreshes
                    // the adapter. An empty or missing list shows the "no POI" text, and the
                    // earlier pois are kept.
                    public void onReceivePoi(boolean hasPoi, List<String> pois) {
                        poiProgressBar.stop();
                        poiLoadingContainer.setVisibility(View.GONE);
                        if (hasPoi && pois != null && !pois.isEmpty()) {
                            BasePublishTopicActivity.this.pois = pois;
                            poiAdapter.setPoi(pois);
                            poiAdapter.notifyDataSetInvalidated();
                            poiAdapter.notifyDataSetChanged();
                        } else {
                            noPoiText.setVisibility(View.VISIBLE);
                        }
                    }

                });
        locationUtil.setRequestPoi(true);
    }

    /**
     * Toggles location. Turning it off hides the box and marks location complete. Turning it on
     * shows the loading box and starts a request, unless the helper has no location client, in
     * which case it shows the failure text straight away and leaves locationComplete as it was.
     */
    protected void getLocation() {
        if (requireLocation == REQUIRE_LOCATION_ON) {
            requireLocation = REQUIRE_LOCATION_OFF;
            publishLocationBox.setVisibility(View.GONE);
            locationComplete = true;
        } else {
            requireLocation = REQUIRE_LOCATION_ON;
            publishLocationBox.setVisibility(View.VISIBLE);
            showLoadingBox();
            publishLocationText.setText(getResources().getString(
                    resource.getStringId("mc_forum_obtain_location_info_warn")));

            if (locationUtil.getLocationClient() == null) {
                hideLoadingBox();
                publishLocationText
                        .setText(getResources().getString(
                                resource.getStringId("mc_forum_location_fail_warn")));
            } else {
                locationComplete = false;
                locationUtil.startLocation();
            }
        }
    }

    /**
     * Posted through mHandler so the view changes run on that handler's thread, letting location
     * callbacks call this. It only acts while the box is visible.
     */
    protected void hideLoadingBox() {
        mHandler.post(new Runnable() {

            public void run() {
                if (loadingBox.getVisibility() == View.VISIBLE) {
                    loadingBox.setVisibility(View.GONE);
                    progressBar.hide();
                }
            }
        });
    }

    /**
     * Posted through mHandler like hideLoadingBox, so a show and a hide run in the order they were
     * posted.
     */
    protected void showLoadingBox() {
        mHandler.post(new Runnable() {

            public void run() {
                loadingBox.setVisibility(View.VISIBLE);
                progressBar.show();
            }
        });
    }

    /**
     * Must run before any ad update, because updateDataOnPostExecute and hideAdViewBox use
     * mcAdViewBox.
     */
    public void initDataOnPreExecute() {
        mcAdViewBox = (RelativeLayout) findViewById(resource
                .getViewId("mc_ad_box"));
    }

    /**
     * Picks the ad slot by concrete subclass. Any other subclass passes an empty position list.
     * When ads arrive they are stored and the ad box is redrawn.
     */
    public void getDataDoInBackground(List list, int pageNumber) {
        List<Integer> adPositions = new ArrayList<Integer>();
        if (this instanceof PublishTopicActivity) {
            adPositions.add(new Integer(PUBLIC_TOPIC_POSITION));
        } else if (this instanceof ReplyTopicActivity) {
            adPositions.add(new Integer(REPLY_TOPIC_POSITION));
        }

        MCAdExhibitionHelper.getAdData(this, toString(), true, adPositions, mcAdHelper, null,
                new MCAdGetViewDelegate() {
                    public void updateMCAdView(List<AdModel> list) {
                        setAdList(list);
                        updateDataOnPostExecute(null);
                    }
                }, appKey);
    }

    /**
     * Redraws the ad box for this screen's slot from the stored ad list. It runs after ads load,
     * when the face panel is closed with back, and when the keyboard state is set to hide. Other
     * subclasses get no ad rendering.
     */
    public void updateDataOnPostExecute(List list) {
        if (this instanceof PublishTopicActivity) {
            MCAdExhibitionHelper.setAdViewBox(toString(), mcAdViewBox,
                    PUBLIC_TOPIC_POSITION, inflater, getAdList(),
                    EXHIBITION_PUBLISH, mcAdHelper, appKey);
        } else if (this instanceof ReplyTopicActivity) {
            MCAdExhibitionHelper.setAdViewBox(toString(), mcAdViewBox,
                    REPLY_TOPIC_POSITION, inflater, getAdList(),
                    EXHIBITION_PUBLISH, mcAdHelper, appKey);
        }
    }

    /**
     * Called whenever an input panel takes the screen. The box comes back only through
     * updateDataOnPostExecute.
     */
    private void hideAdViewBox() {
        mcAdViewBox.setVisibility(View.GONE);
    }

    public List<AdModel> getAdList() {
        return adList;
    }

    public void setAdList(List<AdModel> adList) {
        this.adList = adList;
    }
}
