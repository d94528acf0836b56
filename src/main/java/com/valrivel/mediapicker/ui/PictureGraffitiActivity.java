/*
 * Loads the image named in the incoming DoodleParams into a DoodleView and lets the user draw with
 * a coloured brush, paint mosaic, add text and picture stickers, undo, crop and save. onCreate
 * reads the parameters, decodes the bitmap, then builds the doodle view, the toolbar wiring and
 * the two colour rows, in that order. All toolbar clicks go through onClick, and a touch listener
 * on the doodle view counts fingers and toggles the action bar on short taps. The doodle view's
 * save callback either writes the result through saveDoodle or, when cropPending is set, writes a
 * cache copy. A crop result in onActivityResult rebuilds the doodle view around the new bitmap.
 */
package com.valrivel.mediapicker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.forward.androids.utils.ImageUtils;
import cn.forward.androids.utils.StatusBarUtil;
import cn.forward.androids.utils.Util;
import cn.hzw.doodle.DoodleBitmap;
import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodleParams;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.dialog.DialogController;
import cn.hzw.doodle.imagepicker.ImageSelectorView;

import com.valrivel.mediapicker.PictureBaseActivity;
import com.valrivel.mediapicker.R;
import com.valrivel.mediapicker.anim.AnimUtils;
import com.valrivel.mediapicker.tools.FileUtils;
import com.valrivel.mediapicker.tools.KeyboardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The activity is the click listener for every toolbar and panel button wired in initViews.
 */
public class PictureGraffitiActivity extends PictureBaseActivity implements View.OnClickListener {

    /**
     * Position of the first finger at ACTION_DOWN, in view pixels; ACTION_UP compares against it
     * to tell a tap from a drag.
     */
    private float touchDownX, touchDownY;
    /**
     * Count of fingers down, kept by the touch listener: 1 on ACTION_DOWN, raised and lowered per
     * extra pointer, and reset to 0 on up or cancel.
     */
    private int pointerMode;
    /**
     * Mirrors the latest selection change the gesture listener reports for a selectable item.
     */
    private boolean selectionActive;

    /**
     * Action bar states. STATE_ANIMATING blocks tap toggles until the end callback of the in or
     * out animation sets the final state.
     */
    private static final int STATE_SHOWN = 1;
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_ANIMATING = 2;

    /**
     * Largest movement in pixels, checked on each axis separately, between down and up for a touch
     * to count as a tap.
     */
    private static final int TOUCH_SLOP = 30;
    /**
     * Gesture listener of the current doodle view. It is replaced each time initDoodleView runs,
     * and addText and addEmotion use it to select new items.
     */
    private DoodleOnTouchGestureListener selector;
    /**
     * Kept so that the same tap and pinch handling can be put back on the replacement doodle view
     * built after a crop.
     */
    private View.OnTouchListener doodleTouchListener;

    /**
     * 涂鸦保存失败
     */
    public static final int RESULT_SAVE_FAILED = -111;

    /**
     * Key for the DoodleParams parcelable in both the launch intent and the saved state. start()
     * writes it and onCreate reads it.
     */
    public static final String KEY_DOODLE_PARAMS = "key_doodle_params";
    /**
     * Result extra holding the absolute path of the saved image when saveDoodle finishes with
     * RESULT_OK.
     */
    public static final String KEY_IMAGE_PATH = "key_image_path";

    /**
     * Parent of the doodle view. The view is removed and a new one added here when a cropped
     * bitmap arrives.
     */
    private FrameLayout doodleContainer;
    private RelativeLayout actionContainer;

    /**
     * Shared panel under the toolbar that shows either the colour row or the mosaic row, as the
     * pen or mosaic branch of onClick sets them.
     */
    private LinearLayout colorMosaicContainer;
    private LinearLayout colorContainer;
    private LinearLayout mosaicContainer;
    private View divideLine;


