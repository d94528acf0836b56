package com.obteria.macyandlarry.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.view.Window;
import android.view.WindowManager;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.business.ShareDialogViews;

/**
 * Small ready-made dialogs.
 */
public class DialogUtil {

    private static final DialogUtil instance = new DialogUtil();

    /** The one progress dialog shown through the shared instance. */
    private ProgressDialog progressDialog;

    public static DialogUtil getInstance() {
        return instance;
    }

    /**
     * Shows a progress dialog with the message, closing the one shown before.
     */
    public void showProgressDialog(Context context, String msg) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Shows a dialog without a title holding the layout, placed by gravity, widthRatio of the screen wide.
     */
    public static Dialog showNotitleCustoDialogInWindowCenter(Context context, int layoutRes, int gravity,
                                                              float widthRatio) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    /**
     * The action dialog of an attachment or notice (layoutId holds btn_share_copy, v_share_divider,
     * btn_share_delete, btn_share_cancel), shown near the anchor. "Copy" puts text on the clipboard and is shown only
     * when text is not empty; delete and cancel are left to the caller.
     */
    public ShareDialogViews shareNoticeInfo(Context context, View anchor, int layoutId, final String text) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(view);
        Button copy = (Button) view.findViewById(R.id.btn_share_copy);
        copy.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                dialog.dismiss();
            }
        });
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = location[0];
            params.y = location[1];
            window.setAttributes(params);
        }
        dialog.show();
        return new ShareDialogViews(dialog, view.findViewById(R.id.v_share_divider),
                (Button) view.findViewById(R.id.btn_share_cancel), (Button) view.findViewById(R.id.btn_share_delete));
    }

    /**
     * A notice with a title, a message and one button that closes it.
     */
    public static AlertDialog showDialog(Context context, String title, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A notice without a title: the message and one button that closes it.
     */
    public static AlertDialog showDialog(Context context, String msg) {
        return showDialog(context, null, msg);
    }
}
