/*
 * Records microphone audio and streams it to a speech recognition and translation service, showing
 * live text and keeping a running list of finished sentences. The recorder built in initData
 * writes a WAV file and hands every recorded frame to mAsrManager, which sends results back
 * through mAsrListener. The listener shows partial recognition and translation in two live text
 * views and, when a sentence ends, inserts both texts at the top of the result list. The record
 * button starts and stops the recorder and the recognition session together, and the swap button
 * exchanges the languages and reconnects. A BillingProcessor subscription check decides in
 * onResume whether the banner ad loads or is hidden.
 */
package com.galbenor.mytranslate.simultaneous

import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.MediaRecorder
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.get
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.galbenor.mytranslate.MyApplication
import com.galbenor.mytranslate.R
import com.galbenor.mytranslate.model.MyLanguage
import com.youdao.audio.common.AudioChunkWrapper
import com.youdao.audio.common.SilenceMode
import com.youdao.audio.recorder.AudioDefaultWavFileRecorder
import com.youdao.audio.recorder.AudioRecordConfig
import com.youdao.audio.recorder.OnAudioRecordListener
import com.youdao.audio.recorder.SilenceDetectorConfig
import com.youdao.ydasr.ASRParams
import com.youdao.ydasr.AsrListener
import com.youdao.ydasr.AsrManager
import com.youdao.ydasr.asrengine.model.AsrResult
import com.youdao.ydasr.asrengine.model.AsrResultCode
import java.io.File

class SimultaneousTranslateActivity : AppCompatActivity() {

    /**
     * Flipped on every click of the record button, whether or not the recorder or the session
     * actually started.
     */
    private var isRecording: Boolean = false

    private var input: ScrollView? = null
    private var scrollResult: ScrollView? = null
    private var recordButton: MaterialButton? = null

    private lateinit var bp: BillingProcessor
    lateinit var mAdView : AdView

    internal var fromLanButton: AppCompatButton? = null
    internal var toLanButton: AppCompatButton? = null
    private var exchangeLan: ImageView? = null
    private var inputFirst: TextView? = null
    private var inputSecond: TextView? = null
    internal lateinit var fromLanguage: MyLanguage
    internal lateinit var toLanguage: MyLanguage
    private lateinit var asrParams: ASRParams
    /**
     * Read only once, when initData builds asrParams, so changing it later does not affect the
     * running manager.
     */
    var transPattern = "stream"
    var mAsrManager: AsrManager? = null
    /**
     * These two hold the last non-empty recognized text and translation for use when a sentence
     * ends. Only non-empty results overwrite them, so they keep their values from one sentence to
     * the next.
     */
    private var realTimeContext = ""
    private var realTimeTranslate = ""

    companion object {
        private const val REQUEST_CODE_PERMISSIONS = 10
        private val REQUIRED_PERMISSIONS = arrayOf("android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    var mAudioRecordConfig: AudioRecordConfig? = null
    var recorder: AudioDefaultWavFileRecorder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simultaneous_translate)

        // The processor is used by onResume and onActivityResult and is released in onDestroy.
        bp = BillingProcessor(this, null, BillingHandler()) //注意不要用getApplicationContext的上下文创建
        bp.initialize()

        val materialToolbar = findViewById<MaterialToolbar>(R.id.materialToolbar)
        materialToolbar.setNavigationOnClickListener {
            finish()
        }

        // The permission request is asynchronous, so onCreate goes on to build the recorder
        // whatever the user answers.
        if (!allPermissionsGranted()) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // The order matters. initView finds the views that the listeners in initEvent use, and
        // initData sets the lateinit languages and creates mAsrManager and the recorder that those
        // listeners call.
        initView()
        initEvent()
        initData()
    }

    private fun initView() {
        recordButton = findViewById(R.id.record)
        input = findViewById(R.id.input)
        fromLanButton = findViewById(R.id.fromLan)
        toLanButton = findViewById(R.id.toLan)
        inputFirst = findViewById(R.id.input_first)
        inputSecond = findViewById(R.id.input_second)
        scrollResult = findViewById(R.id.scroll_result)
        exchangeLan = findViewById(R.id.exchangeLan)
    }

