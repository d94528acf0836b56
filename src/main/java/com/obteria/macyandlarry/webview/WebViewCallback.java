package com.obteria.macyandlarry.webview;

/**
 * 网页(JS)调用到承载页面的回调，由WebJsBridge调用，页面实现
 */
public interface WebViewCallback {

    /**
     * 打开新的公共网页，url为空时打开首页
     */
    void openPublicWeb(String url);

    /**
     * 返回选中的章节json并关闭页面
     */
    void onResultJson(String json);

    /**
     * 提示一段文字
     */
    void openUrl(String url);

    /**
     * 页面恢复显示时是否重新载入
     */
    void setReloadOnResume(boolean reloadOnResume);

    /**
     * 支付宝支付结果，ret为"9000"时成功，result为成功后要载入的页面
     */
    void onAliPayResult(String ret, String resultStatus, String result);

    /**
     * 重新载入当前页面
     */
    void onReloadPage();

    /**
     * 显示等待
     */
    void onShowLoading();

    /**
     * 显示带文字的等待
     */
    void onLoadStart(String url);

    /**
     * 载入首页
     */
    void onLoadHome();

    /**
     * 保存支付成功后要载入的页面
     */
    void onPaySuccess(String url);

    /**
     * 关闭所有登记的网页
     */
    void onPayDone();

    /**
     * 隐藏等待
     */
    void onHideLoading();

    /**
     * 显示错误提示框，见BaseWebActivity.showErrorDialog
     */
    void onErrorCode(int code);

    /**
     * 关闭所有登记的网页后打开url
     */
    void onPayOpen(String url);

    /**
     * 关闭当前页面
     */
    void closeActivity();

    /**
     * 照片处理完成，交给网页
     */
    void onPhotoSelected(String photoname, String path);

    /**
     * 回到服务首页
     */
    void onOpenPayPage();
}
