/*
 * Decodes the bitmap named by the IMAGE_URI extra in onCreate, shows it, and ends with a result
 * code only. The done button writes the held bitmap as JPEG to the IMAGE_SAVE_PATH extra, and the
 * cancel button ends without writing. The image field is set once in onCreate and read by save, so
 * save can run only after a successful decode.
 */
package me.alnerix.imaging;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image edit screen: shows the image of IMAGE_URI; "完成" saves it as JPEG at IMAGE_SAVE_PATH and returns
 * RESULT_OK. Back (or an image that can't be read or saved) returns RESULT_CANCELED.
 */
public class IMGEditActivity extends Activity {
    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_img_edit);
        Uri uri = getIntent().getParcelableExtra("IMAGE_URI");
        image = decode(uri);
        // decode returns null for a missing URI, a stream that can't be opened, or data that
        // BitmapFactory can't decode; the screen then closes before any button listener is set.
        if (image == null) {
            Toast.makeText(this, R.string.img_edit_unreadable, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_img_edit)).setImageBitmap(image);
        findViewById(R.id.btn_img_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read from the Intent at click time; a missing extra makes save
                // return false, which turns into RESULT_CANCELED.
                setResult(save(getIntent().getStringExtra("IMAGE_SAVE_PATH")) ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_img_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The finally block closes the stream whether decoding returns or throws, and the
                // outer catch turns any failure into null.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean save(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // mkdirs creates missing parent folders, and its result isn't checked, so a folder that
        // can't be made shows up as the FileOutputStream exception below.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 90 on a 0-100 scale; compress returning false, or an exception
                // from close after it, both give false and so RESULT_CANCELED.
                return image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
