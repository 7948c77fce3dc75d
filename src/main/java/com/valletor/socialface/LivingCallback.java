/*
 * Delivers the outcome of one liveness check to the implementer in a single call.
 */
package com.valletor.socialface;

import org.json.JSONObject;

/**
 * 活体检测结果：是否成功、最佳照片（Base64，逗号分隔）和各动作结果
 */
public interface LivingCallback {
    void livingCallback(boolean isSuccess, String bestImg, JSONObject actions);
}
