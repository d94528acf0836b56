/*
 * Binds a replacement card to the logged-in user, taking the card number either from a scanned QR
 * code or from manual input. On start it asks for camera permission, and once it is granted it
 * places a scanning fragment whose results go through decodeCardCode into the input field.
 * Confirming sends the number to checkCardNumber; a card_id from that response is then passed to
 * bindCard together with the user id loaded in initPage. A successful bind returns the card id as
 * the "cardNo" extra with RESULT_OK and closes the screen, while each failure path ends in a toast
 * or message dialog.
 */
package com.obteria.macyandlarry.activity.ecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.net.api.StudentCardApi;
import com.obteria.macyandlarry.config.AppConstants;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.RSAUtils;
import com.obteria.macyandlarry.util.RxPermissionUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.security.interfaces.RSAPrivateKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换卡
 */
public class StudentChangeCardActivity extends BaseActivity implements View.OnClickListener {
    EditText cardNumberInput;
    /**
     * Empty scan results are ignored and failed analyses do nothing, so only a non-empty result
     * changes the input field.
     */
    CodeUtils.AnalyzeCallback scanListener = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            if (!TextUtils.isEmpty(result)) {
                String cardNo = decodeCardCode(StudentChangeCardActivity.this, result);
                setCardNumber(cardNo);
            }

        }

        @Override
        public void onAnalyzeFailed() {

        }
    };
    /**
     * Loaded once in initPage and checked before each network call.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_change_card);
        initViews();
        initPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses focus; the null check covers a pause
        // before initViews has run.
        if (cardNumberInput != null) {
            ActivityDelayHelper.hideKeyboard(StudentChangeCardActivity.this, cardNumberInput);
        }
    }

    void initViews() {
        cardNumberInput = (EditText) findViewById(R.id.et_card_number);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    void initPage() {
        user = ProcessUtil.getUser(this);
        initTitleBar();
        setTitleText(R.string.bind_change_card);
        startCameraScan();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_ok) {
            String cardNumber = cardNumberInput.getText().toString().trim();
            verifyCardNumber(cardNumber);
        }
    }

    private void setCardNumber(String cardNo) {
        cardNumberInput.setText(cardNo);
        // Moves the cursor to the end of the inserted number; cardNo must not be null here, since
        // its length is read.
        cardNumberInput.setSelection(cardNo.length());
    }

    private void verifyCardNumber(String cardNo) {
        if (TextUtils.isEmpty(cardNo)) {
            showToast(R.string.card_num_cannot_empty);
            return;
        }
        // Without a user id the later bind step cannot be made, so the check stops before the
        // verify request is sent.
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            showToast(R.string.warning_no_ut);
            return;
        }
        showProgressDialog(R.string.validdatatip);
        StudentCardApi.checkCardNumber(this, cardNo, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleVerifyResponse((String) response);
            }

            public void handleVerifyResponse(String response) {
                dismissProgressDialog();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // Errors are checked in order: a positive error_code (via StringUtil.parseInt)
                    // shows error_msg as both a toast and a dialog; otherwise an "error" key,
                    // whose value is parsed as a JSON string, shows its message; otherwise card_id
                    // is read. For example {"error_code":"0","card_id":"X"} proceeds to binding
                    // with "X", and a missing card_id throws into the generic failure toast.
                    if (responseObj.has("error_code") && StringUtil.parseInt(responseObj.getString("error_code")) > 0) {
                        Toast.makeText(StudentChangeCardActivity.this, responseObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                        showMessageDialog(responseObj.optString("error_msg"));
                    } else if (responseObj.has("error")) {
                        JSONObject errObj = new JSONObject(responseObj.getString("error"));
                        showMessageDialog(errObj.optString("message"));
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        String cardId = jsonObject.getString("card_id");
                        bindCard(cardId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.bind_card_check_failure);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // The Volley error message is treated as a JSON body; only a non-empty
                // error.message is shown, and every other case, including unparseable text, falls
                // back to the generic check-failure toast.
                String errorMsg = error.getMessage();
                if (!TextUtils.isEmpty(errorMsg)) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorMsg);
                        if (jsonObject.has("error")) {
                            JSONObject errorJson = jsonObject.getJSONObject("error");
                            if (!TextUtils.isEmpty(errorJson.optString("message"))) {
                                showToast(errorJson.getString("message"));
                            } else {
                                showToast(R.string.bind_card_check_failure);
                            }
                        } else {
                            showToast(R.string.bind_card_check_failure);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(R.string.bind_card_check_failure);
                    }
                } else {
                    showToast(R.string.bind_card_check_failure);
                }
            }
        });
    }

    /**
     * The card id returned by the check, not the typed number, is what gets bound and handed back
     * to the caller under "cardNo".
     */
    private void bindCard(final String cardId) {
        if (TextUtils.isEmpty(cardId)) {
            showToast(R.string.card_num_cannot_empty);
            return;
        }
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            showToast(R.string.warning_no_ut);
            return;
        }
        showProgressDialog(R.string.waiting);
        StudentCardApi.bindCard(this, cardId, user.getUserId(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleBindResponse((CodeMessage) response);
            }

            public void handleBindResponse(CodeMessage response) {
                dismissProgressDialog();
                // Only the code string "1" counts as success; any other code shows the server
                // message or a generic bind failure.
                if ("1".equals(response.getCode())) {
                    Intent data = new Intent();
                    data.putExtra("cardNo", cardId);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(response.getMessage())) {
                        showToast(response.getMessage());
                    } else {
                        showToast(R.string.bind_card_num_failure);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                String errorMsg = error.getMessage();
                if (!TextUtils.isEmpty(errorMsg)) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorMsg);
                        if (jsonObject.has("error")) {
                            JSONObject errorJson = jsonObject.getJSONObject("error");
                            if (!TextUtils.isEmpty(errorJson.optString("message"))) {
                                showToast(errorJson.getString("message"));
                            } else {
                                showToast(R.string.bind_card_num_failure);
                            }
                        } else {
                            showToast(R.string.bind_card_num_failure);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(R.string.bind_card_num_failure);
                    }
                } else {
                    showToast(R.string.bind_card_num_failure);
                }
            }
        });
    }

    /**
     * 获取扫描的二维码中的卡号
     */
    private String decodeCardCode(Context context, String code) {
        // The marker must appear after index 0; the payload starts 15 characters later, just past
        // "smartStudyCard=". It is decrypted with an RSA private key built from the "module" and
        // "private_exponent" fields of the asset file, and the plaintext is reversed. The part
        // before the first "_" becomes the card number, so a reversed plaintext of "AB12_x" yields
        // "AB12". When there is no marker, or any step throws, the scanned text is returned
        // unchanged.
        int position = code.indexOf("smartStudyCard=");
        if (position > 0) {
            String targetCode = code.substring(position + 15);
            try {
                //解码
                String data = FileUtil.getAssetFileByDecode(context, "rcode_rsa.json");
                JSONObject keyData = new JSONObject(data);
                String moduel = keyData.getString("module");
                String privateExponent = keyData.getString("private_exponent");
                RSAPrivateKey key = RSAUtils.getPrivateKey(moduel, privateExponent);
                StringBuilder sb = new StringBuilder(RSAUtils.decryptByPrivateKey(targetCode, key));
                String realDecodeData = sb.reverse().toString();
                LogUtil.e("decodeRCode: " + code);
                if (!TextUtils.isEmpty(realDecodeData)) {
                    String[] data_result = realDecodeData.split("_");
                    if (data_result != null && data_result.length > 0) {
                        code = data_result[0];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.e("decodeRCode: " + code);
        return code;
    }

    /**
     * 通过解析接口，解析卡编号
     */
    private void decodeRemoteCode(Context context, String codeStr) {
        // Same marker extraction as decodeCardCode, but the payload is decoded by the server; the
        // part of the response before the first "_" is written to the input. Without a marker
        // nothing happens and no message is shown.
        int start = codeStr.indexOf("smartStudyCard=");
        if (start > 0) {
            String data = codeStr.substring(start + 15);
            showProgressDialog(R.string.waiting);
            StudentCardApi.decodeScanCode(context, data, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleDecodeResponse((String) response);
                }

                public void handleDecodeResponse(String response) {
                    dismissProgressDialog();
                    if (!TextUtils.isEmpty(response)) {
                        String[] data_result = response.split("_");
                        if (data_result != null && data_result.length > 0) {
                            setCardNumber(data_result[0]);
                        }
                    } else {
                        showToast(R.string.bind_card_rsa_decode_fail);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    showToast(R.string.bind_card_rsa_decode_fail);
                }
            });
        }
    }

    private void startCameraScan() {
        // On grant the fragment container is replaced by a CaptureFragment using the custom scan
        // layout and scanListener; on denial nothing is added, so only manual entry remains.
        RxPermissionUtil.getInstance()
                .request(this, AppConstants.CAMERA_PERMISSIONS, "使用扫一扫绑卡功能前，需要先申请相机权限，是否申请？", getString(R.string.permission_camara_refuse_for_scan)
                        , new RxPermissionUtil.CheckPermissionListener() {
                            @Override
                            public void onGrant() {
                                CaptureFragment captureFragment = new CaptureFragment();
                                CodeUtils.setFragmentArgs(captureFragment, R.layout.layout_card_scan_camera);
                                captureFragment.setAnalyzeCallback(scanListener);
                                getFragmentManager().beginTransaction().replace(R.id.fl_my_container,
                                        captureFragment).commit();
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
    }
}