    private fun initEvent() {
        // 点击开始录音，再次点击结束录音
        recordButton?.setOnClickListener {
            if (isRecording) {
                recordButton?.text = getString(R.string.start_to_record)
                // The recorder stops first and then the session, so no new frames are inserted
                // into a session that has already stopped.
                recorder?.stop()
                mAsrManager?.stop()
                input?.visibility = View.GONE
            } else {
                recordButton?.text = getString(R.string.stop)
                // The WAV header flag is set again before every new recording.
                mAsrManager?.addWavHead = true
                recorder?.start()
                startAsrManager()
                input?.visibility = View.VISIBLE
            }
            isRecording = !isRecording //更新录音状态
        }

        fromLanButton?.setOnClickListener(FromLanClickListener(this))
        toLanButton?.setOnClickListener(ToLanClickListener(this))
        exchangeLan?.setOnClickListener {
            // The swap copies name and code field by field, changing the two MyLanguage objects in
            // place rather than swapping references. The buttons get their text from each other,
            // using the saved name for the target button.
            val name = fromLanguage.name
            val code = fromLanguage.code
            fromLanguage.name = toLanguage.name
            fromLanguage.code = toLanguage.code
            toLanguage.name = name
            toLanguage.code = code
            fromLanButton?.text = toLanButton?.text
            toLanButton?.text = name
            //重新连接以使用新语言
            mAsrManager?.stop()
            startAsrManager()
        }
    }


    private fun initData() {
        // The defaults are a Chinese source with code zh-CHS and an English target with code en.
        fromLanguage = MyLanguage(getString(R.string.zh_CHS), "zh-CHS")
        toLanguage = MyLanguage(getString(R.string.english), "en")
        fromLanButton?.text = fromLanguage.name
        toLanButton?.text = toLanguage.name

        // All timeouts are in milliseconds: 5000 without a key end, 10000 with one, 3000 between
        // sentences, and 10000 to connect.
        asrParams = ASRParams.Builder()
            .transPattern(transPattern)
            //没有按键结束的超时时长
            .timeoutStart(5 * 1000.toLong())
            //有按键结束的超时时长
            .timeoutEnd(10 * 1000.toLong())
            //断句间隔
            .sentenceTimeout(3 * 1000.toLong())
            //连接超时时长
            .connectTimeout(10 * 1000.toLong())
            .isWaitServerDisconnect(true)
            .build()

        // mAsrListener is a property initializer, so it is already set when the object is built,
        // before onCreate calls this.
        mAsrManager = AsrManager.getInstance(
            this, MyApplication.APPKEY, asrParams, mAsrListener
        )

        // 音频采集
        mAudioRecordConfig = AudioRecordConfig(
            MediaRecorder.AudioSource.VOICE_RECOGNITION, //音频源（语音识别）
            AudioFormat.CHANNEL_IN_MONO,//音频通道（单声道）
            16000,//采样率（Hz）
            AudioFormat.ENCODING_PCM_16BIT,  //音频的格式：PCM 16位
            6400 //缓冲区大小（字节）
        )
        // Reading this property creates the temp directory as a side effect.
        val fileTemp = audioTempFile
        val cacheDirTemp = File(outputDirectory, "cache")
        recorder = AudioDefaultWavFileRecorder(mAudioRecordConfig, fileTemp,
            SilenceDetectorConfig.NO_SILENCE_CONFIG,
            SilenceMode.SILENCE_MODE_WITHOUT_SILENCE_FRAME, cacheDirTemp,
            object : OnAudioRecordListener {
                override fun onReady() {
                }

                override fun onStart() {
                }

                override fun onSilence(silenceTime: Long) {
                }

                override fun onAudioFrameRecorded(audioChunkWrapper: AudioChunkWrapper) {
                    // clone gives the session its own copy of the frame bytes, separate from the
                    // array that toBytes returns.
                    mAsrManager?.insertAudioBytes(audioChunkWrapper.toBytes().clone())
                }

                override fun onStop() {
                }

                override fun onError(i: Int) {
                    // Errors are only logged. isRecording and the button text stay unchanged.
                    Log.i("wyy", "onError:$i");
                }

                override fun onRelease() {
                }
            })
    }

    private fun startAsrManager() {
        // The elvis fallbacks apply only when a language code is null. startConnect then opens the
        // session with these languages.
        mAsrManager?.setASRLanguage(fromLanguage.code ?: getString(R.string.zh_CHS), toLanguage.code ?: getString(R.string.en))
        mAsrManager?.startConnect() //开始识别
    }