    /**
     * Text entry panel. The action bar is hidden while this panel is open.
     */
    private LinearLayout doodleTextContainer;
    private LinearLayout textColorContainer;
    private EditText textInput;
    private ImageButton textBgSwitch;

    private DoodleView doodleView;

    private ImageButton penButton,
            emotionButton,
            textButton,
            mosaicButton,
            cropButton,
            undoButton,
            standardMosaicButton,
            waterMosaicButton;


    /**
     * Copied from the parameters. onCreate finishes the activity when it is null.
     */
    private String imagePath;
    private DoodleParams doodleParams;
    /**
     * Slide animations for the action bar. Their end callbacks set barState and the final
     * visibility.
     */
    private Animation barInAnim, barOutAnim;
    private int barState = STATE_SHOWN;


    /**
     * Maps each swatch drawable id to its colour int. SparseIntArray keeps its keys sorted, so
     * index i is the i-th smallest drawable id, not the i-th put call. Both colour rows and the
     * two index fields below use these indexes.
     */
    private SparseIntArray colorPalette = new SparseIntArray();   //颜色选择列表

    /**
     * Index into colorPalette of the brush colour, starting at the third entry.
     */
    private int penColorIndex = 2;
    /**
     * Index into colorPalette of the text colour, starting at the first entry.
     */
    private int textColorIndex = 0;

    /**
     * Finger distances in pixels. The first is taken when an extra pointer goes down, the second
     * on each two-finger move while an item is selected.
     */
    private double startPinchDistance = 0, pinchDistance = 0;

