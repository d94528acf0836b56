/*
 * Lists the files under AppConfig.basePath plus "/unxin/resources/", lets the user flag them for
 * deletion, and deletes the flagged ones after a confirmation. LoadTask reads the directory off
 * the UI thread into the shared fileItems list and then binds a FileListAdapter to it. The
 * select-all and delete buttons change the flags on those same FileItem objects and the adapter's
 * selected count. DeleteTask removes the flagged files from disk using a copy of the list, then
 * trims fileItems to what is left and resets the selection state. onCreate must look up every view
 * before LoadTask runs, because the task's callbacks write to them.
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.FileListAdapter;
import com.obteria.macyandlarry.adapter.listener.OnItemSelectListener;
import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.entity.FileItem;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.async.FixedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheManagerActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate; used to open files and, through LoadTask, to build the
     * adapter.
     */
    private Context context = null;

    private ProgressDialog progressDialog = null;

    private AlertDialog alertDialog = null;

    private FileListAdapter fileListAdapter = null;

    /**
     * The list the adapter is built from and the buttons act on; each load replaces it, and each
     * delete trims it in place.
     */
    private List<FileItem> fileItems = null;

    private ListView listView = null;

    private TextView selectAllButton = null;
    private TextView deleteButton;
    /**
     * Tracks whether the select-all button is in its cancel state; it flips on each press and is
     * reset to false after a delete.
     */
    private boolean allSelected = false;

    private TextView selectedSizeText = null;

    private TextView nothingText = null;

    private ImageButton imageButton = null;

    @Override
    protected ProgressDialog showProgressDialog(String title, String msg) {
        // Both tasks store the returned dialog in progressDialog so that their onPostExecute can
        // dismiss it.
        return createProgressDialog(title, msg, null);
    }

    /**
     * Replaces fileItems with a fresh list holding one FileItem per entry from FileUtil.listFile,
     * each with name, absolute path, byte length and format derived from its path. A null or empty
     * listing yields an empty list rather than null, so the adapter count is 0 and LoadTask shows
     * the nothing text.
     */
    private List<FileItem> loadFileItems(String path) {
        fileItems = new ArrayList<FileItem>();
        List<File> list = FileUtil.listFile(path);
        if (list != null && !list.isEmpty()) {
            for (File file : list) {
                String path1 = file.getAbsolutePath();
                String format = FileUtil.getFileFormat(path1);
                long filesize = new File(path1).length();
                String fileName = FileUtil.getFileName(path1);
                FileItem item = new FileItem(fileName, path1, filesize, format);
                fileItems.add(item);
            }
        }
        return fileItems;
    }

    private void openFile(String path) {
        try {
            String patternType = StringUtil.patternType(path);
            if (ActivityDelayHelper.isImageFile(patternType)) {
                ActivityDelayHelper.openLocalFile(context, new File(path),
                        patternType);
            } else if (ActivityDelayHelper.isDocumentFile(patternType)
                    || ActivityDelayHelper.isMediaFile(patternType)) {
                ActivityDelayHelper.openUrl(context, "file://" + path);
            } else {
                showAlertDialog("警告", "未知文件类型，无法识别");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showAlertDialog("警告", "无法打开文件");
        }
    }

    private void setNothingVisible(boolean isVisible) {
        if (isVisible) {
            nothingText.setVisibility(View.VISIBLE);
        }else{
            nothingText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the shown dialog in alertDialog, replacing any earlier reference.
     */
    @Override
    protected AlertDialog showAlertDialog(String title, String message) {
        alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message).show();
        return alertDialog;
    }

    /**
     * The dismiss listener is attached after show(), and only when one is given; the delete button
     * passes null for both the cancel and the dismiss listener.
     */
    @Override
    protected AlertDialog showConfirmDialog(String title, String message,
                                            DialogInterface.OnClickListener okBtnListener,
                                            DialogInterface.OnClickListener cancelBtnListener,
                                            DialogInterface.OnDismissListener dismissListener) {
        alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okBtnListener)
                .setNegativeButton(android.R.string.cancel, cancelBtnListener)
                .show();
        if (dismissListener != null) {
            alertDialog.setOnDismissListener(dismissListener);
        }
        return alertDialog;
    }

    /**
     * For each item whose delete flag is set, deletes its file and removes the item through the
     * iterator, which avoids a ConcurrentModificationException; unflagged items stay. It runs on
     * the background thread against the copy made by the delete button, not on fileItems itself.
     */
    protected void deleteSelected(List<FileItem> items) {
        Iterator<FileItem> it = items.iterator();
        while (it.hasNext()) {
            FileItem item = it.next();
            boolean deleteFlag = item.getDeleteFlag();
            if (deleteFlag) {
                FileUtil.deleteFile(item.getPath());
                it.remove();
            }
        }
    }

    /**
     * The String arguments are ignored, and the scanned path is always AppConfig.basePath +
     * "/unxin/resources/". The adapter is built in onPostExecute so that it is created on the UI
     * thread.
     */
    protected class LoadTask extends FixedAsyncTask<String, Void, List<FileItem>> {

        private Context context;

        public LoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<FileItem> doInBackground(String... string) {
            // loadFileItems has already assigned fileItems itself, so this assignment sets it to
            // the same list.
            fileItems = loadFileItems(AppConfig.basePath + "/unxin/resources/");
            return fileItems;
        }

        @Override
        protected void onPostExecute(List<FileItem> data) {
            // The listener routes adapter events back into this activity: size changes update the
            // selected-size text, and a click on a row opens that file's path.
            fileListAdapter = new FileListAdapter(context, data,
                    new OnItemSelectListener() {
                        @Override
                        public void onSizeChanged(long sizeChange) {
                            // Shows the value passed in, formatted by FileUtil.formatFileSize;
                            // nothing is summed in this class.
                            selectedSizeText.setText("选中文件大小："
                                    + FileUtil.formatFileSize(sizeChange));
                        }

                        @Override
                        public void onFileClicked(String data) {
                            openFile(data);
                        }
                    });
            listView.setAdapter(fileListAdapter);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only an empty result turns the nothing text on; nothing in this class hides it
            // again.
            if (fileListAdapter.getCount() == 0) {
                setNothingVisible(true);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = showProgressDialog("缓冲提示", "正在加载数据，请稍后");
        }
    }



    protected class DeleteTask extends FixedAsyncTask<List<FileItem>, Void, Boolean> {

        /**
         * Set in doInBackground to the copy after deleteSelected has removed the flagged entries;
         * null until then.
         */
        private List<FileItem> remaining = null;

        @Override
        protected Boolean doInBackground(List<FileItem>... lists) {
            // lists[0] is the copy built in the delete button's confirm handler.
            deleteSelected(lists[0]);
            remaining = lists[0];
            return true;
        }

        @Override
        protected void onPostExecute(Boolean items) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The flagged items are removed from the list here, so the selected count goes back to 0.
            // Setting the adapter again and notifying redraws the shorter list.
            if (remaining != null) {
                // retainAll compares with equals: if fileItems held A, B and C and the copy kept A
                // and C after B was deleted, fileItems becomes A and C.
                fileItems.retainAll(remaining);
            }
            allSelected = false;
            if (fileListAdapter != null) {
                fileListAdapter.setSelectedCount(0);
                listView.setAdapter(fileListAdapter);
                fileListAdapter.notifyDataSetChanged();
            }
            if (selectAllButton != null) {
                selectAllButton.setSelected(false);
                selectAllButton.setText(R.string.select_all);
            }
            if (fileListAdapter.getCount() == 0) {
                setNothingVisible(true);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = showProgressDialog("缓冲提示", "正在删除，请稍后...");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before LoadTask is built at the end of onCreate, because the task keeps this
        // context for the adapter.
        context = this;
        setContentView(R.layout.act_cache_manager);

        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.cache_manager);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setItemsCanFocus(true);
        selectAllButton = (TextView) findViewById(R.id.button_selectall);
        deleteButton = (TextView) findViewById(R.id.button_delete);
        selectedSizeText = (TextView) findViewById(R.id.selected_size);
        nothingText = (TextView) findViewById(R.id.nothing);

        setupTitleBar();

        // Acts on ACTION_DOWN only and consumes it; other actions return false. With three items
        // and allSelected false, every flag becomes true, allSelected becomes true, the adapter
        // count is set to 3 and the button shows the cancel text. The next press clears all flags
        // and sets the count to 0. An empty or unloaded list is consumed with no change.
        selectAllButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (fileItems == null || fileItems.size() == 0) {
                        return true;
                    }
                    for (int i = 0; i < fileItems.size(); i++) {
                        fileItems.get(i).setDeleteFlag(!allSelected);
                    }
                    allSelected = !allSelected;

                    if (fileListAdapter != null) {
                        int count = allSelected ? fileItems.size() : 0;
                        fileListAdapter.setSelectedCount(count);
                        listView.setAdapter(fileListAdapter);
                        fileListAdapter.notifyDataSetChanged();
                    }
                    int resId = R.string.select_all;
                    if (allSelected == true) {
                        resId = R.string.cancel;
                    }
                    arg0.setSelected(allSelected);
                    ((TextView) arg0).setText(resId);
                    return true;
                }
                return false;
            }
        });

        deleteButton.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("unchecked")
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (fileItems == null || fileItems.size() == 0) {
                        return true;
                    }
                    // The confirm dialog appears only when the adapter reports at least one
                    // selected item. Pressing OK hands DeleteTask a copy of fileItems, so the
                    // background removal works on the copy rather than on the list the adapter was
                    // given.
                    if (fileListAdapter.getSelectedCount() > 0) {
                        alertDialog = showConfirmDialog("警告",
                                "文件删除后，将不可恢复，\n是否继续？", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        new DeleteTask()
                                                .execute(new ArrayList<FileItem>(fileItems));
                                    }
                                }, null, null);
                    }

                    return true;
                }
                return false;
            }
        });
        // Loading starts only after every view is looked up, because LoadTask's onPostExecute
        // binds listView and may show nothingText.
        new LoadTask(context).execute();
    }
}
