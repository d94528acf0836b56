/*
 * Shows a submitted homework theme (its text, audio, pictures and other attachments) and lets the
 * user annotate its pictures before sending the annotations back as a comment. onCreate binds the
 * views, then reads the title and the MessageTheme from the intent, then builds the presenter and
 * fills the header. Tapping a picture's comment control asks for storage permission and opens
 * ImageCropHelper's editor on a cache file. onActivityResult uploads the edited file and appends
 * the uploaded URLs to correctPics, the list shared by the correction grid, the delete dialog and
 * the preview result. Submit goes through a confirm dialog and CorrectPresenter, and a successful
 * submit finishes with result code 257.
 */
package com.obteria.macyandlarry.activity.homework;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.AudioAdapter;
import com.obteria.macyandlarry.adapter.OtherAttachAdapter;
import com.obteria.macyandlarry.adapter.PicAttachAdapter;
import com.obteria.macyandlarry.adapter.homework.HomeworkPicAdapter;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.business.AttachUploader;
import com.obteria.macyandlarry.business.ShareDialogViews;
import com.obteria.macyandlarry.business.homework.upload.ImageUploadHelper;
import com.obteria.macyandlarry.business.homework.correct.mvp.CorrectDataSource;
import com.obteria.macyandlarry.business.homework.correct.mvp.CorrectPresenter;
import com.obteria.macyandlarry.business.homework.correct.mvp.HWCorrectView;
import com.obteria.macyandlarry.config.PermissionConfig;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.ImageDetailEntity;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.SampleResult;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.image.ImageCropHelper;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.DateUtil;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.RxPermissionUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.BaseListAdapter.OnInternalClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Subscriber;

/**
 * Serves as the HWCorrectView for CorrectPresenter. Clicks from the homework's audio, picture and
 * other-attachment grids arrive here, and so do long clicks on the corrected-picture grid.
 */
