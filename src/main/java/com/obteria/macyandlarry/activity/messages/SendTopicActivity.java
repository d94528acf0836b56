/*
 * Lets the user write a topic, attach pictures or a video, pick one or more target classes and
 * post it. The class list arrives as JSON in the launching intent, with the current class
 * preselected. Each SSOClassInfo's isChecked flag is the shared selection state: the range grid
 * flips it and both send paths read it. A text or picture post goes straight to
 * TopicSender.postTopic. A video post is first uploaded through SendInfoManager, whose outcome
 * arrives as a SendEvent on EventBus, and only then does sendVideoTopic post it.
 */
package com.obteria.macyandlarry.activity.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.topic.TopicSender;
import com.obteria.macyandlarry.business.event.SendEvent;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.BJQAttach;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.util.SendInfoManager;
import com.obteria.macyandlarry.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 发表话题
 */
public class SendTopicActivity extends BaseActivity implements View.OnClickListener,
        SendInfoManager.SendInfoManagerListener, BaseListAdapter.OnInternalClickListener {
    private TextView rangeText;
    private SendInfoManager sendInfoManager;
    private String classInfoJson;
    private List<SSOClassInfo> classList;
    private SSOClassInfo currentClass;
    private RangeAdapter rangeAdapter;
    private GridView rangeGrid;

    /**
     * Tracks which arrow the range label shows. It is flipped on every tap of the label,
     * separately from the grid's own visibility.
     */
    private boolean rangeExpanded;

    /**
     * Compares by classId rather than by object identity. The current class comes from a separate
     * serialized extra and is not one of the parsed list instances.
     */
    private boolean isCurrentClass(SSOClassInfo classItem) {
        return currentClass != null && currentClass.classId.equals(classItem.classId);
    }

    private void initPlaceholder() {
    }

    /**
     * Reads the "classInfo" JSON and the "curClassItem" extra, sorts the list by SSOClassInfo's
     * natural order and marks the current class checked. The range label and grid are shown only
     * when there are at least two classes. With a single class the user cannot change the
     * selection, and the preselected class is sent as is.
     */
    private void loadClassInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classInfoJson = bundle.getString("classInfo");
            TypeToken<List<SSOClassInfo>> typeToken = new TypeToken<List<SSOClassInfo>>() {
            };
            try {
                classList = GsonUtil.fromJson(classInfoJson, typeToken);
                Collections.sort(classList);
            } catch (DataParseError e) {
                e.printStackTrace();
            }
            currentClass = (SSOClassInfo) bundle.getSerializable("curClassItem");
            // 默认选中当前班级
            for (SSOClassInfo classInfo : classList) {
                if (isCurrentClass(classInfo)) {
                    classInfo.isChecked = true;
                }
            }
        }
        rangeText = (TextView) findViewById(R.id.tv_send_range);
        rangeGrid = (GridView) findViewById(R.id.lv_range);
        if (classList != null && classList.size() > 1) {
            rangeText.setVisibility(View.VISIBLE);
            rangeGrid.setVisibility(View.VISIBLE);
            rangeAdapter = new RangeAdapter(getContext(), classList);
            rangeGrid.setAdapter(rangeAdapter);
            rangeAdapter.setOnInViewClickListener(R.id.tv_class, this);
            // The grid starts visible but with the collapsed flag set. The first tap on the label
            // therefore shows the down arrow while hiding the grid.
            rangeExpanded = false;
        }
    }

    private void initViews() {
        ImageButton imgBtn = (ImageButton) findViewById(R.id.image_btn_left);
        imgBtn.setVisibility(View.VISIBLE);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnSend = (Button) findViewById(R.id.btn_right);
        btnSend.setText(R.string.send_topic);
        btnSend.setVisibility(View.VISIBLE);
        btnSend.setOnClickListener(this);

        EditText etProblem = (EditText) findViewById(R.id.et_edit_message);
        etProblem.setHint(R.string.hint_send_topic);

        TextView tvHint = (TextView) findViewById(R.id.tv_input_hint);
        tvHint.setText("");

        // Text and attachments are read back from SendInfoManager when sending. The manager
        // reports loading state to this activity through smLoading and smhideLoading.
        sendInfoManager = new SendInfoManager(this, findViewById(R.id.rl_main), this);
        sendInfoManager.setRecordHidden(true);
        sendInfoManager.setUploadAttach(false);
        // Boolean.valueOf yields true only for the text "true", ignoring case. Any other value in
        // the resource turns small-video mode off.
        sendInfoManager.setSmallVideoMode(Boolean.valueOf(getString(R.string.enable_small_video)));
    }

    /**
     * 发表话题
     */
    private void sendTopic() {
        // When the video attachment list has more than one entry, the post takes the upload path
        // and returns here. The text and classes are read later, in sendVideoTopic, once a
        // SendEvent arrives. If no class is checked, isClassSelected has already shown the prompt,
        // so the method just stops.
        if (sendInfoManager.getVideoAttach().size() > 1) {   //  是不是有视频
            if (isClassSelected()) {   // 是否选择 班级
                showWaitDialog(com.obteria.macyandlarry.R.string.waiting);
                sendInfoManager.uploadVideo();   // 上传视频
                return;
            } else {
                return;
            }
        }

        final String message = sendInfoManager.getTextContent();   //获取文本框中的内容
        // The class check runs before the empty-text check. With neither a class nor text, the
        // user sees only the class prompt.
        List<SSOClassInfo> selectedList = new ArrayList<SSOClassInfo>();
        for (SSOClassInfo classInfo : classList) {
            if (classInfo.isChecked) {
                selectedList.add(classInfo);    // 将选择的班级，填入列表
            }
        }
        if (selectedList.size() == 0) {
            showMessage("请选择班级");
            return;
        }
        if (TextUtils.isEmpty(message)) {
            showMessage("请勿发送空白文本");
            return;
        }
        showWaitDialog(R.string.waiting);
        // A response that is not a success only hides the dialog. No message is shown and the
        // screen stays open for another try.
        Response.Listener<BJQCodeMsg> listener = new Response.Listener<BJQCodeMsg>() {
            @Override
            public void onResponse(BJQCodeMsg response) {
                hideLoading();
                if (response.isSuccess()) {
                    showMessage(response.message);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ErrorMessageParser errorHelper = new ErrorMessageParser();
                String errorMsg = errorHelper.getErrorMessage(getContext(), error);
                showMessage(errorMsg);
            }
        };
        // Each attachment becomes a TopicAttach in the same order. The "add" placeholder entry
        // keeps only its isAdd flag, and every other entry carries its source image URL as thumb.
        List<AttachDescription> attachDescriptions = sendInfoManager.getAttachList();
        LinkedList<TopicAttach> attachList = new LinkedList<TopicAttach>();
        for (AttachDescription desc : attachDescriptions) {
            TopicAttach topicAttach = new TopicAttach();
            if (desc.isAdd) {
                topicAttach.isAdd = true;
            } else {
                topicAttach.thumb = desc.getSourseImgUrl();
            }
            attachList.add(topicAttach);
        }
        TopicSender.postTopic(getContext(), sendInfoManager.getTextContent(),
                selectedList, attachList, listener, errorListener);
    }

    /**
     * Repeats the same selection scan as sendTopic, for the video path before uploading. It shows
     * the class prompt and returns false when nothing is checked.
     */
    private boolean isClassSelected() {
        List<SSOClassInfo> selectedList = new ArrayList<SSOClassInfo>();
        for (SSOClassInfo classInfo : classList) {
            if (classInfo.isChecked) {
                selectedList.add(classInfo);
            }
        }
        if (selectedList.size() == 0) {
            showMessage("请选择班级");
            return false;
        }
        return true;
    }

    /**
     * 发表视频话题
     */
    private void sendVideoTopic() {
        // Runs after a successful upload event. BJQAttach turns the video attachments into a JSON
        // string. An empty string shows the failure toast and closes the wait dialog instead of
        // posting. No empty-text check is made on this path, so a video post may carry blank text.
        final String message = sendInfoManager.getTextContent();
        List<SSOClassInfo> selectedList = new ArrayList<SSOClassInfo>();
        for (SSOClassInfo classInfo : classList) {
            if (classInfo.isChecked) {
                selectedList.add(classInfo);
            }
        }
        List<AttachDescription> attachDescriptions = sendInfoManager.getVideoAttach();
        BJQAttach bjqAttach = new BJQAttach();
        String attachments = bjqAttach.getVideoAttachJson(attachDescriptions);
        if (!TextUtils.isEmpty(attachments)) {
            Response.Listener<BJQCodeMsg> listener = new Response.Listener<BJQCodeMsg>() {
                @Override
                public void onResponse(BJQCodeMsg response) {
                    hideLoading();
                    if (response.isSuccess()) {
                        showMessage(response.message);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    ErrorMessageParser errorHelper = new ErrorMessageParser();
                    String errorMsg = errorHelper.getErrorMessage(getContext(), error);
                    showMessage(errorMsg);
                }
            };
            TopicSender.postVideoTopic(getContext(), message, selectedList, attachments,
                    listener, errorListener);
        } else {
            showToast(R.string.send_failure_tip);
            hideLoading();
        }
    }

    @Override
    public void OnInternalClick(View parentV, View v, Integer position, Object values) {
        switch (v.getId()) {
            case R.id.tv_class:
                SSOClassInfo classInfo = (SSOClassInfo) values;
                classInfo.isChecked = !classInfo.isChecked;
                rangeAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sendInfoManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                sendTopic();
                break;
            // Each tap swaps the arrow and toggles the grid. When the grid is shown again, a new
            // RangeAdapter is built over the same classList, so checked flags survive collapsing.
            case R.id.tv_send_range:
                rangeExpanded = !rangeExpanded;
                if (rangeExpanded) {
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    rangeText.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_right);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    rangeText.setCompoundDrawables(null, null, drawable, null);
                }
                if (rangeGrid.getVisibility() == View.VISIBLE) {
                    rangeGrid.setVisibility(View.GONE);
                } else {
                    rangeGrid.setVisibility(View.VISIBLE);
                    RangeAdapter expandedAdapter = new RangeAdapter(getContext(), classList);
                    expandedAdapter.setOnInViewClickListener(R.id.tv_class, this);
                    rangeAdapter = expandedAdapter;
                    rangeGrid.setAdapter(expandedAdapter);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_topic);
        initViews();
        loadClassInfo();
        initPlaceholder();
        // Pairs with the unregister in onDestroy. While registered, onEvent(SendEvent) receives
        // upload results to continue a video post.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Continues with sendVideoTopic when the upload succeeded. On failure it shows the event's
     * message only if that message is non-empty.
     */
    public void onEvent(SendEvent event) {
        if (event.success) {
            sendVideoTopic();
        } else {
            if (!TextUtils.isEmpty(event.message)) {
                showMessage(event.message);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The manager is released every time the screen stops, not only when it is destroyed.
        sendInfoManager.release();
    }

    @Override
    public void smLoading() {
        showLoading("请稍候...");
    }

    @Override
    public void smhideLoading() {
        hideLoading();
    }

    /**
     * Grid adapter for the class choices. Checked classes get white text on the title colour,
     * unchecked ones gray text on white. Cells are recoloured on every bind because views are
     * reused.
     */
    private class RangeAdapter extends BaseListAdapter<SSOClassInfo> {

        public RangeAdapter(Context context, List<SSOClassInfo> data) {
            super(context, data);
        }

        @Override
        protected View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // With a null parent, the item layout's root layout parameters are not applied.
                // The grid sizes the cell itself.
                convertView = mInflater.inflate(R.layout.item_send_range, null);
            }
            TextView tvClass = ViewHolder.get(convertView, R.id.tv_class);
            if (getItem(position).isChecked) {
                tvClass.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_title));
            } else {
                tvClass.setTextColor(mContext.getResources().getColor(R.color.business_gray));
                convertView.setBackgroundColor(Color.WHITE);
            }
            tvClass.setText(getItem(position).className);
            return convertView;
        }

    }
}
