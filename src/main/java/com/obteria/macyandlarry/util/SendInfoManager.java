/*
 * Runs a message composer that collects text, audio recordings, pictures and one small video, and
 * shows them through adapters bound to views found in a supplied layout. Camera shots, gallery
 * picks and pictures from the small-video screen all go through SampleTask, which resamples each
 * file off the main thread and then appends the results with addPicList, which may also upload
 * them. The picture list ends with a sentinel "add" tile that opens the bottom action window; the
 * tile is present while fewer than nine attachments exist and is removed once nine are reached. A
 * layout must be bound, through the first constructor or setViewLayout, before the media methods
 * are used. The host must forward onActivityResult so that preview and video results arrive here.
 */
package com.obteria.macyandlarry.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.AudioAdapter;
import com.obteria.macyandlarry.adapter.NoticeAttachAdapter;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.messages.SmallVideoActivity;
import com.obteria.macyandlarry.activity.messages.VideoPreviewActivity;
import com.obteria.macyandlarry.business.ShareDialogViews;
import com.obteria.macyandlarry.business.AttachUploader;
import com.obteria.macyandlarry.config.PermissionConfig;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.ImageDetailEntity;
import com.obteria.macyandlarry.entity.SampleResult;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.galleryfinal.CoreConfig;
import com.valrivel.common.galleryfinal.FunctionConfig;
import com.valrivel.common.galleryfinal.GalleryFinal;
import com.valrivel.common.galleryfinal.listener.GlidePauseOnScrollListener;
import com.valrivel.common.galleryfinal.loader.GlideImageLoader;
import com.valrivel.common.galleryfinal.model.PhotoInfo;
import com.valrivel.common.permission.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 *
 * 发表消息 业务辅助类 (语音  图片  文字功能实现)
 *
 */
