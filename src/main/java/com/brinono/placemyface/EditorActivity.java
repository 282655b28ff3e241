/*
 * Lets the user fit one picture, img, into the selected frame: drag, pinch and rotate it with
 * multi-touch, and tune it with two seek bars whose meaning depends on progressMode (hue and
 * saturation, contrast and brightness, or X and Y stretch). SurfaceDraw renders img over the
 * background, drawable and mark taken from App. Touches go to MultiTouchController, which calls
 * back getDraggableObjectAtPoint, getPositionAndScale and setPositionAndScale to read and move
 * img. Each bar's value is kept per mode, so switching modes restores the bar positions, and
 * refresh resets them all and reloads the bitmap. Saving opens a second panel whose buttons call
 * draw.save once write permission is granted; MoPub banner and interstitial ads are loaded
 * alongside.
 */
package com.brinono.placemyface;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.brinono.placemyface.controller.MultiTouchController;
import com.brinono.placemyface.object.FrameItem;
import com.brinono.placemyface.object.Img;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * Serves as the multi-touch canvas for a single draggable object and as the interstitial listener,
 * whose callbacks are all empty.
 */
public class EditorActivity extends Activity implements MultiTouchController.MultiTouchObjectCanvas<Img>, MoPubInterstitial.InterstitialAdListener{


    /**
     * The controller is given this activity as its canvas and calls back the canvas methods below
     * while a gesture runs.
     */
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

    private SurfaceDraw draw;

    private FrameItem selectedFrame;

    /**
     * lastClicked is the tool button that shows the shadow background; every click handler first
     * resets the previous one to the plain background.
     */
    private ImageButton back,refresh,hue,brightness,scale,flip,preview,save,lastClicked=null;

    private Img img;
    private LayoutInflater inflater;
    private PopupWindow dialog;
    private boolean selectMode;
    private static final int SELECT_PICTURE = 1;
    private static final int PICTURE_RESULT = 2;
    private RelativeLayout mainFrame;
    private LinearLayout bottom,saveLayout,first,second;
    /**
     * Captured at the end of onCreate; the banner callbacks set the bottom panel's height relative
     * to it.
     */
    private int bottomLayoutInitialHeight = 0;

    private SeekBar firstSeek,secondSeek;
    private ImageView firstImage,secondImage;
    /**
     * Scale of img captured when the user starts dragging the matching bar; the stretch formulas
     * use it as their base.
     */
    private float maxScaleX,maxScaleY;
    private MoPubView mopub;
    private MoPubInterstitial mInterstitial;

    private ViewPager mViewPager;

    private int adHeight = 0;
    private boolean onSave;

    /**
     * Values for progressMode, which picks what the two seek bars change in their listeners.
     */
    private int HUE_MODE = 0;
    private int BRIGHTNESS_MODE = 1;
    private int SCALE_MODE = 2;

    private int progressMode = HUE_MODE;

    /**
     * 100 is the neutral position for every formula in the seek bar listeners: hue 0, saturation
     * 1, contrast 0, brightness 0, stretch factor 1.
     */
    private int hueProgress = 100;
    private int saturationProgres = 100;
    private int brightnessProgress = 100;
    private int contrastProgress = 100;
    private int scale1Progress = 100;
    private int scale2Progress = 100;

    private boolean  onPreview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which Android requires for window
        // features.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editor);

        // The selected frame supplies the pivot and scale that zoom copies into draw.
        selectedFrame = App.get().getSelectedFrame();

