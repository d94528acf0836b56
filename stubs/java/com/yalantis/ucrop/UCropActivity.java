// Stand-in for uCrop's crop screen (com.yalantis.ucrop, Yalantis/uCrop), which is not served. The app reaches it only
// through its extras ("com.yalantis.ucrop.InputUri" / "com.yalantis.ucrop.OutputUri") and request code 69. This plain
// screen shows the picture with a "完成" button that writes it, uncropped, to the output and returns RESULT_OK with
// the output Uri; back cancels.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri input = getIntent().getParcelableExtra("com.yalantis.ucrop.InputUri");
        final Uri output = getIntent().getParcelableExtra("com.yalantis.ucrop.OutputUri");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        layout.addView(done);
        ImageView image = new ImageView(this);
        image.setImageURI(input);
        layout.addView(image);
        setContentView(layout);
        done.setOnClickListener(v -> {
            try (InputStream in = new FileInputStream(new File(input.getPath()));
                 OutputStream out = new FileOutputStream(new File(output.getPath()))) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                setResult(RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", output));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        });
    }
}
