/*
 * Routes notification events through report, the only public entry point. report first sends the
 * three recall actions to EventTracker and then maps them to numeric codes for PushEventReporter.
 * Actions outside those three pass through both steps without effect. Failures are logged under
 * the "DramaMaxNotify" tag.
 */
package com.velretix.drama.max.fcm

import com.velretix.drama.max.helper.Logger
import analytics.EventTracker
import tracking.PushEventReporter

/**
 * 统一的通知埋点入口。
 */
object NotifyTracker {

    /**
     * 上报通知相关埋点事件（内部方法，仅供 [report] 调用）。
     */
    private fun reportTrackingEvent(action: String, category: String?, entrance: String?) {
        // Only the three recall actions reach EventTracker; every other action is dropped here.
        when (action) {
            "21a_recall_show_notify",
            "21b_recall_click_notify",
            "21c_recall_close_notify"
            -> {
                //召回
                EventTracker.logEvent(action, category, entrance = entrance)
            }

            else -> {
            }
        }
    }

    /**
     * 根据 action 事件码上报召回通知回流，失败时记录日志。
     */
    private fun uploadRecallCode(action: Int, recallName: String?) {
        try {
            Logger.log(
                "DramaMaxNotify",
                "召回通知回流上报：action=$action, entrance=${recallName ?: ""}"
            )
            // Only the event code and "recall_notify" carry values; recallName appears only in the
            // log above and is not sent.
            PushEventReporter.report(
                action,
                "",
                "recall_notify",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
            )
        } catch (ex: Throwable) {
            Logger.log(
                "DramaMaxNotify",
                "召回通知回流上报失败：action=$action, error=${ex.message}"
            )
        }

    }

    /**
     * 将召回通知 action 映射为事件码：21a 展示=1、21b 点击=2、21c 关闭=3。
     */
    private fun dispatchRecallCode(action: String, recallName: String?) {
        // For example, "21b_recall_click_notify" becomes code 2, and an unmatched action uploads
        // nothing.
        when(action){
            "21a_recall_show_notify"->{
                uploadRecallCode(1, recallName)
            }
            "21c_recall_close_notify"->{
                uploadRecallCode(3, recallName)
            }
            "21b_recall_click_notify"->{
                uploadRecallCode(2, recallName)
            }
        }
    }

    /**
     * 统一对外的通知埋点上报入口。
     *
     * @param action        事件名称（如 "21a_recall_show_notify"、"21b_recall_click_notify"）
     * @param category      埋点附带的分类参数（可为 null）
     * @param entrance      入口（可为 null）
     * @param reason        可读说明，用于上报失败时的日志上下文
     */
    fun report(action: String, category: String? = null, entrance: String? = null, reason: String = "") {
        // If EventTracker throws, dispatchRecallCode is skipped and only the failure log runs,
        // whereas upload failures are already caught inside uploadRecallCode.
        try {
            reportTrackingEvent(action, category, entrance)
            // entrance doubles as the recall name used in the upload log.
            dispatchRecallCode(action, entrance)
        } catch (ex: Throwable) {
            Logger.log(
                "DramaMaxNotify",
                "通知埋点上报失败：action=$action, reason=$reason, error=${ex.message}"
            )
        }
    }
}