public class HWCorrectActivity extends BaseActivity implements HWCorrectView, BaseListAdapter.OnInternalClickListener
        , BaseListAdapter.OnInternalLongClickListener {
    private CorrectPresenter presenter;
    private ImageButton btnBack;
    private Button btnSubmit;
    TextView forWhoText;
    TextView senderText;
    TextView contentText;
    FixedGridView audioGrid;
    FixedGridView picGrid;
    FixedGridView otherGrid;
    LinearLayout correctResultLayout;
    TextView correctorNameText;
    FixedGridView correctPicGrid;
    private AudioPlayUtil audioPlayer;
    private ImageUploadHelper imageUploader;
    private AttachUploader attachUploader;
    String commentText = "";
    Context context;
    User user;
    MessageTheme theme;
    String title;
    /**
     * Holds the homework's own pictures, which are set only when the theme has at least one
     * picture. They are kept so that the big-image click can open a preview over the whole picture
     * group.
     */
    List<AttachDescription> picAttachments;
    String senderName;
    String studentName;
    ThemeComment comment;
    /**
     * Set just before the image editor is launched and read back in onActivityResult. A null value
     * or an empty file there is reported as a save failure.
     */
    File cacheImageFile;
    /**
     * Holds the annotated images in the order they were added. It backs picAdapter, and
     * submitComment sends it as the comment's attachments. The tv_pic_comment click keeps it at 9
     * entries or fewer.
     */
    List<AttachDescription> correctPics = new ArrayList<AttachDescription>();
    PicAttachAdapter picAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hw_correct);
        context = this;
        user = ProcessUtil.getUser(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The order matters: initIntentData writes into views that initViews looks up, and
        // initPresenters reads theme.sender_id, which initIntentData sets.
        initViews();
        initIntentData();
        initPresenters();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any playing attachment audio when the screen leaves the foreground, so playback
        // does not go on behind other screens.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stopMusic();
        }
    }

    private void initViews() {
        btnBack = (ImageButton) findViewById(R.id.image_btn_left);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener((v) -> onBackClick(v));
        btnSubmit = (Button) findViewById(R.id.btn_right);
        btnSubmit.setText(R.string.hw_correct_submit);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setOnClickListener((v) -> onSubmitClick(v));

        forWhoText = (TextView) findViewById(R.id.tv_hw_for_who);
        senderText = (TextView) findViewById(R.id.tv_hw_sender);
        contentText = (TextView) findViewById(R.id.tv_hw_content);
        audioGrid = (FixedGridView) findViewById(R.id.fgv_send_hw_audio);
        picGrid = (FixedGridView) findViewById(R.id.fgv_send_hw_pics);
        otherGrid = (FixedGridView) findViewById(R.id.fgv_send_hw_other);
        correctResultLayout = (LinearLayout) findViewById(R.id.ll_show_correct_result);
        correctorNameText = (TextView) findViewById(R.id.tv_corrector_name);
        correctPicGrid = (FixedGridView) findViewById(R.id.fgv_correct_pics);

        // setNestedScrollingEnabled exists only from API 21. Turning it off lets the fixed grids
        // scroll with the outer page instead of on their own.
        if (Build.VERSION.SDK_INT >= 21) {
            audioGrid.setNestedScrollingEnabled(false);
            picGrid.setNestedScrollingEnabled(false);
            otherGrid.setNestedScrollingEnabled(false);
        }

        correctorNameText.setOnClickListener((v) -> onTitleClick(v));
        // The result panel stays hidden until at least one annotated image exists.
        setResultState(0);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSubmitClick(View v) {
        confirmSubmit();
    }

    private void onTitleClick(View v) {
        toggleResultPanel();
    }

    private void initIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            theme = (MessageTheme) bundle.getSerializable("data");
            // Runs after theme is assigned, because the content split reads its text and
            // attachment list.
            showCorrectContent();
            ((TextView) findViewById(R.id.title)).setText(title);
            // The adapter is built over correctPics. Every later change to that list is followed
            // by notifyDataSetChanged on this adapter. Taps on a corrected image go to the preview
            // listener, and long taps go to the delete dialog in this class.
            picAdapter = new PicAttachAdapter(context, correctPics);
            picAdapter.setOnInViewClickListener(R.id.iv_send_notice_img, internalClickListener);
            picAdapter.setOnInViewLongClickListener(R.id.iv_send_notice_img, this);
            correctPicGrid.setAdapter(picAdapter);
        }
    }

    private void initPresenters() {
        audioPlayer = new AudioPlayUtil(this);
        presenter = new CorrectPresenter(new CorrectDataSource(), this);
        imageUploader = new ImageUploadHelper();
        attachUploader = new AttachUploader();
        // Both names are looked up from the same sender_id. fillHeader then uses them, so it must
        // run after these two calls.
        senderName = presenter.getSenderName(theme.sender_id);
        studentName = presenter.getStudentName(theme.sender_id);
        fillHeader();
    }

    private void showCorrectContent() {
        if (theme != null) {
            contentText.setText(theme.text);
            if (theme.getAttach_list() != null && theme.getAttach_list().size() > 0) {
                List<AttachDescription> audioList = new ArrayList<AttachDescription>();
                List<AttachDescription> picList = new ArrayList<AttachDescription>();
                List<AttachDescription> otherList = new ArrayList<AttachDescription>();

                // Each attachment is checked as audio, then as picture, then as other, and lands
                // in the first group that matches. An attachment that matches none of the three is
                // not shown.
                for (AttachDescription descrip : theme.getAttach_list()) {
                    if (descrip.isAudio()) {
                        audioList.add(descrip);
                    } else if (descrip.isPic()) {
                        picList.add(descrip);
                    } else if (descrip.isOther()) {
                        otherList.add(descrip);
                    }
                }
                // A group with no entries hides its grid. A theme with no attachments at all hides
                // all three grids in the else branch below.
                if (audioList.size() > 0) {
                    AudioAdapter audioAdapter = new AudioAdapter(getActivity(), audioList);
                    audioAdapter.setOnInViewClickListener(R.id.ll_voice_layout, this);
                    audioGrid.setAdapter(audioAdapter);
                } else {
                    audioGrid.setVisibility(View.GONE);
                }
                if (picList.size() > 0) {
                    this.picAttachments = picList;
                    HomeworkPicAdapter picAdapter = new HomeworkPicAdapter(getActivity(), picList);
                    picAdapter.setOnInViewClickListener(R.id.iv_send_notice_big_img, this);
                    picAdapter.setOnInViewClickListener(R.id.tv_pic_comment, this);
                    picGrid.setAdapter(picAdapter);
                    // Called after setAdapter because fitGridHeight measures the items through the
                    // grid's adapter.
                    fitGridHeight(picGrid);
                } else {
                    picGrid.setVisibility(View.GONE);
                }

                if (otherList.size() > 0) {
                    OtherAttachAdapter otherAdapter = new OtherAttachAdapter(getActivity(), otherList);
                    otherAdapter.setOnInViewClickListener(R.id.ll_other_attach_layout, this);
                    otherGrid.setAdapter(otherAdapter);
                } else {
                    otherGrid.setVisibility(View.GONE);
                }
            } else {
                audioGrid.setVisibility(View.GONE);
                picGrid.setVisibility(View.GONE);
                otherGrid.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void OnInternalClick(View v, View view, Integer position, Object valuess) {
        // The clicked row's data is always treated as an AttachDescription. The switch picks the
        // action from the id of the child view that was clicked.
        AttachDescription attachData = (AttachDescription) valuess;
        switch (view.getId()) {
            case R.id.ib_send_notice_audio:
                audioPlayer.playMusic(attachData.source_url, (ImageButton) view);
                break;
            case R.id.ll_voice_layout:
                ImageButton ib_voice_anim = (ImageButton) view.findViewById(R.id.ib_voice_anim);
                // Sets the idle and animating icons before playback starts, so the voice row's
                // button animates while the clip plays.
                audioPlayer.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
                audioPlayer.playMusic(attachData.source_url, ib_voice_anim);
                break;
            case R.id.ll_other_attach_layout:
                ActivityDelayHelper.openUrl(getActivity(), attachData.getSource_url());
                break;
            case R.id.iv_send_notice_big_img:
                // Opens the homework's pictures starting at the tapped position.
                ActivityDelayHelper.previewImages(getActivity(), 0, picAttachments, position);
                break;
            case R.id.tv_pic_comment:
                // Caps corrections at 9. For example, with 9 entries already in correctPics a
                // tenth tap shows the formatted warning and returns before any permission prompt
                // or editor launch.
                if (correctPics.size() >= 9) {
                    showToast(String.format(getString(R.string.hw_correct_max_warning), 9));
                    return;
                }
                // The editor starts from the full-size source image, not the thumbnail.
                cacheImageFromUrl(attachData.getSourseImgUrl());
                break;
        }
    }

    /**
     * The correction grid uses its own listener so its image taps open a preview of correctPics.
     * Taps on the homework grids are handled in OnInternalClick instead.
     */
    private OnInternalClickListener internalClickListener = (v, view, position, valuess) -> onPicItemClick(v, view, position, valuess);

    private void onPicItemClick(View v, View view, Integer position, Object valuess) {
        switch (view.getId()) {
            case R.id.iv_send_notice_img:
                // Previews the annotated images, starting at the tapped one.
                ActivityDelayHelper.previewImages(getActivity(), 1, correctPics, position);
                break;
        }
    }

    @Override
    public void onInternalLongClick(View v, final View view, final Integer position, Object valuess) {
        ShareDialogViews shareHolder = DialogUtil.getInstance().shareNoticeInfo(context, view, R.layout.share_dialog, "");
        final Dialog dialog = shareHolder.getDialog();
        shareHolder.getDivider().setVisibility(View.GONE);
        shareHolder.getCancelButton().setText("取消");
        shareHolder.getDeleteButton().setBackgroundResource(R.drawable.popup_side_l);
        shareHolder.getCancelButton().setOnClickListener((v1) -> dialog.dismiss());
        shareHolder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.getId() == R.id.iv_send_notice_img) {
                    // The size check skips removal when the captured position no longer exists,
                    // for example after an earlier delete shortened the list.
                    if (correctPics.size() > position) {
                        // intValue() makes this call List.remove(int), which removes by index.
                        // Passing the Integer itself would call remove(Object), which would look
                        // for an equal element and remove nothing.
                        correctPics.remove(position.intValue());
                    }
                    picAdapter.notifyDataSetChanged();
                    if (correctPics.isEmpty()) {
                        // When the last annotated image is removed, the result panel is hidden
                        // again.
                        setResultState(0);
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /****************************** CorrectView Render ==============================*/

    @Override
    public void onCorrectSuccess(ThemeComment comment) {
        showToast(getResources().getString(R.string.hw_correct_ok));
        Intent it = new Intent();
        // Returns the homework id and the saved comment to the caller under result code 257, then
        // closes the screen.
        it.putExtra("hw_id", theme.id);
        it.putExtra("result", comment);
        setResult(257, it);
        finish();
    }

    @Override
    public void showLoading() {
        // The same loading dialog covers both the comment submit and the image upload in
        // uploadAndAttach.
        showProgressDialog("正在提交...");
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void onSubmitError(VolleyError error) {
        showToast(new ErrorMessageParser().getErrorMessage(getActivity(), error));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch handles an OK result for request 256 from the editor. The edited image is
        // expected in cacheImageFile, and a length above zero confirms that something was written
        // there.
        if (resultCode == RESULT_OK && requestCode == 256) {
            if (cacheImageFile != null && cacheImageFile.length() > 0) {
                // An image that fails the uploader's size check is rejected with a toast and is
                // not uploaded.
                if (!imageUploader.checkSize(cacheImageFile)) {
                    showToastRes(R.string.toast_img_max);
                    return;
                }
                List<String> pathList = new ArrayList<>();
                pathList.add(cacheImageFile.getAbsolutePath());
                uploadAndAttach(pathList);
            } else {
                c_showSaveFailed();
            }
        } else if ((requestCode == 256 && resultCode == 256 && data != null)) {
            List<ImageDetailEntity> imageViews = (List<ImageDetailEntity>) data.getSerializableExtra("image_data");
            // The size guard keeps correctPics.get(i) in range. For example, with 3 corrected
            // images and flags true, false, true, the first and third are kept and the second is
            // dropped.
            if (imageViews != null && correctPics.size() >= imageViews.size()) {
                List<AttachDescription> tempData = new ArrayList<AttachDescription>();
                for (int i = 0; i < imageViews.size(); i++) {
                    if (imageViews.get(i).isSeleted) {
                        tempData.add(correctPics.get(i));
                    }
                }
                correctPics.clear();
                correctPics.addAll(tempData);
                picAdapter.notifyDataSetChanged();
                if (correctPics.isEmpty()) {
                    setResultState(0);
                }
            }
        }
    }

    private void c_showSaveFailed() {
        // The toast shows the total size of external storage in bytes next to a fixed path.
        showToast("照片保存失败(总空间:" + Environment.getExternalStorageDirectory().getTotalSpace() + " 路径:/unxin/images/origina/)");
    }

    /****************************** Assistants ==============================*/

    private void fillHeader() {
        // Builds a "<student>'s homework" style title, and a sender line of the sender's name, a
        // fixed submitted label and the short creation time.
        forWhoText.setText(studentName + "的作业");
        StringBuilder builder = new StringBuilder(senderName).append(" ").append("提交于").append(formatCreateTime(theme));
        senderText.setText(builder.toString());
        String name = studentName;
        correctorNameText.setText("批改" + name + "的作业");
    }

    /**
     * Refuses to submit without at least one annotated image. Otherwise it builds a ThemeComment
     * from the current user and the theme and hands it to the presenter.
     */
    private void submitComment() {
        if (correctPics.isEmpty()) {
            showToast("请批改后再提交！");
            return;
        }
        comment = new ThemeComment();
        comment.user_id = user.getUserId();
        comment.true_name = user.getRealName();
        // One date string serves both the generated comment text and create_at, so the two always
        // agree.
        String curDate = DateUtil.getCurDate(System.currentTimeMillis());
        comment.content = String.format(getString(R.string.hw_correct_pic_hint), curDate);
        comment.create_at = curDate;
        comment.theme_id = theme.id;
        comment.setAttach_list(correctPics);
        presenter.submit(theme, comment);
    }

    private void toggleResultPanel() {
        // isShown is true only when the grid and all of its ancestors are visible. A visible grid
        // is folded to state 1, and a hidden one is expanded to state 2.
        if (correctPicGrid.isShown()) {
            setResultState(1);
        } else {
            setResultState(2);
        }
    }


    /**
     * Turns a stored image path into something Uri.parse can load. An empty or null url, or any
     * url when isLocal is true, comes back unchanged.
     */
    private String resolveImageUrl(boolean isLocal, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!isLocal) {
            if (url.startsWith("/cache")) {
                url = Init.getInstance().getDownLoadBaseUrl() + url;
            } else if (url.startsWith("/storage") || url.startsWith("/mnt/sdcard")) {
                url = "file://" + url;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                LogUtil.v("common http/https url.");
            } else {
                // Any other relative path is joined to the user's domain URL with a slash. For
                // example, "a/b.jpg" becomes that URL followed by "/a/b.jpg".
                url = user.getDomain().getHdxx_url() + "/" + url;
            }
        }
        return url;
    }

    private void setResultState(int state) {
        // 0 - not visible
        // 1 - only result title
        // 2 - show result image
        switch (state) {
            case 0:
                // INVISIBLE, not GONE, so the panel still takes its space in the layout while
                // hidden.
                correctResultLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                correctResultLayout.setVisibility(View.VISIBLE);
                correctPicGrid.setVisibility(View.GONE);
                // State 1 shows only the title line with the up arrow. State 2 also shows the
                // images and uses the down arrow.
                updateCorrectorIcon(true);
                break;
            case 2:
                correctResultLayout.setVisibility(View.VISIBLE);
                correctPicGrid.setVisibility(View.VISIBLE);
                updateCorrectorIcon(false);
                break;
        }
    }

    private void updateCorrectorIcon(boolean fold) {
        Drawable nav_up;
        if (fold) {
            nav_up = context.getResources().getDrawable(R.drawable.ico_fold_up);
        } else {
            nav_up = context.getResources().getDrawable(R.drawable.ico_fold_down);
        }
        // setCompoundDrawables draws a drawable only if its bounds are already set. The drawable's
        // minimum size is used so the arrow appears at its natural size.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        correctorNameText.setCompoundDrawables(nav_up, null, null, null);
    }

    private String formatCreateTime(MessageTheme theme) {
        String addTime = "";
        try {
            // Reparses create_at from "yyyy-MM-dd HH:mm" into "MM-dd HH:mm", which drops the year.
            // If parsing throws, the empty default is returned and the header shows no time.
            Date date = StringUtil.getDateFromStr(theme.create_at, "yyyy-MM-dd HH:mm");
            addTime = StringUtil.getDateStrFromDate(date, "MM-dd HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addTime;
    }

    /**
     * Uploads the edited file or files, then turns each result into a type "1001" attachment
     * holding the thumbnail and original URLs.
     */
    private void uploadAndAttach(List<String> pathList) {
        showLoading();
        imageUploader.upload(pathList).subscribe(new Subscriber<List<SampleResult>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the loading dialog is closed and the raw exception text is shown.
                // correctPics stays unchanged.
                HWCorrectActivity.this.hideLoading();
                HWCorrectActivity.this.showToast(e.toString());
            }

            @Override
            public void onNext(List<SampleResult> sampleResults) {
                HWCorrectActivity.this.hideLoading();
                List<AttachDescription> attachData = new ArrayList<AttachDescription>();
                for (SampleResult data : sampleResults) {
                    AttachDescription attachData2 = new AttachDescription();
                    attachData2.type = "1001";
                    attachData2.setThumbImgUrl(data.thumbnail);
                    attachData2.setSourseImgUrl(data.origina);
                    attachData.add(attachData2);
                }
                // The new attachments are appended after any earlier ones, so the order of
                // annotation is kept.
                correctPics.addAll(attachData);
                // The adapter refresh and the expansion of the panel to state 2 are posted to the
                // UI thread, because they touch views.
                HWCorrectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        picAdapter.notifyDataSetChanged();
                        setResultState(2);
                    }
                });
                // The whole correctPics list is handed to attachUploader, not only the images just
                // added.
                attachUploader.upload(correctPics);
            }
        });
    }

    /**
     * Sets the grid's height to fit all of its items, so the grid does not need to scroll inside
     * the page.
     */
    private void fitGridHeight(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int gvCount = listAdapter.getCount();
        // Each item is measured with unspecified width and height, and the heights are added as if
        // the grid had one column.
        for (int i = 0; i < gvCount; i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Adds the spacing between items. For example, 3 items of 100 px each with 10 px spacing
        // give 300 + 2 × 10 = 320 px.
        params.height = totalHeight + (gridView.getVerticalSpacing() * (listAdapter.getCount() - 1));
        gridView.setLayoutParams(params);
    }

    /**
     * Submit runs only from the OK action of this dialog. Cancel just closes the dialog.
     */
    private void confirmSubmit() {
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle(R.string.alert_dialog_title)
                .setMessage(R.string.hw_correct_dialog_hint)
                .addAction(R.string.alert_dialog_cancel, (dialog, index) -> dialog.dismiss())
                .addAction(R.string.alert_dialog_ok, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        submitComment();
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void cacheImageFromUrl(final String url) {
        // The editor is opened only after storage permission is granted. If permission is denied,
        // nothing happens.
        RxPermissionUtil.getInstance().request(this, PermissionConfig.STORAGE_PERMISSIONS, "使用批注功能，需要申请存储权限，是否申请？", R.string.permission_store_refuse_for_cache, new RxPermissionUtil.CheckPermissionListener() {
            @Override
            public void onGrant() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(resolveImageUrl(false, url));
                        // A random UUID file name in the app cache directory gives each edit its
                        // own output file. The file is kept in cacheImageFile so onActivityResult
                        // can find the edited image.
                        cacheImageFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
                        // The editor loads the resolved remote or file URI and is told to write
                        // its output to the cache file path.
                        ImageCropHelper.getInstance().startEdit(HWCorrectActivity.this, uri, cacheImageFile.getAbsolutePath());
                    }
                });
            }

            @Override
            public void onDenied() {
            }
        });
    }
}