public class SendInfoManager  implements View.OnClickListener,BottomPopWindow.OnItemListener,
        RecordPopupWindowUtil.OnItemListener,BaseListAdapter.OnInternalClickListener,
        BaseListAdapter.OnInternalLongClickListener {

    /**
     * Result codes from the small-video screen; onActivityResult compares the video and picture
     * codes against the result of the REQUEST_SMALL_VIDEO request.
     */
    public static final int RESULT_CODE_ERROR = 103;
    public static final int RESULT_CODE_PICTURE = 101;
    public static final int RESULT_CODE_VIDEO=102;
    /**
     * REQUEST_PHOTO and REQUEST_CAMERA are passed to GalleryFinal and checked again in its
     * callbacks; REQUEST_SMALL_VIDEO is the activity request code matched in onActivityResult.
     */
    private final static int REQUEST_PHOTO = 3;
    private final static int REQUEST_CAMERA = 4;
    private final static int REQUEST_SMALL_VIDEO = 5;

    private Context mContext;
    private View mViewLayout;
    private Activity mActivity;

    /**
     * Handed to AudioAdapter and counted by checkAllAtach and getMaxAttach toward the
     * nine-attachment limit.
     */
    private List<AttachDescription> mAudioData = new ArrayList<>();
    /**
     * Real pictures followed by addAttachItem while under the limit; addAttach and addPicList
     * insert at size()-1 so new pictures land before the add tile.
     */
    private List<AttachDescription> mPicData = new ArrayList<>();
    private AudioAdapter mAudioAdapter;
    private NoticeAttachAdapter mPicAdapter;
    private FixedGridView mAudioListView;
    private FixedGridView mPicGridView;
    private EditText mEditText;
    private BottomPopWindow bottomPopWindow;
    private RecordPopupWindowUtil audioRecordUtil;
    /**
     * Sentinel marked isAdd in initView; contains and remove look for this exact item, and
     * getAttachList strips it so callers only see real attachments.
     */
    private  AttachDescription addAttachItem = new AttachDescription();
    private TextView mMediaHint;
    private AudioPlayUtil audioPlayUtil;

    /**
     * Index 0 holds the recorded video path and index 1 its first-frame picture; onClick reads
     * them in that order.
     */
    private List<AttachDescription> videoData = new ArrayList<>();    //存入视频和缩略图
    private File tmpFile;
    /**
     * When true, addPicList and saveRecord pass their lists to AttachUploader as soon as items are
     * added; defaults to true.
     */
    private boolean uploadAttach = true;
    private AttachUploader mUploadImpl;
    private RelativeLayout mSmallVideoLayout;  //包含所有小视频的布局
    private ImageView mVideoFirstFrame;

    private SendInfoManagerListener mListener;




    public interface SendInfoManagerListener{
        void smLoading();
        void smhideLoading();
    }




    /**
     * Binds views at once; the context is cast to Activity, so passing any other Context throws
     * ClassCastException.
     */
    public SendInfoManager(Context context, View viewLayout, SendInfoManagerListener listener){
        mContext = context;
        mActivity = (Activity)mContext;
        mViewLayout = viewLayout;
        mListener = listener;
        initView();
        mUploadImpl = new AttachUploader();
    }

    /**
     * 如用户自己本页面的布局界面 需要该构造函数初始化
     */
    public SendInfoManager(Context context, SendInfoManagerListener listener){
        // Skips initView, so the popup windows, adapters and audio player stay null until
        // setViewLayout is called.
        mContext = context;
        mActivity = (Activity)mContext;
        mListener = listener;
        mUploadImpl = new AttachUploader();
    }

    public void setViewLayout(View viewLayout) {
        // Pair with the two-argument constructor; initView builds fresh helper objects and
        // adapters on each call.
        mViewLayout = viewLayout;
        initView();
    }

    /**
     * 设置是否录制小视频
     */
    public void setSmallVideoMode(boolean flag){
        // No-op until initView has created the window.
        if(bottomPopWindow != null){
            bottomPopWindow.setSmallVideoMode(flag);
        }
    }

    /**
     * 设置是否显示语音按钮
     */
    public void setRecordHidden(boolean flag){
        if(bottomPopWindow != null){
            bottomPopWindow.setRecordHidden(flag);
        }
    }

    /**
     * 初始化界面
     */
    private void initView(){
        // Built before the layout check, so openCamera, openRecord and the mode setters have their
        // windows even if mViewLayout is null.
        audioPlayUtil = new AudioPlayUtil(mContext);
        bottomPopWindow = new BottomPopWindow(mContext,this);
        audioRecordUtil = new RecordPopupWindowUtil(mContext,this);
        if(mViewLayout != null){
            mEditText = (EditText) mViewLayout.findViewById(R.id.et_edit_message);
            mEditText.addTextChangedListener(intpuTextWatcher);
            mMediaHint = (TextView) mViewLayout.findViewById(R.id.tv_input_hint);
            mAudioListView = (FixedGridView) mViewLayout.findViewById(R.id.lv_voice_list);
            mPicGridView = (FixedGridView) mViewLayout.findViewById(R.id.fgv_pic_list);
            mSmallVideoLayout = (RelativeLayout)mViewLayout.findViewById(R.id.rl_small_video);
            mVideoFirstFrame = (ImageView)mViewLayout.findViewById(R.id.iv_video_first_frame);
            mAudioAdapter =new AudioAdapter(mContext,mAudioData);
            mAudioAdapter.setOnInViewClickListener(R.id.ll_voice_layout,this);   //语音播放
            mAudioAdapter.setOnInViewLongClickListener(R.id.ll_voice_layout,this);
            // Taps on the video tile reach onClick, which opens the preview.
            mSmallVideoLayout.setOnClickListener(this);

            if(mAudioListView != null){
                mAudioListView.setAdapter(mAudioAdapter);
            }
            // Seeds the grid with only the add tile; setMediaData and removeAttach treat a picture
            // list of size 1 as "no pictures yet" and show the hint.
            addAttachItem.isAdd = true;
            mPicData.add(addAttachItem);
            mPicAdapter = new NoticeAttachAdapter(mContext,mPicData);
            mPicAdapter.setOnInViewClickListener(R.id.iv_send_notice_img,this);   //图片点击
            mPicAdapter.setOnInViewLongClickListener(R.id.iv_send_notice_img,this);   //图片长摁
            mPicGridView.setAdapter(mPicAdapter);
        }
    }

    //输入字数限制
    private TextWatcher intpuTextWatcher = new TextWatcher() {
        // Caps input at INPUT_NUM characters: temp is the sequence captured in beforeTextChanged,
        // and afterTextChanged trims anything past the cap.
        private static final int INPUT_NUM = 500;
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: if the length reads 520, the toast shows and characters 500 to 519 are
            // deleted, leaving 500. The delete fires the watcher again, and that nested pass finds
            // 500, which is not above the cap, so it stops.
            if (temp.length() > INPUT_NUM) {
                showToast("最多输入" + INPUT_NUM + "个字");
                s.delete(INPUT_NUM,temp.length());
            }
        }
    };

    /**
     * hint文字显示
     */
    public void setTextHint(String hint) {
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
    }

    /**
     * hint文字显示
     */
    public void setTextHint(int hintRes) {
        if (mEditText != null) {
            mEditText.setHint(hintRes);
        }
    }

    /**
     * hint文字显示
     */
    public void onEmptyTextAction(SpannableString s) {
        if (mEditText != null) {
            mEditText.setHint(s);
            mEditText.requestFocus();
            // The keyboard is shown with the application context after focus is requested, so the
            // hint appears in a focused field.
            ActivityDelayHelper.showKeyboard(mContext.getApplicationContext(), mEditText);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (mEditText != null) {
            ActivityDelayHelper.hideKeyboard(mContext, mEditText);
        }
    }

    /**
     * 获取EditText内容
     */
    public String getTextContent() {
        // Returns trimmed text, or an empty string when no layout was bound.
        return mEditText != null ? mEditText.getText().toString().trim() : "";
    }

    /**
     * 设置EditText内容
     */
    public void setTextContent(String text) {
        if (mEditText != null) {
            mEditText.setText(text);
        }
    }


    public void release() {
        // Stops any voice clip started from the audio list; call it when the host screen goes
        // away.
        if (audioPlayUtil != null) audioPlayUtil.stopMusic();
    }

    @Override
    public void OnInternalClick(View parentV, View v, Integer position, Object values) {
        final AttachDescription item = (AttachDescription) values;
        switch (v.getId()) {
            case R.id.ll_voice_layout:
                ImageButton voiceButton = (ImageButton) v.findViewById(R.id.ib_voice_anim);
                audioPlayUtil.configResource(R.drawable.sound_con3, R.drawable.animation_voice);
                audioPlayUtil.playMusic(item.source_url, voiceButton);
                break;
            case R.id.iv_send_notice_img:
                if(item.isAdd){
                    // The keyboard is hidden first, then the action window is shown anchored to
                    // mViewLayout.
                    hideKeyboard();
                    bottomPopWindow.showActionWindow(mViewLayout,mContext);
                }else{
                    ActivityDelayHelper.previewImages(mContext,1,mPicData,position);
                }
                break;
        }
    }

    @Override
    public void onInternalLongClick(View parentV, final View v, final Integer position, Object values) {
        final AttachDescription item = (AttachDescription) values;
        if(!item.isAdd){
            ShareDialogViews shareDialog = DialogUtil.getInstance().shareNoticeInfo(mContext,v,R.layout.share_dialog,"");
            final Dialog dialog = shareDialog.getDialog();
            shareDialog.getDivider().setVisibility(View.GONE);
            shareDialog.getCancelButton().setText("取消");
            shareDialog.getDeleteButton().setBackgroundResource(R.drawable.popup_side_l);
            shareDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    dialog.dismiss();
                }
            });
            shareDialog.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // Both cases call removeAttach, which chooses the audio or picture list by
                    // item.type, not by the view id; a view with any other id only dismisses the
                    // dialog.
                    switch (v.getId()){
                        case R.id.ll_voice_layout:
                            removeAttach(item,position);  //删除某个语音
                            break;
                        case R.id.iv_send_notice_img:       //删除某张图片
                            removeAttach(item,position);
                            break;
                    }

                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 判断是否采样失败
     */
    public static boolean isSampleFail(List<SampleResult> result){
        // Returns true at the first unsuccessful result; an empty list yields false, and a null
        // list throws NullPointerException.
        for(SampleResult item : result){
            if(!item.isSuccess()){
                return true;
            }
        }
        return false;
    }

    /**
     * 设置上传附件模式
     * @param upload true 上传   false 不上传
     */
    public void setUploadAttach(boolean upload){
        this.uploadAttach = upload;
    }

    /**
     * Audio items come first, then pictures, with the add sentinel removed; the video is not
     * included and is read through getVideoAttach.
     */
    public List<AttachDescription> getAttachList(){
        List<AttachDescription> attachList = new ArrayList<>();
        attachList.addAll(mAudioData);
        attachList.addAll(mPicData);
        attachList.remove(addAttachItem);
        return attachList;
    }
    
    public  List<AttachDescription> getVideoAttach(){
        // Returns the field itself, so callers see later additions and the clear done in
        // onActivityResult.
        return videoData;
    }


    /**
     * 检查图片大小
     */
    private boolean checkImgSize(File file){
        //大于20M不允许添加
        return file != null && file.exists() && file.length()<=20*1024*1024;
    }

    /**
     * 检查附件总数是否少于9个
     */
    private boolean checkAllAtach(){
        // Counts real attachments as audio plus pictures, minus one for the sentinel when present.
        // Example: 3 audio items and a picture list of 6 entries including the sentinel gives 3 +
        // 5 = 8, which is below 9, so more may be added. The small video is not counted.
        int audioCnt = mAudioData.size();
        int picCnt=mPicData.size();
        if(mPicData.contains(addAttachItem)){
            picCnt = mPicData.size()-1;
        }
        int allAtach = audioCnt + picCnt;
        return allAtach< 9;
    }

    /**
     * 获取最大还可以添加的资源数量
     */
    private int getMaxAttach(){
        // Same count as checkAllAtach, returned as free slots. Example: 2 audio items and 4 real
        // pictures leave 9 - 6 = 3, which openPhotos uses as the gallery's multi-select limit.
        int audioCnt = mAudioData.size();
        int picCnt=mPicData.size();
        if(mPicData.contains(addAttachItem)){
            picCnt = mPicData.size()-1;
        }
        int allAtach = audioCnt + picCnt;
        return 9-allAtach;
    }

    /**
     * 设置已有的图片和语音附件
     */
    public void setMediaData(List<AttachDescription> mediaData){
        // The picture list is cleared, which also drops the sentinel, while incoming audio items
        // are appended to mAudioData as it stands. Items that are neither picture nor audio are
        // ignored.
        mPicData.clear();
        for(AttachDescription item : mediaData){
            if(item.isPic()){
                mPicData.add(item);
            }else if(item.isAudio()){
                mAudioData.add(item);
            }
        }

        mAudioAdapter.setList(mAudioData);

        mPicAdapter.setList(mPicData);

        // Puts the add tile back at the end only when room remains and it is not already present,
        // so it never appears twice.
        if(checkAllAtach() && !mPicData.contains(addAttachItem)){
            mPicData.add(mPicData.size(),addAttachItem);
            mPicAdapter.notifyDataSetChanged();
        }

        // Example: mediaData with two audio items and no pictures leaves mPicData as just the
        // sentinel, size 1, so the hint shows; audio items do not affect the hint.
        if(mMediaHint != null ) mMediaHint.setVisibility(mPicData.size() == 1 ? View.VISIBLE:View.GONE);
    }

    @Override
    public void openCamera() {

        // Invoked from BottomPopWindow when the user chooses the camera.
        processCamera();  //打开相机
    }

    private void processCamera() {
        // The permission result arrives asynchronously; the attachment limit is checked only after
        // permission is granted, and GalleryFinal is reinitialised with this context before each
        // camera launch.
        RxPermissions.getInstance(mContext).request(PermissionConfig.CAMERA_PERMISSIONS).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if(aBoolean){
                    com.obteria.macyandlarry.util.LogUtil.d("所有权限允许");
                    if(!checkAllAtach()) {
                        showToast("最多9个附件");
                        return;
                    }
                    FunctionConfig functionConfig = new FunctionConfig.Builder()
                            .setMutiSelectMaxSize(9)
                            .setEnableEdit(true)
                            .setEnableCrop(true)
                            .build();
                    GlideImageLoader imageLoader = new GlideImageLoader();
                    CoreConfig coreConfig = new CoreConfig.Builder(mContext, imageLoader, null)
                            .setFunctionConfig(functionConfig)
                            .setPauseOnScrollListener(new GlidePauseOnScrollListener(false, true))
                            .build();
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.openCamera(REQUEST_CAMERA, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                        @Override
                        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                            // Only the first returned photo is used. A file with length 0 is
                            // treated as a failed save, and the toast reports total and usable
                            // space on external storage.
                            if (reqeustCode == REQUEST_CAMERA && resultList != null && !resultList.isEmpty()) {
                                File imageFile = new File(resultList.get(0).getPhotoPath());
                                if(imageFile != null && imageFile.length()>0){
                                    // 20*1024*1024 = 20,971,520 bytes; a larger file is rejected
                                    // before any resampling starts.
                                    if(!checkImgSize(imageFile)){
                                        showToast(R.string.toast_img_max);
                                        return;
                                    }
                                    List<String> originalPath = new ArrayList<>();
                                    originalPath.add(imageFile.getAbsolutePath());
                                    SampleTask task = new SampleTask(originalPath);  //添加到采样任务 进行采样
                                    task.execute();
                                }else{
                                    String str = "总空间:" + Environment.getExternalStorageDirectory().getTotalSpace() + " " +
                                            "可用空间:" + Environment.getExternalStorageDirectory().getUsableSpace() + " 路径:/unxin/images/origina/";
                                    String fail = "照片保存失败(" + str + ")";
                                    showToast(fail);
                                }
                            }
                        }

                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg) {
                            LogUtil.i("取消拍照");
                        }
                    });
                }else {
                    com.obteria.macyandlarry.util.LogUtil.e("部分权限拒绝");
                    showToast(R.string.permission_camara_refuse_for_send);
                }
            }
        });
    }

    @Override
    public void openSmallVideo() {
        // Passes one of two mode values, chosen by whether the picture list holds more than one
        // entry.
        if(mPicData.size()>1){
            SmallVideoActivity.start(mActivity,257,REQUEST_SMALL_VIDEO);
        }else{
            SmallVideoActivity.start(mActivity,259,REQUEST_SMALL_VIDEO);
        }
    }


    @Override
    public void openAlbums() {
        processPhotos();
    }

    /**
     * 获取权限并打开相册
     *
     */
    private void processPhotos() {
        // Storage permission is requested first; openPhotos runs only when every requested
        // permission is granted.
        RxPermissions.getInstance(mContext).request(PermissionConfig.STORAGE_PERMISSIONS).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if(aBoolean){
                    com.obteria.macyandlarry.util.LogUtil.d("所有权限允许");
                    openPhotos();
                }else {
                    com.obteria.macyandlarry.util.LogUtil.e("部分权限拒绝");
                    showToast(R.string.permission_store_refuse_for_send);
                }
            }
        });
    }

    /**
     * 打开相册
     */
    private void openPhotos() {
        if(!checkAllAtach()) {
            showToast("最多9个附件");
            return;
        }
        // Multi-select is capped at the free slots; the checkAllAtach guard above keeps that value
        // at 1 or more here.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(getMaxAttach())
                .setEnableEdit(true)
                .setEnableCrop(true)
                .build();
        GlideImageLoader imageLoader = new GlideImageLoader();
        CoreConfig coreConfig = new CoreConfig.Builder(mContext, imageLoader, null)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(new GlidePauseOnScrollListener(false, true))
                .build();
        GalleryFinal.init(coreConfig);
        GalleryFinal.openGalleryMuti(REQUEST_PHOTO, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                // All picked paths are resampled as one batch; an empty or mismatched result shows
                // the failure toast.
                if (requestCode == REQUEST_PHOTO && resultList != null && !resultList.isEmpty()) {
                    List<String> originalPath = new ArrayList<>();
                    for (PhotoInfo item : resultList) {
                        originalPath.add(item.getPhotoPath());
                    }

                    SampleTask task = new SampleTask(originalPath);  //添加到采样任务 进行采样
                    task.execute();
                } else {
                    showToast("选择图片失败");
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                showToast("选择图片失败");
            }
        });
    }



    /**
     * onPreExecute shows loading through the listener, doInBackground builds a thumbnail and a
     * resampled original for each path, and onPostExecute hides loading and adds pictures only if
     * the whole batch succeeded. Any exception aborts the batch with null. mListener must be
     * non-null because it is called without a check.
     */
    private class SampleTask extends FixedAsyncTask<Void,Void,List<SampleResult>>{

        private List<String> oldList;

        public SampleTask(List<String> list){
           this.oldList = list;
         }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListener.smLoading();   //显示loading
        }

        @Override
        protected List<SampleResult> doInBackground(Void... voids) {
            LogUtil.i("开始图片重采样:" + DateUtil.getCurDate(System.currentTimeMillis()));
            try {
                List<SampleResult> newList = new ArrayList<>();
                for (String path : oldList) {
                    File thumbFile = PictureUtil.getThumbnail(path);
                    File originaFile = PictureUtil.getSampOriginalPic(path);  //原图
                    // If either PictureUtil call returns null, getAbsolutePath throws, the catch
                    // below logs it, and the entire batch is dropped.
                    SampleResult result = new SampleResult(originaFile.getAbsolutePath(), thumbFile.getAbsolutePath());
                    newList.add(result);
                }
                return newList;
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.e("图片重采样失败");
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<SampleResult> result) {
            super.onPostExecute(result);
            mListener.smhideLoading();
            LogUtil.i("完成图片重采样:" + DateUtil.getCurDate(System.currentTimeMillis()));
            // Requires one result per input path before the per-item success check, so a partial
            // batch is never shown.
            if(result != null && result.size() == oldList.size()){
                if(!isSampleFail(result)){
                    List<AttachDescription> newList = new ArrayList<>();
                    for(SampleResult item :result){
                        AttachDescription attachItem = new AttachDescription();
                        // The picture type code is set so removeAttach later routes deletion to
                        // the picture adapter.
                        attachItem.type = "1001";
                        attachItem.setThumbImgUrl(item.thumbnail);
                        attachItem.setSourseImgUrl(item.origina);
                        newList.add(attachItem);
                    }
                    addPicList(newList);   //全部采样成功  则显示发送
                }else {
                    showToast("图片重采样失败");
                }
            }else {
                //添加失败
                showToast("图片重采样失败");
            }
        }
    }


    /**
     *
     * 添加语音或图片附件
     *
     */
    public void addAttach(AttachDescription attachDescription){
        // Audio goes to the audio adapter and makes the list visible. A picture is inserted just
        // before the last entry, the sentinel, which assumes mPicData is non-empty, since add(-1)
        // on an empty list throws IndexOutOfBoundsException.
        if(attachDescription.isAudio() && mAudioListView != null ){
            mAudioListView.setVisibility(View.VISIBLE);
            if(mAudioAdapter != null){
                mAudioAdapter.addAttachment(attachDescription);
            }
        }else  if(attachDescription.isPic() && mPicAdapter != null){
            mPicData.add(mPicData.size()-1,attachDescription);
        }

        // Example: 8 attachments plus this one makes 9, checkAllAtach returns false, and the add
        // tile is removed so nothing more can be added.
        if(!checkAllAtach()){
            mPicData.remove(addAttachItem);
        }
        mPicAdapter.notifyDataSetChanged();
        if(mMediaHint != null ) mMediaHint.setVisibility(View.GONE);   //至少一张图片
    }
    /**
     *
     * 添加图片
     *
     */
    public void addPicList(List<AttachDescription> picList){
        if(mPicAdapter != null){
            // Inserts the whole batch before the last entry. The whole picture list, not just the
            // new batch, is then handed to the uploader when uploadAttach is set.
            mPicData.addAll(mPicData.size()-1,picList);
        }
        // The batch itself is not trimmed; the count stays within nine because openPhotos limits
        // selection to getMaxAttach and the camera path adds one picture only after a limit check.
        if(!checkAllAtach()){
            mPicData.remove(addAttachItem);
        }
        mPicAdapter.notifyDataSetChanged();
        if(mMediaHint != null ) mMediaHint.setVisibility(View.GONE);   //至少一张图片
        if(uploadAttach) mUploadImpl.upload(mPicData);
    }


    //删除某个附件资源
    public void removeAttach(AttachDescription attachItem,int position) {
        // Switches on the type string; items of any other type leave both lists untouched, but the
        // add-tile and hint logic below still runs.
        switch (attachItem.type) {
            case "1002":  //语音
                if (mAudioAdapter != null && mAudioListView != null) {
                    // The adapter removes by the long-pressed position; the audio list view is
                    // hidden once no recordings remain.
                    mAudioAdapter.remove(position);
                    int audioCount = mAudioData.size();
                    if (audioCount == 0) {
                        mAudioListView.setVisibility(View.GONE);
                    }
                }
                break;
            case "1001":   //图片
                if(mPicAdapter != null){
                    mPicAdapter.remove(position);
                }
                break;
        }
        //如果附件个数不为满  添加按钮显示  否则隐藏
        if(checkAllAtach() && !mPicData.contains(addAttachItem)){
            mPicData.add(mPicData.size(), addAttachItem);
            mPicAdapter.notifyDataSetChanged();
        }
        if( mPicData.size() ==1 && mMediaHint != null){    //隐藏显示log提示信息      只有添加图片按钮发表时显示
            mMediaHint.setVisibility(View.VISIBLE);     //显示添加图片提示
        }
    }



    @Override
    public void onClick(View v) {
        // Opens the preview only when both video entries exist and the repeat-click guard allows
        // it, passing the frame picture's url and then the video's url.
        switch (v.getId()){
            case R.id.rl_small_video:
                //播放小视频
                if(videoData.size()>1 && ClickUtil.isRepeatClick(v)){
                    VideoPreviewActivity.start(mContext,videoData.get(1).source_url,videoData.get(0).source_url,v);

                }
                break;
        }
    }

    @Override
    public void openRecord() {
        // Checks the nine-attachment limit before the recorder window opens.
        if(!checkAllAtach()) {
            showToast("最多9个附件");
            return;
        }
        audioRecordUtil.showActionWindow();
    }

    @Override
    public void cancelPopup() {

    }

    @Override
    public void saveRecord(AttachDescription attachItem) {
        // A null recording is ignored. The audio type code is set so removeAttach can find the
        // item, and the whole audio list is uploaded when uploadAttach is set.
        if(attachItem!=null){
            attachItem.type = "1002";
            addAttach(attachItem);
            if(uploadAttach) mUploadImpl.upload(mAudioData);
        }
    }



    @Override
    public void onRecordStatus(int status) {
    }

    private void showToast(int stringId) {
        Toast.makeText(mContext,stringId,Toast.LENGTH_SHORT).show();
    }

   private void showToast(String msg){
       Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
   }


    /**
     * Returns true only when the camera branch starts resampling or the preview branch rebuilds
     * the list; the video branches return false even when they act.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result=false;
        switch (requestCode){
            case REQUEST_CAMERA:
                if(resultCode == Activity.RESULT_OK){
                    //拍照返回的文件
                    if(tmpFile!=null && tmpFile.length()>0){
                        if(!checkImgSize(tmpFile)){
                            showToast(R.string.toast_img_max);
                            return result;
                        }
                        List<String> originalPath = new ArrayList<>();
                        originalPath.add(tmpFile.getAbsolutePath());
                        SampleTask task = new SampleTask(originalPath);  //添加到采样任务 进行采样
                        task.execute();
                        result=true;
                    }else{
                        showToast("照片保存失败");
                    }
                }
                break;
            // The preview result carries one flag per picture, matched to mPicData by index; the
            // size guard keeps those indexes in range. Flagged entries are kept and the list is
            // rebuilt as sentinel plus kept items. Example: [A, B, C, add] with flags true, false,
            // true becomes [add], and addPicList then yields [A, C, add].
            case 256:   //已发消息图片 预览返回
                if(resultCode == 256){
                    if(data != null){
                        List<ImageDetailEntity> imageDatas = (List<ImageDetailEntity>) data.getSerializableExtra("image_data");
                        if(imageDatas != null && mPicData.size()>=imageDatas.size()){
                            List<AttachDescription> removeItems = new ArrayList<>();
                            for(int i=0;i<imageDatas.size();i++){
                                if(imageDatas.get(i).isSeleted){
                                    removeItems.add(mPicData.get(i));
                                }
                            }

                            //清空之前的mPicDatas
                            mPicData.clear();
                            //添加当前选中的项目
                            mPicData.add(addAttachItem);
                            // Goes through addPicList, so the rebuilt list is uploaded again when
                            // uploadAttach is set.
                            addPicList(removeItems);
                            result = true;
                        }
                    }

                }
                break;

            case REQUEST_SMALL_VIDEO:
                // Appends the video path and then its frame picture, so their order matches what
                // onClick reads; the picture grid is hidden and the first frame is decoded into
                // the video tile.
                if(resultCode == RESULT_CODE_VIDEO){
                    if(data != null){
                        String videoPath = data.getStringExtra("videoPath");
                        String bitmapPath = data.getStringExtra("picPath");
                        //区分视频和图片
                        AttachDescription videoItem = new AttachDescription();
                        videoItem.source_url = videoPath;
                        videoData.add(videoItem);

                        AttachDescription videoImgItem = new AttachDescription();
                        videoImgItem.source_url = bitmapPath;
                        videoImgItem.type = "1001";
                        videoData.add(videoImgItem);
                        if(mVideoFirstFrame != null){
                            mPicGridView.setVisibility(View.GONE);
                            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
                            mVideoFirstFrame.setImageBitmap(bitmap);
                            mSmallVideoLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }else  if(requestCode == REQUEST_SMALL_VIDEO && resultCode == RESULT_CODE_PICTURE){   //拍摄小视频图片
                    // A still picture from the small-video screen is resampled the same way as a
                    // camera photo.
                    if(data != null){
                        String pic = data.getStringExtra("picPath");
                        List<String> originalPath = new ArrayList<>();
                        originalPath.add(pic);
                        SampleTask task = new SampleTask(originalPath);  //添加到采样任务 进行采样
                        task.execute();
                    }
                }

                break;
            // On this request and result pair the recorded video is discarded: videoData is
            // emptied, the grid returns and the video tile is hidden.
            case 100:
                if(resultCode == 101){

                    //清除视频UI
                    videoData.clear();
                    mPicGridView.setVisibility(View.VISIBLE);
                    mSmallVideoLayout.setVisibility(View.GONE);
                }
                break;
        }
        return result;
    }


    /**
     * 上传小视频
     */
    public void uploadVideo() {
        // Uploads videoData whatever the value of uploadAttach; with no recorded video the list is
        // empty.
        mUploadImpl.upload(videoData);
    }
}
