/*
 * Relays a tap on a push notification: it reads the push fields from the launching intent's
 * extras, reports the open through one of two push reporters, and then either opens the player for
 * the named drama or hands the fields to SplashActivity. It opens the player directly only when
 * MainActivity.initialized is true. Each stage sits in its own try/catch, and onCreate ends with
 * finish() on every path, so the activity never stays on screen. ConfigManager's request callbacks
 * pass the loaded drama, which may be null, to openShortPlay or openJowoDrama, and these build the
 * PlayerConfig.
 */
package com.velretix.drama.max.fcm

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.velretix.drama.max.MainActivity
import com.velretix.drama.max.data.ConfigManager
import com.velretix.drama.max.data.model.DramaPlatform
import com.velretix.drama.max.data.model.PlayerConfig
import com.velretix.drama.max.helper.Logger
import com.velretix.drama.max.ui.ShortPlayerActivity
import com.velretix.drama.max.ui.SplashActivity
import j.drama.play.jowosdk.entity.response.DramaInfo
import session.PushLaunchState
import tracking.PushEventReporter
import tracking.PushOpenTracker

/**
 * FCM 通知点击跳转中继 Activity。
 * 先设置黑色窗口背景，上报点击后跳转到短剧播放页或 Splash，随后立即关闭自身。
 */
class FcmMessageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that the window shows black during the relay's short life.
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        super.onCreate(savedInstanceState)
        val actionName: String
        val dramaId: String
        val entrance: String
        val messageId: String
        val pushId: String
        val pushType: String
        val pushCondition: String
        val pushImage: String
        val pushBatch: String
        var title: String
        var desc: String
        val dramaPlayTime: Int
        val dramaEpisode: String
        val notificationUiType: String
        val provider: String
        val pushTrace: String
        var hasInit=false
        // Any throwable while reading extras or reporting ends the activity with no navigation,
        // which is why every val below is definitely assigned once this block completes.
        try {
            // A missing key or missing extras bundle yields "", so every field is non-null from
            // here on.
            actionName = intent.extras?.getString("action", "") ?: ""
            dramaId = intent.extras?.getString("drama_id", "") ?: ""
            entrance = intent.extras?.getString("entrance", "") ?: ""
            messageId = intent.extras?.getString("message_id", "") ?: ""
            pushId = intent.extras?.getString("push_id", "") ?: ""
            pushType = intent.extras?.getString("push_type", "") ?: ""
            pushCondition = intent.extras?.getString("condition", "") ?: ""
            pushImage= intent.extras?.getString("push_image", "") ?: ""
            //分组
            pushBatch= intent.extras?.getString("push_batch", "") ?: ""

            //标题
            title= intent.extras?.getString("title", "") ?: ""
            //正文
            desc= intent.extras?.getString("desc", "") ?: ""

            // FCM hands the data as strings; read as MainActivity reads a link's.
            dramaPlayTime = intent.extras?.let { MainActivity.playTimeSeconds(it) } ?: 0
            dramaEpisode= intent.extras?.getString("drama_episode", "") ?: ""
            notificationUiType=intent.extras?.getString("notification_ui_type","")?: ""
            provider = intent.extras?.getString("provider", "") ?: ""
            pushTrace = intent.extras?.getString("push_trace", "") ?: ""
            // Exactly one reporter runs, and both receive 2 as the event code, the same code
            // NotifyTracker uses for a recall notification click.
            if (PushEventReporter.canReport(pushType)){
                PushEventReporter.reportPushOpen(2,pushId,pushType,pushCondition,dramaId,title,desc,pushImage,pushBatch,notificationUiType,messageId,provider,pushTrace)
            } else {
                // The session is marked as launched from a push only on this branch.
                PushLaunchState.markFromPush(true)
                PushOpenTracker.track(2,
                    dramaId, title, desc,messageId, pushId, pushType, pushCondition, pushImage,pushBatch,notificationUiType,
                    provider, pushTrace)
            }
            //是否已完成初始化
            hasInit= MainActivity.initialized
        }catch (ex:Throwable){
            // finish() comes before return because the final finish() below is skipped on this
            // path.
            finish()
            return
        }
        //已完成初始化则直接跳转
        if (hasInit){
            try {

                // Only "open_drama_detail" navigates; any other action does nothing here and is
                // logged further down when it carries a drama id.
                when(actionName) {
                    //跳转短剧详情
                    "open_drama_detail" -> {
                        // A non-numeric id makes toLong throw, and the outer catch then drops
                        // navigation silently; for example, "abc" opens nothing, while "" becomes
                        // 0.
                        val dramaId=if (dramaId.isEmpty()) 0L else dramaId.toLong()
                        var episode=1
                        try {
                            // An empty or unparsable episode keeps 1; for example, "x" throws, the
                            // catch swallows it, and episode stays 1.
                            episode=if (dramaEpisode.isEmpty()) 1 else dramaEpisode.toInt()
                        }catch (ex:Throwable){}
                        // Ids of zero or below open nothing.
                        if (dramaId > 0){
                            // Any provider other than the JOWO title, including "", goes to the
                            // ShortPlay lookup.
                            if (provider == DramaPlatform.JOWO.title) {
                                // The Jowo lookup takes an Int id, so the parsed Long is narrowed
                                // here.
                                ConfigManager.requestJowoDrama(dramaId.toInt()) {
                                    openJowoDrama(episode, dramaPlayTime, entrance,this@FcmMessageActivity,it)
                                }
                            } else {
                                ConfigManager.requestShortPlay(dramaId) {
                                    openShortPlay(episode, dramaPlayTime, entrance,this@FcmMessageActivity,it)
                                }
                            }


                        }
                    }
                }
            }catch (ex:Throwable){

            }
        }else{
            //需要跳转到splash初始化
            try {
                // Only the navigation fields are forwarded, since the open was already reported
                // above; the play time travels as an Int extra rather than the string form FCM
                // delivers.
                val intent=Intent(this@FcmMessageActivity, SplashActivity::class.java)
                intent.putExtra("action",actionName)
                intent.putExtra("drama_id", dramaId)
                intent.putExtra("drama_episode", dramaEpisode)
                intent.putExtra("entrance", entrance)
                intent.putExtra("drama_play_time", dramaPlayTime)
                intent.putExtra("provider", provider)
                startActivity(intent)
            }catch (ex:Throwable){

            }
        }
        // Logs only the case where a non-detail action still names a drama.
        try {
            if (actionName!="open_drama_detail") {
                if (dramaId.isNotEmpty()) {
                    Logger.log("DramaMaxNotify", "FcmMessageActivity: unsupported action=$actionName, dramaId=$dramaId")
                }
            }
        }catch (ex:Throwable){}
        finish()
    }
    /**
     * A null drama (failed lookup) opens nothing; the push always starts the player with
     * isHotDrama = false.
     */
    private fun openShortPlay(episode:Int,dramaPlayTime:Int,entrance:String,activity:FcmMessageActivity,drama: ShortPlay?){
        try {
            drama?.also {
                ShortPlayerActivity.start(
                    activity,
                    PlayerConfig(
                        episode = episode,
                        playTimesInSecond = dramaPlayTime,
                        isHotDrama = false,
                        entrance = entrance
                    ),
                    pangleDrama = it
                )
            }
        }catch (ex:Throwable){

        }
    }
    /**
     * Mirrors openShortPlay but passes the drama as jowoDrama.
     */
    private fun openJowoDrama(episode:Int,dramaPlayTime:Int,entrance:String,activity:FcmMessageActivity,drama: DramaInfo?){
        try {
            drama?.also {
                ShortPlayerActivity.start(
                    activity,
                    PlayerConfig(
                        episode = episode,
                        playTimesInSecond = dramaPlayTime,
                        isHotDrama = false,
                        entrance = entrance
                    ),
                    jowoDrama = it
                )
            }
        }catch (ex:Throwable){

        }
    }
}