    /**
     * Set by the crop button just before save(). It sends the next onSaved call to the crop
     * branch, which clears it again.
     */
    private boolean cropPending = false;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the intent extra, so the parameters survive recreation.
        outState.putParcelable(KEY_DOODLE_PARAMS, doodleParams);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(outState, persistentState);
        // The parameters come back only through this persistable overload.
        doodleParams = outState.getParcelable(KEY_DOODLE_PARAMS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全透明状态栏
        StatusBarUtil.setStatusBarTranslucent(this, true, false);

        // Parameters that are already set take precedence. Otherwise they come from the launch
        // intent written by start().
        if (doodleParams == null) {
            doodleParams = (DoodleParams) getIntent().getExtras().getParcelable(KEY_DOODLE_PARAMS);
        }

        // With no parameters or no image path there is nothing to edit, so the activity closes
        // before any layout is set.
        if (this.doodleParams == null) {
            finish();
            return;
        }

        this.imagePath = doodleParams.mImagePath;
        if (this.imagePath == null) {
            finish();
            return;
        }

        if (doodleParams.mIsFullScreen) {
            // 全屏
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        Bitmap bitmap = ImageUtils.createBitmapFromPath(this.imagePath, this);
        // A failed decode closes the activity without a result.
        if (bitmap == null) {
            finish();
            return;
        }

        // Must stay ahead of setContentView, because the framework rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //隐藏标题栏
        setContentView(R.layout.picture_activity_graffiti);  //设置布局

        // Order matters: initViews attaches its touch listener to the doodleView made here, and
        // initColorPalettes fills the rows that initViews finds.
        initDoodleView(bitmap);
        initViews();
        initColorPalettes();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initDoodleView(Bitmap bitmap) {
        doodleContainer = (FrameLayout) findViewById(R.id.doodle_container);

        //doodle初始化
        doodleView = new DoodleView(activity, bitmap, new IDoodleListener() {
            @Override
            public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable runnable) {
                // The crop branch writes the edited bitmap to the image cache, named by the
                // current time in milliseconds, and passes its absolute path to returnImagePath.
                // It clears the flag so the next save goes to saveDoodle.
                if (cropPending) {
                    File file = new File(FileUtils.getImageCacheDir(activity), System.currentTimeMillis() + ".jpg");
                    FileUtils.saveBitmapToFile(bitmap, file);
                    returnImagePath(file.getAbsolutePath());
                    overridePendingTransition(R.anim.a5, 0);
                    cropPending = false;
                } else {
                    // A normal save writes to the configured path and finishes the activity with a
                    // result.
                    saveDoodle(bitmap);
                }
            }


            @Override
            public void onReady(IDoodle doodle) {

            }
        });

        // Taps that would create an item are ignored. Selection changes only update
        // selectionActive.
        selector = new DoodleOnTouchGestureListener(doodleView, new DoodleOnTouchGestureListener.ISelectionListener() {

            @Override
            public void onCreateSelectableItem(IDoodle doodle, float x, float y) {

            }

            @Override
            public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean isSelected) {
                selectionActive = isSelected;
            }
        });

        //doodle触摸手势初始化
        DoodleTouchDetector detector = new DoodleTouchDetector(PictureGraffitiActivity.this, selector);
        // The detector wraps selector, so selection and item gestures on the canvas go through it.
        doodleView.setDefaultTouchDetector(detector);
        doodleView.setIsDrawableOutside(doodleParams.mIsDrawableOutside);
        // Edit mode starts on. The pen and mosaic panels turn it off while they are open and back
        // on when they close.
        doodleView.setEditMode(true);
        doodleContainer.addView(doodleView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        actionContainer = (RelativeLayout) findViewById(R.id.rl_action_container);
        colorMosaicContainer = (LinearLayout) findViewById(R.id.ll_color_mosaic_container);
        colorContainer = (LinearLayout) findViewById(R.id.ll_color_container);
        mosaicContainer = (LinearLayout) findViewById(R.id.ll_mosaic_container);
        divideLine = (View) findViewById(R.id.graffiti_divide_line);
        penButton = (ImageButton) findViewById(R.id.picture_ib_pen);
        emotionButton = (ImageButton) findViewById(R.id.picture_ib_emotion);
        textButton = (ImageButton) findViewById(R.id.picture_ib_text);
        mosaicButton = (ImageButton) findViewById(R.id.picture_ib_mosaic);
        cropButton = (ImageButton) findViewById(R.id.picture_ib_crop);
        undoButton = (ImageButton) findViewById(R.id.picture_ib_undo);
        standardMosaicButton = (ImageButton) findViewById(R.id.ib_standard_mosaic);
        waterMosaicButton = (ImageButton) findViewById(R.id.ib_water_mosaic);


        doodleTextContainer = (LinearLayout) findViewById(R.id.rl_doodle_text_container);
        textColorContainer = (LinearLayout) findViewById(R.id.ll_text_color_container);
        textInput = (EditText) findViewById(R.id.et_text_input);
        textBgSwitch = (ImageButton) findViewById(R.id.ib_text_bg_switch);


        findViewById(R.id.tv_doodle_cancel).setOnClickListener(this);
        findViewById(R.id.tv_doodle_complete).setOnClickListener(this);
        penButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        mosaicButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        standardMosaicButton.setOnClickListener(this);
        waterMosaicButton.setOnClickListener(this);
        standardMosaicButton.setSelected(true);   //默认选中标准马赛克

        findViewById(R.id.tv_doodle_text_cancel).setOnClickListener(this);
        findViewById(R.id.tv_doodle_text_complete).setOnClickListener(this);
        textBgSwitch.setOnClickListener(this);

        //点击显示/隐藏操作栏的动画初始化
        barInAnim = AnimUtils.loadAnimation(this, R.anim.picture_preview_bottom_bar_in);
        barOutAnim = AnimUtils.loadAnimation(this, R.anim.picture_preview_bottom_bar_out);
        // The two end callbacks are the only places where barState leaves STATE_ANIMATING.
        barInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                barState = STATE_SHOWN;
                actionContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        barOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                barState = STATE_HIDDEN;
                // The bar is set to GONE only after the slide-out finishes, so it stays visible
                // while it leaves.
                actionContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Returns false in every case, so the doodle view still receives the event and its
        // own detector keeps working.
        doodleView.setOnTouchListener(doodleTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking removes the pointer index bits, so secondary pointer events match
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        pointerMode = 1;
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        IDoodleSelectableItem info = selector.getSelectedItem();
                        // With exactly two fingers down and an item selected, the finger distance
                        // is recorded and the move still reaches the doodle view.
                        if (pointerMode == 2 && info != null) {
                            pinchDistance = pointerDistance(event);

                            break;
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        pointerMode--;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // At this event the new pointer is already counted. The second finger
                        // gives a real distance, while a third gives 0 from pointerDistance.
                        startPinchDistance = pointerDistance(event);
                        pointerMode++;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pointerMode = 0;

                        // Example: down at (100,100) and up at (120,90) differ by 20 and 10, both
                        // under 30, so the bar toggles. Up at (140,100) differs by 40 and counts
                        // as a drag. Cancel runs the same check with the cancel event's
                        // coordinates.
                        if (Math.abs(event.getX() - touchDownX) < TOUCH_SLOP &&
                                Math.abs(event.getY() - touchDownY) < TOUCH_SLOP) {

                            // Taps during an animation are ignored. Before sliding in, the bar is
                            // made visible so the animation can be seen.
                            if (barState != STATE_ANIMATING) {
                                if (barState == STATE_SHOWN) {
                                    actionContainer.startAnimation(barOutAnim);
                                } else {
                                    actionContainer.setVisibility(View.VISIBLE);
                                    actionContainer.startAnimation(barInAnim);
                                }
                                // The state stays ANIMATING until the matching end callback sets
                                // SHOWN or HIDDEN.
                                barState = STATE_ANIMATING;
                            }
                        }
                        break;
                }
                return false;
            }
        });

    }


    /**
     * Returns the straight-line distance in pixels between pointers 0 and 1, or 0 unless the event
     * holds exactly two pointers. Example: (0,0) and (30,40) give sqrt(900 + 1600) = 50.
     */
    private double pointerDistance(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        }
        return 0;
    }

    /**
     * Fills colorPalette, then adds one swatch cell per entry to the brush row and one to the text
     * row. Each cell is a RelativeLayout whose child 0 is the swatch and child 1 is the selection
     * ring, shown only at the current index. Cells are added at position i, so child i of each row
     * matches palette index i. The click handlers rely on this to hide the old ring.
     */
    private void initColorPalettes() {
        colorPalette.put(R.drawable.picture_shape_pen_color1, ContextCompat.getColor(activity, R.color.color_doodle_1));
        colorPalette.put(R.drawable.picture_shape_pen_color2, ContextCompat.getColor(activity, R.color.color_doodle_2));
        colorPalette.put(R.drawable.picture_shape_pen_color3, ContextCompat.getColor(activity, R.color.color_doodle_3));
        colorPalette.put(R.drawable.picture_shape_pen_color4, ContextCompat.getColor(activity, R.color.color_doodle_4));
        colorPalette.put(R.drawable.picture_shape_pen_color5, ContextCompat.getColor(activity, R.color.color_doodle_5));
        colorPalette.put(R.drawable.picture_shape_pen_color6, ContextCompat.getColor(activity, R.color.color_doodle_6));
        colorPalette.put(R.drawable.picture_shape_pen_color7, ContextCompat.getColor(activity, R.color.color_doodle_7));
        colorPalette.put(R.drawable.picture_shape_pen_color8, ContextCompat.getColor(activity, R.color.color_doodle_8));


        // Each row has its own swatch size and ring size. size15 and size17 hold the ring sizes of
        // the brush and text rows.
        int penColorTick = (int) getResources().getDimension(R.dimen.widget_size_20);
        int size15 = (int) getResources().getDimension(R.dimen.widget_size_25);
        int textColorTick = (int) getResources().getDimension(R.dimen.widget_size_22);
        int size17 = (int) getResources().getDimension(R.dimen.widget_size_28);

        for (int i = 0; i < colorPalette.size(); i++) {
            final int colorIndex = i;
            RelativeLayout colorItemLayout = new RelativeLayout(this);
            // Zero width with weight 1 shares the row equally, so the eight entries each get an
            // eighth of its width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            colorItemLayout.setLayoutParams(params);

            View colorView = new View(this);
            colorView.setBackgroundResource(colorPalette.keyAt(i));
            RelativeLayout.LayoutParams colorParams = new RelativeLayout.LayoutParams(penColorTick, penColorTick);
            colorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorView.setLayoutParams(colorParams);
            colorItemLayout.addView(colorView);

            final View selectedView = new View(this);
            selectedView.setBackgroundResource(R.drawable.picture_shape_pen_color_bg);
            RelativeLayout.LayoutParams selectedParams = new RelativeLayout.LayoutParams(size15, size15);
            selectedParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            selectedView.setLayoutParams(selectedParams);
            if (i != penColorIndex) {
                selectedView.setVisibility(View.GONE);
            }
            colorItemLayout.addView(selectedView);

            // Clicking a new index shows this ring and hides the previous one through the row
            // child at penColorIndex. The colour goes to the doodle view at once. Clicking the
            // current colour does nothing.
            colorItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (penColorIndex != colorIndex) {
                        selectedView.setVisibility(View.VISIBLE);
                        ViewGroup parent = (ViewGroup) v.getParent();
                        ViewGroup unselectedView = (ViewGroup) parent.getChildAt(penColorIndex);
                        unselectedView.getChildAt(1).setVisibility(View.GONE);
                        doodleView.setColor(new DoodleColor(colorPalette.valueAt(colorIndex)));
                        penColorIndex = colorIndex;
                    }
                }
            });
            colorContainer.addView(colorItemLayout, i);


            colorItemLayout = new RelativeLayout(this);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            colorItemLayout.setLayoutParams(params);

            colorView = new View(this);
            colorView.setBackgroundResource(colorPalette.keyAt(i));
            colorParams = new RelativeLayout.LayoutParams(textColorTick, textColorTick);
            colorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorView.setLayoutParams(colorParams);
            colorItemLayout.addView(colorView);

            View textSelectedView = new View(this);
            textSelectedView.setBackgroundResource(R.drawable.picture_shape_pen_color_bg);
            selectedParams = new RelativeLayout.LayoutParams(size17, size17);
            selectedParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textSelectedView.setLayoutParams(selectedParams);
            if (i != textColorIndex) {
                textSelectedView.setVisibility(View.GONE);
            }
            colorItemLayout.addView(textSelectedView);

            final View finalSelectedView = textSelectedView;
            colorItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the input field's colour changes here. addText reads textColorIndex
                    // when it creates the item.
                    if (textColorIndex != colorIndex) {
                        finalSelectedView.setVisibility(View.VISIBLE);
                        ViewGroup parent = (ViewGroup) v.getParent();
                        ViewGroup unselectedView = (ViewGroup) parent.getChildAt(textColorIndex);
                        unselectedView.getChildAt(1).setVisibility(View.GONE);
                        textInput.setTextColor(colorPalette.valueAt(colorIndex));
                        textColorIndex = colorIndex;
                    }
                }
            });
            textColorContainer.addView(colorItemLayout, i);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picture_ib_pen) {
            // Pen settings apply even on the press that closes the panel, so the brush stays
            // active afterwards with the current colour and size 12.
            doodleView.setPen(DoodlePen.BRUSH);
            doodleView.setShape(DoodleShape.HAND_WRITE);
            doodleView.setColor(new DoodleColor(colorPalette.valueAt(penColorIndex)));
            doodleView.setSize(12);

            // The panel counts as open for the pen only when the colour row is showing. If the
            // mosaic row is showing, this press switches to the colour row.
            if (colorMosaicContainer.getVisibility() == View.VISIBLE && colorContainer.getVisibility() == View.VISIBLE) {
                colorMosaicContainer.setVisibility(View.GONE);
                divideLine.setVisibility(View.GONE);
                penButton.setSelected(false);
                mosaicButton.setSelected(false);
                doodleView.setEditMode(true);
            } else {
                colorMosaicContainer.setVisibility(View.VISIBLE);
                divideLine.setVisibility(View.VISIBLE);
                colorContainer.setVisibility(View.VISIBLE);
                mosaicContainer.setVisibility(View.GONE);
                penButton.setSelected(true);
                mosaicButton.setSelected(false);
                doodleView.setEditMode(false);
            }
        } else if (v.getId() == R.id.picture_ib_emotion) {
            // No existing item is passed, so a new sticker is created at the view centre once the
            // picker returns.
            addEmotion(null, doodleView.getWidth() / 2, doodleView.getHeight() / 2);

        } else if (v.getId() == R.id.picture_ib_text) {
            doodleTextContainer.setVisibility(View.VISIBLE);
            actionContainer.setVisibility(View.GONE);
            // The input colour is matched to textColorIndex before the field takes focus.
            textInput.setTextColor(colorPalette.valueAt(textColorIndex));
            textInput.requestFocus();
        } else if (v.getId() == R.id.picture_ib_mosaic) {
            doodleView.setPen(new MosaicPen());
            // Mosaic brush width is 30 of the view's unit size, so it scales with the view.
            doodleView.setSize(30 * doodleView.getUnitSize());
            float scale = waterMosaicButton.isSelected() ? 0.25f : 0.1f;
            // Uses the block size of whichever mosaic button is currently selected.
            doodleView.setColor(createMosaicColor(scale));
            doodleView.setShape(DoodleShape.HAND_WRITE);
            // As with the pen, the panel closes only when the mosaic row is the one showing.
            if (colorMosaicContainer.getVisibility() == View.VISIBLE && mosaicContainer.getVisibility() == View.VISIBLE) {
                colorMosaicContainer.setVisibility(View.GONE);
                divideLine.setVisibility(View.GONE);
                penButton.setSelected(false);
                mosaicButton.setSelected(false);
                doodleView.setEditMode(true);
            } else {
                colorMosaicContainer.setVisibility(View.VISIBLE);
                divideLine.setVisibility(View.VISIBLE);
                colorContainer.setVisibility(View.GONE);
                mosaicContainer.setVisibility(View.VISIBLE);
                penButton.setSelected(false);
                mosaicButton.setSelected(true);
                doodleView.setEditMode(false);
            }
        } else if (v.getId() == R.id.ib_standard_mosaic) {
            standardMosaicButton.setSelected(true);
            waterMosaicButton.setSelected(false);
            // Changing the mosaic type rebuilds the mosaic colour from the current bitmap at the
            // new scale: 0.1 for standard, 0.25 for the other button.
            doodleView.setColor(createMosaicColor(0.1f));
        } else if (v.getId() == R.id.ib_water_mosaic) {
            standardMosaicButton.setSelected(false);
            waterMosaicButton.setSelected(true);
            doodleView.setColor(createMosaicColor(0.25f));
        } else if (v.getId() == R.id.picture_ib_crop) {
            // The flag must be set before save() so the save callback in initDoodleView takes the
            // crop branch.
            cropPending = true;
            doodleView.save();
        } else if (v.getId() == R.id.picture_ib_undo) {
            doodleView.undo();
        } else if (v.getId() == R.id.tv_doodle_cancel) {
            cancel();
        } else if (v.getId() == R.id.tv_doodle_complete) {
            // cropPending is false here, so onSaved hands the bitmap to saveDoodle.
            doodleView.save();
        } else if (v.getId() == R.id.tv_doodle_text_cancel) {
            doodleTextContainer.setVisibility(View.GONE);
            actionContainer.setVisibility(View.VISIBLE);
            // The input field is not cleared, so its text is still there when the panel opens
            // again.
            KeyboardUtils.hideSoftInput(this);
        } else if (v.getId() == R.id.tv_doodle_text_complete) {
            // The typed text is placed at the centre of the doodle view.
            addText(null, doodleView.getWidth() / 2, doodleView.getHeight() / 2);
            actionContainer.setVisibility(View.VISIBLE);
            doodleTextContainer.setVisibility(View.GONE);
            KeyboardUtils.hideSoftInput(this);
        } else if (v.getId() == R.id.ib_text_bg_switch) {
            // Only flips the button's selected state.
            if (this.textBgSwitch.isSelected()) {
                textBgSwitch.setSelected(false);
            } else {
                textBgSwitch.setSelected(true);
            }
        }
    }


    /**
     * Creates a text item at (x, y) from the input field, or replaces the text of the given item.
     * It does nothing while the activity is finishing or when the field is empty. A new item uses
     * the current text colour and the font_size_36 dimension, and it becomes the selected item.
     */
    private void addText(DoodleText item, float x, float y) {
        if (isFinishing()) {
            return;
        }

        String text = textInput.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (item == null) {
            DoodleText doodleText = new DoodleText(doodleView, text, getResources().getDimension(R.dimen.font_size_36), new DoodleColor(colorPalette.valueAt(textColorIndex)), x, y);
            doodleView.addItem(doodleText);
            selector.setSelectedItem(doodleText);
        } else {
            item.setText(text);
        }
        // Redraws the canvas so the new or changed text shows at once.
        doodleView.refresh();
    }


    /**
     * Opens the image picker dialog. On confirm, the first chosen path is decoded, with a quarter
     * of the doodle view's width and height passed as size bounds: 270 by 480 for a 1080 by 1920
     * view. A null decode leaves the canvas unchanged. With no item, a new sticker is placed at
     * (x, y) and selected. Otherwise the item's bitmap is swapped.
     */
    private void addEmotion(final DoodleBitmap item, final float x, final float y) {
        DialogController.showSelectImageDialog(this, new ImageSelectorView.ImageSelectorListener() {
            @Override
            public void onEnter(List<String> list) {
                final String path = list.get(0);
                Bitmap resultBmp = ImageUtils.createBitmapFromPath(path,
                        (int) (doodleView.getWidth() / 4),
                        (int) (doodleView.getHeight() / 4));
                if (resultBmp == null) {
                    return;
                }

                if (item == null) {
                    DoodleBitmap doodleSticker = new DoodleBitmap(doodleView, resultBmp, getResources().getDimension(R.dimen.widget_size_54), x, y);
                    doodleView.addItem(doodleSticker);
                    selector.setSelectedItem(doodleSticker);
                } else {
                    item.setBitmap(resultBmp);
                }

                doodleView.refresh();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 保存涂鸦，如果已经配置了保存路径，则使用配置的保存路径，否则保存到：<br>
     * /sdcard/DCIM/Doodle/当前时间戳.jpg
     */
    private void saveDoodle(Bitmap bitmap) {
        FileOutputStream outputStream = null;
        String savePath = doodleParams.mSavePath;

        boolean savePathIsDir = doodleParams.mSavePathIsDir;

        File file;

        // An empty value covers both null and "". When savePathIsDir is set, savePath is the
        // folder: /x/out gives /x/out/<millis>.jpg. Otherwise savePath itself is the file.
        if (TextUtils.isEmpty(savePath)) {
            // 既然没有配置保存的父路径，就使用默认的保存路径
            File dcimFile = new File(Environment.getExternalStorageDirectory(), "DCIM");
            File doodleFile = new File(dcimFile, "Doodle");
            file = new File(doodleFile, System.currentTimeMillis() + ".jpg");
        } else if (savePathIsDir) {
            // 配置了父路径
            File doodleFile = new File(savePath);
            file = new File(doodleFile, System.currentTimeMillis() + ".jpg");
        } else {
            file = new File(savePath);
        }

        File fileParent = file.getParentFile();
        // Creates any missing parent folders. A folder that already exists is left as it is.
        fileParent.mkdirs();

        try {
            outputStream = new FileOutputStream(file);
            // JPEG at quality 95 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);

            // 使保存的图片在系统相册显示
            ImageUtils.addImage(getContentResolver(), file.getAbsolutePath());

            Intent intent = new Intent();
            intent.putExtra(KEY_IMAGE_PATH, file.getAbsolutePath());
            // Any exception from opening, compressing or adding to the gallery ends in
            // RESULT_SAVE_FAILED with no path extra.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_SAVE_FAILED);
            finish();
        } finally {
            // finish() does not return from this method, so this block closes the stream on both
            // paths.
            Util.closeQuietly(outputStream);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with data for request 69 is handled. The output Uri extra's
        // path is decoded, and a new doodle view built from that bitmap replaces the old one.
        if (data != null && requestCode == 69 && resultCode == RESULT_OK) {  //处理裁剪逻辑
            Uri resultUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            Bitmap bitmap = ImageUtils.createBitmapFromPath(resultUri.getPath(), activity);
            // The old view is removed first, so the container holds a single doodle view. The new
            // one starts from initDoodleView's settings, not the pen or colour chosen on the old
            // one.
            doodleContainer.removeView(doodleView);
            initDoodleView(bitmap);
            // initDoodleView sets no touch listener, so the kept one must be attached again.
            doodleView.setOnTouchListener(doodleTouchListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same cancel() as the cancel button.
        cancel();
    }


    /**
     * Shrinks the current bitmap by sampleSize with filtering, then pairs it with a matrix that
     * scales it back up. Example: a 1000 by 800 image at 0.1 becomes 100 by 80, and the matrix
     * scale of 10 stretches each pixel over a 10 by 10 block. At 0.25 the result is 250 by 200
     * with 4 by 4 blocks.
     */
    private DoodleColor createMosaicColor(float sampleSize) {
        Matrix matrix = new Matrix();
        matrix.setScale(sampleSize, sampleSize);
        Bitmap bitmap = Bitmap.createBitmap(doodleView.getBitmap(), 0, 0, doodleView.getBitmap().getWidth(), doodleView.getBitmap().getHeight(), matrix, true);
        matrix.reset();
        matrix.setScale(1 / sampleSize, 1 / sampleSize);
        return new DoodleColor(bitmap, matrix);
    }


    @Deprecated
    public static void start(Activity context, String imagePath, String savePath, boolean savePathIsDir, int requestCode) {
        // Wraps the older arguments in DoodleParams and uses the parcelable overload.
        DoodleParams doodleParams = new DoodleParams();
        doodleParams.mImagePath = imagePath;
        doodleParams.mSavePath = savePath;
        doodleParams.mSavePathIsDir = savePathIsDir;
        start(context, doodleParams, requestCode);
    }

    @Deprecated
    public static void start(Activity context, String imagePath, int requestCode) {
        // Leaves the save path unset, so saveDoodle falls back to the DCIM folder.
        DoodleParams doodleParams = new DoodleParams();
        doodleParams.mImagePath = imagePath;
        start(context, doodleParams, requestCode);
    }

    public static void start(Activity context, DoodleParams doodleParams, int requestCode) {
        // Starts the editor for a result. saveDoodle answers with RESULT_OK and KEY_IMAGE_PATH, or
        // with RESULT_SAVE_FAILED.
        Intent intent = new Intent(context, PictureGraffitiActivity.class);
        intent.putExtra(KEY_DOODLE_PARAMS, doodleParams);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Pen with empty hooks; the mosaic look comes from the bitmap colour set alongside it. copy()
     * hands back this same instance.
     */
    private static class MosaicPen implements IDoodlePen {

        @Override
        public void config(IDoodleItem item, Paint paint) {

        }

        @Override
        public void drawHelpers(Canvas canvas, IDoodle doodle) {

        }

        @Override
        public IDoodlePen copy() {
            return this;
        }
    }
}