        RelativeLayout drawLayout = (RelativeLayout) findViewById(R.id.draw);
        bottom = (LinearLayout)findViewById(R.id.bottom);
        saveLayout = (LinearLayout)findViewById(R.id.saveLayout);
        saveLayout.setVisibility(View.INVISIBLE);
        // A default mark is loaded only when App holds none, then passed to SurfaceDraw.
        if(App.get().getMark() == null){
            App.get().setMark(App.get().getBitmap("android.png"));
        }
        back = (ImageButton)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorActivity.this.finish();
            }
        });
        refresh = (ImageButton)findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // The same Img instance is handed to SurfaceDraw, moved by the controller and adjusted by
        // the seek bars, so all three share its state.
        img = new Img(getResources(), this);


        draw = new SurfaceDraw(EditorActivity.this, img, App.get().getBackground(), App.get().getDrawDrawable(), App.get().getMark());
        drawLayout.addView(draw);

        hue = (ImageButton)findViewById(R.id.hue);
        hue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same pattern in each tool button: unhighlight the previous button, highlight
                // this one, then switch mode.
                if(lastClicked != null){
                    lastClicked.setBackgroundResource(R.drawable.monishnuli);
                }

                lastClicked = hue;
                hue.setBackgroundResource(R.drawable.monishnuli_shadow);
                hueMode();


            }
        });
        brightness = (ImageButton)findViewById(R.id.brightness);
        brightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(lastClicked != null){
                    lastClicked.setBackgroundResource(R.drawable.monishnuli);
                }

                lastClicked = brightness;
                brightness.setBackgroundResource(R.drawable.monishnuli_shadow);
                brihtnessMode();


            }
        });
        scale = (ImageButton)findViewById(R.id.scale);
        scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(lastClicked != null){
                    lastClicked.setBackgroundResource(R.drawable.monishnuli);
                }

                lastClicked = scale;
                scale.setBackgroundResource(R.drawable.monishnuli_shadow);
                scaleMode();


            }
        });
        flip = (ImageButton)findViewById(R.id.flip);
        flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(lastClicked != null){
                    lastClicked.setBackgroundResource(R.drawable.monishnuli);
                }

                lastClicked = flip;
                flip.setBackgroundResource(R.drawable.monishnuli_shadow);
                // Unlike the other tools, flip hides both seek bar rows.
                flip();


            }
        });

        preview = (ImageButton)findViewById(R.id.preview);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lastClicked != null){
                    lastClicked.setBackgroundResource(R.drawable.monishnuli);
                }

                lastClicked = preview;
                preview.setBackgroundResource(R.drawable.monishnuli_shadow);
                preview();

            }
        });


        save = (ImageButton)findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When permission is missing, checkIfOk has already asked for it; this click stops
                // here and the user must tap again after granting.
                if(!checkIfOk()){
                    Toast.makeText(EditorActivity.this,"Write permission required",Toast.LENGTH_SHORT).show();
                }else {
                    if(lastClicked != null){
                        lastClicked.setBackgroundResource(R.drawable.monishnuli);
                    }

                    lastClicked = save;
                    save.setBackgroundResource(R.drawable.monishnuli_shadow);
                    save();

                }

            }
        });

        ImageButton saveImage = (ImageButton)findViewById(R.id.saveInAlbum);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkIfOk()){
                    Toast.makeText(EditorActivity.this,"Write permission required",Toast.LENGTH_SHORT).show();
                }else {
                    // Saves to the album, shows the interstitial only if it has finished loading,
                    // then returns to the editing controls.
                    draw.save(SurfaceDraw.ALBUM,EditorActivity.this);
                    if (mInterstitial.isReady()) {

                        mInterstitial.show();
                    }
                    disableSaveLayout();
                }

            }
        });
        ImageButton share = (ImageButton)findViewById(R.id.other);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkIfOk()){
                    Toast.makeText(EditorActivity.this,"Write permission required",Toast.LENGTH_SHORT).show();
                }else {
                    // Sharing leaves the save panel open, unlike the album button.
                    draw.save(SurfaceDraw.SHARE,EditorActivity.this);
                }

            }
        });
        first = (LinearLayout)findViewById(R.id.first);
        second = (LinearLayout)findViewById(R.id.second);
        firstSeek = (SeekBar)findViewById(R.id.firstSeek);
        firstSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls made by the mode methods also reach this listener with
                // fromUser false, so they only move the bar and never change img.
                if(fromUser){
                    if(progressMode == HUE_MODE){
                        hueProgress = progress;
                        // Maps progress to degrees: 0 gives -180, 100 gives 0, 200 gives 180.
                        img.setHueI(progress * 1.8f - 180);
                    }
                    else if(progressMode == BRIGHTNESS_MODE){
                        contrastProgress = progress;
                        // Maps progress to a contrast amount: 150 gives (270 - 180) / 180 = 0.5,
                        // 50 gives -0.5.
                        img.setContrastI((progress * 1.8f - 180)/180f);

                    }
                    else if(progressMode == SCALE_MODE){
                        // X stretch relative to the scale at touch start: progress 150 gives
                        // maxScaleX * 250 / 200 = 1.25 times it; Y scale, centre and angle are
                        // kept.
                        img.setPos(img.getCenterX(), img.getCenterY(), maxScaleX * (progress+100) / 200f, img.getScaleY(), img.getAngle());
                        scale1Progress = progress;
                    }


                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Taking the base scale at each touch start makes a drag stretch from the current
                // scale, including any pinch done since the last drag.
                maxScaleX = img.getScaleX();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        secondSeek = (SeekBar)findViewById(R.id.secondSeek);
        secondSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    if(progressMode == HUE_MODE){
                        saturationProgres = progress;
                        // Saturation is progress / 100: 100 gives 1.0, 0 gives 0.
                        img.setSaturationI(progress/100f);
                    }
                    else if(progressMode == BRIGHTNESS_MODE){
                        brightnessProgress = progress;
                        // The brightness value is negated: progress 50 gives -((90 - 180) / 180) =
                        // 0.5 and 150 gives -0.5.
                        img.setBrightnessI(-((progress * 1.8f - 180)/180f));
                    }
                    else if(progressMode == SCALE_MODE){
                        // Stretches Y as the first bar stretches X: progress 100 keeps maxScaleY,
                        // 0 halves it, 200 gives 1.5 times it.
                        img.setPos(img.getCenterX(), img.getCenterY(), img.getScaleX(), maxScaleY * (progress+100) / 200f, img.getAngle());
                        scale2Progress = progress;
                    }


                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                maxScaleY = img.getScaleY();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        firstImage = (ImageView) findViewById(R.id.firstImage);
        secondImage = (ImageView) findViewById(R.id.secondImage);
        // refresh must come after the seek bars, their rows and images are found, because it calls
        // hueMode, which sets them.
        refresh();
        lastClicked = hue;
        hue.setBackgroundResource(R.drawable.monishnuli_shadow);
        // Starts zoomed in on the frame; preview toggles this off and on.
        zoom();
        LinearLayout adPlace = (LinearLayout) findViewById(R.id.adPlace);
        mopub = new MoPubView(this);
        mopub.setAdUnitId(App.get().bannerMopubKey);
        mopub.loadAd();
        mopub.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView mopubview) {
                // The banner height is in dp and is converted to pixels before being added: a 50
                // dp ad at density 2 adds 100 px to the initial height.
                bottom.getLayoutParams().height = (int) (bottomLayoutInitialHeight + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mopubview.getAdHeight(), getResources().getDisplayMetrics()));
            }

            @Override
            public void onBannerFailed(MoPubView mopubview, MoPubErrorCode moPubErrorCode) {
                // On failure the panel goes back to its recorded height.
                bottom.getLayoutParams().height = bottomLayoutInitialHeight;
            }

            @Override
            public void onBannerClicked(MoPubView mopubview) {

            }

            @Override
            public void onBannerExpanded(MoPubView mopubview) {

            }

            @Override
            public void onBannerCollapsed(MoPubView mopubview) {

            }
        });
        adPlace.addView(mopub,0);

        mInterstitial = new MoPubInterstitial(this, App.get().interstitialMopubKey);
        mInterstitial.setInterstitialAdListener(this);
        mInterstitial.load();
        // Read after the listener is set, so this value is the one the banner callbacks add to.
        bottomLayoutInitialHeight = bottom.getLayoutParams().height;



    }



    /**
     * Runtime permission checks apply only above API 22; on older versions the permission is
     * granted at install and ok stays true.
     */
    private boolean checkIfOk(){

        boolean ok = true;

        if (Build.VERSION.SDK_INT > 22) {
            ok = checkPermission();
        }
        return ok;

    }
    /**
     * Returns true only when the permission is already granted; otherwise it opens the system
     * request with code 200 and returns false.
     */
    @TargetApi(22)
    private boolean checkPermission() {

        boolean canSave = false;
        String[] PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (ContextCompat.checkSelfPermission(this,
                PERMISSION[0])
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    PERMISSION,
                    200);

        }
        else {
            canSave = true;
        }
        return canSave;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 200, used by checkPermission, is handled; the result is only reported with a
        // toast and no save is retried.
        switch (requestCode) {
            case 200: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(EditorActivity.this,"Now you can save",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EditorActivity.this,"This permission required",Toast.LENGTH_SHORT).show();

                }
                break;
            }
        }
    }



    /**
     * Copies the selected frame's pivot and scale into draw and turns its zoom flag on.
     */
    private void zoom(){
        draw.zoom = true;
        draw.pivotX = selectedFrame.getPivotX();
        draw.pivotY = selectedFrame.getPivotY();
        draw.scaleX = selectedFrame.getScaleX();
        draw.scaleY = selectedFrame.getScaleY();

    }
    /**
     * Only clears the flag, so the pivot and scale set by zoom stay in draw for the next zoom.
     */
    private void unzoom(){
        draw.zoom = false;
    }

    /**
     * onSave makes the next touch anywhere on the activity close the save panel through
     * onTouchEvent.
     */
    private void save(){

        onSave = true;

        bottom.setVisibility(View.INVISIBLE);
        saveLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both ad objects are created in onCreate and destroyed here with the activity.
        mInterstitial.destroy();
        mopub.destroy();
    }

    /**
     * Resets every stored bar value to neutral 100, lets hueMode push them to the bars, and
     * reloads img from App's selected bitmap after unloading the old one.
     */
    private void refresh(){
        img.unload();
        hueProgress = 100;
        saturationProgres = 100;
        brightnessProgress = 100;
        contrastProgress = 100;
        scale1Progress = 100;
        scale2Progress = 100;
        hueMode();

        img.load(getResources(), new BitmapDrawable(getResources(), App.get().getSelectedBitmap()));
    }
    /**
     * Toggles preview: hides the controls and unzooms, or restores them and zooms back; a touch
     * while previewing calls this again to leave.
     */
    private void preview(){

        if(!onPreview){
            bottom.setVisibility(View.INVISIBLE);
            back.setVisibility(View.INVISIBLE);
            refresh.setVisibility(View.INVISIBLE);
            onPreview = true;
            unzoom();

        }else{
            bottom.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.VISIBLE);
            onPreview = false;
            zoom();
        }

    }


    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        super.setFinishOnTouchOutside(finish);
    }



    /**
     * The setProgress calls only move the bars to the stored values; because fromUser is false the
     * listeners leave img unchanged.
     */
    private void hueMode(){

        firstImage.setBackgroundResource(R.drawable.hue);
        secondImage.setBackgroundResource(R.drawable.saturation);
        firstSeek.setProgress(hueProgress);
        secondSeek.setProgress(saturationProgres);

        first.setVisibility(View.VISIBLE);
        second.setVisibility(View.VISIBLE);
        progressMode = HUE_MODE;
        first.setVisibility(View.VISIBLE);
        second.setVisibility(View.VISIBLE);
    }

    /**
     * Same as hueMode, but the first bar now shows contrast and the second brightness.
     */
    private void brihtnessMode(){
        firstImage.setBackgroundResource(R.drawable.contrast);
        secondImage.setBackgroundResource(R.drawable.brightness);
        firstSeek.setProgress(contrastProgress);
        secondSeek.setProgress(brightnessProgress);
        first.setVisibility(View.VISIBLE);
        second.setVisibility(View.VISIBLE);
        progressMode = BRIGHTNESS_MODE;
        first.setVisibility(View.VISIBLE);
        second.setVisibility(View.VISIBLE);

    }

    /**
     * Same as hueMode, with the bars showing the X and Y stretch values.
     */
    private void scaleMode(){
        firstImage.setBackgroundResource(R.drawable.scale1);
        secondImage.setBackgroundResource(R.drawable.scale2);
        firstSeek.setProgress(scale1Progress);
        secondSeek.setProgress(scale2Progress);
        first.setVisibility(View.VISIBLE);
        second.setVisibility(View.VISIBLE);
        progressMode = SCALE_MODE;
        first.setVisibility(View.VISIBLE);
        second.setVisibility(View.VISIBLE);

    }

    /**
     * After flipping, the stored brightness is applied to img again with the same formula as the
     * second bar, so 100 gives 0.
     */
    private void flip(){
        img.flip(this);
        first.setVisibility(View.INVISIBLE);
        second.setVisibility(View.INVISIBLE);
        img.setBrightnessI(-((brightnessProgress * 1.8f - 180)/180f));

    }


    /**
     * Touch handling in order: an open save panel closes, otherwise preview is left, otherwise
     * editing touches go to the seek bars or to the controller; the first two cases always return
     * true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean process = true;

        if(onSave){
            disableSaveLayout();
        }
        else  if(onPreview){
            preview();
        }
        else {
            // touches on the visible seek bar panel are not passed to the image
            process = (first.getVisibility() == View.VISIBLE && isPointInsideView(event.getX(), event.getY(), bottom))
                    ? super.onTouchEvent(event) : multiTouchController.onTouchEvent(event);
        }

        return process;
    }

    /**
     * Bounds are exclusive and measured in screen coordinates: for a view at (0, 1000) that is 720
     * by 200, y = 1100 is inside but y = 1000 is outside.
     */
    public  static boolean isPointInsideView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // point is inside view bounds
        return ((x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight())));
    }
    /**
     * Closing the save panel returns to the same state as at start: bottom controls shown and hue
     * mode highlighted.
     */
    private void disableSaveLayout(){

        saveLayout.setVisibility(View.INVISIBLE);
        bottom.setVisibility(View.VISIBLE);
        onSave = false;
        if(lastClicked != null){
            lastClicked.setBackgroundResource(R.drawable.monishnuli);
        }

        lastClicked = hue;
        hue.setBackgroundResource(R.drawable.monishnuli_shadow);
        hueMode();
    }

    /**
     * Returns img whatever the point, so a gesture anywhere outside the visible seek bar panel
     * moves the picture.
     */
    @Override
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo pt) {
        return img;
    }

    /**
     * Updated when a gesture selects img and on every move reported by the controller.
     */
    public MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
    @Override
    public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set( touchPoint );
    }

    @Override
    public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        // The UI_MODE_ANISOTROPIC_SCALE bit of mUIMode picks separate X and Y scaling over uniform
        // scaling; the uniform value is the mean, e.g. 1.0 and 2.0 give 1.5. Rotation is always
        // enabled.
        objPosAndScaleOut.set(img.getCenterX(),
                img.getCenterY(),
                (img.mUIMode & Img.UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2,
                (img.mUIMode & Img.UI_MODE_ANISOTROPIC_SCALE) != 0,
                img.getScaleX(),
                img.getScaleY(),
                true, img.getAngle());
    }

    /**
     * Records the touch point and returns img.setPos's result to the controller.
     */
    @Override
    public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {

        currTouchPoint.set(touchPoint);
        return img.setPos(newImgPosAndScale);

    }

    /**
     * All interstitial callbacks are empty; the ad is only loaded in onCreate and shown by the
     * album button.
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

    }
}