    private val audioTempFile: File
        get() {
            // This resolves to outputDirectory/ydasrDemo/temp/ydtemp.wav. Each recording
            // overwrites the same file name.
            val audioTempDir = File(outputDirectory, "/" + "ydasrDemo" + "/temp/")
            if (!audioTempDir.exists()) {
                audioTempDir.mkdirs()
            }
            return File(audioTempDir, "ydtemp.wav")
        }

    private val outputDirectory: File
        get() {
            // The first external media directory with an app-name subfolder is used, or filesDir
            // when there is none or it could not be created.
            val mediaDir = externalMediaDirs.firstOrNull()?.let {
                File(it, resources.getString(R.string.app_name)).apply { mkdirs() } }
            return if (mediaDir != null && mediaDir.exists()) mediaDir else filesDir
        }

    private val mAsrListener: AsrListener = object : AsrListener {
        override fun onAsrStart() {
        }

        // A partial result overwrites the live views, but an empty context or tranContent leaves
        // the previous text on screen. When isSentence is true, the live views are cleared and the
        // stored pair is inserted at indices 0 and 1 of the LinearLayout inside scrollResult. The
        // newest sentence therefore appears at the top, with the original text above its
        // translation.
        override fun onAsrNext(result: AsrResult, isSentence: Boolean) {
            if (result.result != null && !TextUtils.isEmpty(result.result?.context)) {
                inputFirst?.text = result.result?.context
                realTimeContext = result.result?.context ?: ""
            }
            if (result.result != null && !TextUtils.isEmpty(result.result?.tranContent)) {
                inputSecond?.text = result.result?.tranContent
                realTimeTranslate = result.result?.tranContent ?: ""
            }
            if (isSentence) {
                inputFirst?.text = ""
                inputSecond?.text = ""
                val sentenceTextSize = 18.0f
                // 获取 scrollResult 中的第一个 LinearLayout（假设已经存在）
                val realTimeContextLinearLayout = scrollResult?.get(0) as LinearLayout
                // 创建一个新的 TextView
                val realTimeContextView = TextView(this@SimultaneousTranslateActivity)
                realTimeContextView.text = realTimeContext
                realTimeContextView.textSize = sentenceTextSize // 设置字体大小为18sp

                val realTimeTransView = TextView(this@SimultaneousTranslateActivity)
                realTimeTransView.text = realTimeTranslate
                realTimeTransView.textSize = sentenceTextSize // 设置字体大小为18sp
                realTimeTransView.setTextColor(getColor(R.color.main_dark))

                realTimeContextLinearLayout.let {
                    // 将 realTimeContextView 放在第一个位置
                    it.addView(realTimeContextView, 0)
                    // 将 realTimeTransView 放在第二个位置
                    it.addView(realTimeTransView, 1)
                }
            }
        }

        //异常码见AsrResultCode
        override fun onAsrError(errorCode: AsrResultCode) {
            // The error is only logged, and the UI keeps its recording state.
            Log.i("wyy", "onAsrError:" + errorCode.code + "onAsrError:" + errorCode.des);
        }

        override fun onAsrStop() {
        }

        override fun onAsrRestart() {
        }

        override fun onAsrReconnecting() {
        }

        override fun onAsrVolumeChange(db: Float) {
        }

        override fun onAsrSilentStart() {
        }

        override fun onAsrSilentEnd() {
        }

        override fun onBluetoothAudioConnected() {
        }

        override fun onBluetoothAudioDisconnected() {
        }

    }

    override fun onResume() {
        super.onResume()
        // A non-subscriber gets a fresh ad request on every resume, while a subscriber has the
        // banner hidden.
        val isSub = bp.isSubscribed(MyApplication.config.product_id)
        if(!isSub) {
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }else{
            mAdView.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The session is destroyed before the recorder is released, and the billing processor is
        // released last.
        mAsrManager?.destroy()
        recorder?.release()
        bp.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If the billing library handles this result, the activity does not pass it on to super.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returns true only if every permission in REQUIRED_PERMISSIONS is granted.
     */
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(
            baseContext, it
        ) == PackageManager.PERMISSION_GRANTED
    }
}
