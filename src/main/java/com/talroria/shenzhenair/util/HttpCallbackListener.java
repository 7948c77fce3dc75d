package com.talroria.shenzhenair.util;

public interface HttpCallbackListener {
    /**
     * @param response 响应内容
     * @param key      响应头"key"，解密响应用的密钥
     */
    void onFinish(String response, String key);

    void onError(Exception e);
}
