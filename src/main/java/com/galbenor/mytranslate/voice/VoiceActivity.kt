/*
 * Records speech in one of two chosen languages, sends it to the Youdao speech translation
 * service, and can read a listed translation aloud with the Youdao synthesizer. Setup in onCreate
 * runs in a fixed order: billing, a permission request, view lookup, click handlers, then adapter,
 * default languages and a background InitDataRunnable. Either record button toggles a recording.
 * Starting one snapshots the language direction. Stopping it releases the recorder, Base64-encodes
 * the WAV and hands it to lookup with a RecognizeTranslateListener. Tapping a list item calls
 * synthesizecache, which uses the isSynthesizing flag to block overlapping requests. onResume
 * refreshes the speed setting and shows or hides ads based on the subscription.
 */
package com.galbenor.mytranslate.voice

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.galbenor.mytranslate.MyApplication
import com.galbenor.mytranslate.R
import com.galbenor.mytranslate.model.MyLanguage
import com.galbenor.mytranslate.simultaneous.AuditRecorderConfiguration
import com.galbenor.mytranslate.simultaneous.ExtAudioRecorder
import com.galbenor.mytranslate.utils.FileUtils
import com.galbenor.mytranslate.voice.db.Item
import com.youdao.sdk.app.EncryptHelper
import com.youdao.sdk.app.Language
import com.youdao.sdk.app.LanguageUtils
import com.youdao.sdk.common.Constants
import com.youdao.sdk.ydonlinetranslate.SpeechTranslate
import com.youdao.sdk.ydonlinetranslate.SpeechTranslateParameters
import com.youdao.speechsynthesizer.online.YoudaoSpeechSynthesizer
import com.youdao.speechsynthesizer.online.YoudaoSpeechSynthesizerListener
import com.youdao.speechsynthesizer.online.YoudaoSpeechSynthesizerParameters
import java.io.File
import java.io.IOException

class VoiceActivity : AppCompatActivity() {
    private lateinit var bp: BillingProcessor
    lateinit var mAdView: AdView
    private var recyclerView: RecyclerView? = null
    var adapter: VoiceListAdapter? = null
    internal val mHandler = Handler(Looper.getMainLooper())
    /**
     * Empty at first; initData passes this list to VoiceListAdapter.
     */
    var values: List<Item> = ArrayList()

    lateinit var fromLanguage: MyLanguage
    lateinit var toLanguage: MyLanguage

    internal var fromLanButton: AppCompatButton? = null
    internal var toLanButton: AppCompatButton? = null
    /**
     * Stays null until the first recording starts. Until then startRecognize passes null codes and
     * item playback falls back to "eng".
     */
    private var translateStartFrom: MyLanguage? = null
    private var translateStartTo: MyLanguage? = null
    internal var read1: MaterialButton? = null
    internal var read2: MaterialButton? = null
    private var exchangeLan: ImageView? = null

    private var audioFile: File? = null
    var recorder: ExtAudioRecorder? = null
    private var isRecording: Boolean = false
    /**
     * True when read1 started the current recording and false when read2 did. Listeners in this
     * module read it.
     */
    internal var isFromFrom: Boolean = false
    var isSynthesizing: Boolean = false
    var currentVoice = "5"
    /**
     * Copied from MyApplication.volumeRange on each resume, then divided by 100 and passed as the
     * synthesizer speed. For example, 100 gives 1.0 and 50 gives 0.5.
     */
    private var volume = 100f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice)
        // Must be set up before onResume, which queries the subscription, and before onDestroy,
        // which releases it. The lateinit field would throw if either ran first.
        bp = BillingProcessor(this, null, VoiceBillingHandler())
        bp.initialize()

        findViewById<MaterialToolbar>(R.id.materialToolbar).setNavigationOnClickListener { finish() }

        // The request is asynchronous, so onCreate goes on with setup whatever the user answers.
        if (!allPermissionsGranted()) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }

        mAdView = findViewById(R.id.adView)
        // initViews must come first, because initEvent and initData reach the buttons through
        // null-safe calls that would silently do nothing on unset fields.
        initViews()
        initEvent()
        initData()
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.recycler_view)
        read1 = findViewById(R.id.read1)
        read2 = findViewById(R.id.read2)
        fromLanButton = findViewById(R.id.fromLan)
        toLanButton = findViewById(R.id.toLan)
        exchangeLan = findViewById(R.id.exchangeLan)
    }

    private fun initEvent() {
        fromLanButton?.setOnClickListener(FromLanClickListener(this))
        toLanButton?.setOnClickListener(ToLanClickListener(this))
        // A tap starts or stops a recording from the left language to the right one. While it
        // runs, read2 is disabled, so only one recording can be active at a time.
        read1?.setOnClickListener {
            if (isRecording) {
                stopRecord()
                read1?.text = fromLanguage.name
                read2?.text = toLanguage.name
                read2?.isEnabled = true
            } else {
                record()
                read1?.text = getString(R.string.stop)
                // The direction is fixed when recording starts. These hold copies, as the swap
                // button edits the language objects in place.
                translateStartFrom = fromLanguage.copy()
                translateStartTo = toLanguage.copy()
                isFromFrom = true
                read2?.isEnabled = false
            }
            // The flag is flipped after the branch, so the branch above tests the state from
            // before this tap.
            isRecording = !isRecording
        }
        read1?.setOnLongClickListener(Read1LongClickListener())

        // Mirrors read1 with the direction reversed. With the defaults, read2 records English and
        // translates it into Chinese.
        read2?.setOnClickListener {
            if (isRecording) {
                stopRecord()
                read2?.text = toLanguage.name
                read1?.text = fromLanguage.name
                read1?.isEnabled = true
            } else {
                record()
                read2?.text = getString(R.string.stop)
                translateStartFrom = toLanguage.copy()
                translateStartTo = fromLanguage.copy()
                isFromFrom = false
                read1?.isEnabled = false
            }
            isRecording = !isRecording
        }
        read2?.setOnLongClickListener(Read2LongClickListener())
        // Swaps the name and code inside the existing objects rather than the references. It
        // leaves translateStartFrom and translateStartTo alone, so a recording that is running
        // keeps its direction.
        exchangeLan?.setOnClickListener {
            val name = fromLanguage.name
            val code = fromLanguage.code
            fromLanguage.name = toLanguage.name
            fromLanguage.code = toLanguage.code
            toLanguage.name = name
            toLanguage.code = code
            // This must run before toLanButton is overwritten, because it copies that button's old
            // text. The saved name then fills the other button.
            fromLanButton?.text = toLanButton?.text
            toLanButton?.text = name
            read1?.text = fromLanguage.name
            read2?.text = toLanguage.name
        }
    }

    private fun initData() {
        recyclerView?.setLayoutManager(LinearLayoutManager(this))
        // Speaks the item's translated text in the target language of the most recent recording.
        adapter = VoiceListAdapter(this, values) { item ->
            synthesizecache(
                item.to,
                translateStartTo?.code ?: "eng"
            )
        }.also { recyclerView?.setAdapter(it) }
        fromLanguage = MyLanguage(getString(R.string.zh_CHS), "zh-CHS")
        toLanguage = MyLanguage(getString(R.string.english), "en")
        fromLanButton?.text = fromLanguage.name
        toLanButton?.text = toLanguage.name
        read1?.text = fromLanguage.name
        read2?.text = toLanguage.name

        // Started only after the adapter and the default languages exist.
        Thread(InitDataRunnable(this)).start()
    }

    private fun record() {
        try {
            // A new temp file is made for every recording, and stopRecord deletes it.
            audioFile = File.createTempFile("record_", ".wav")
            recorder = ExtAudioRecorder(
                AuditRecorderConfiguration.Builder()
                    .recorderListener(object : ExtAudioRecorder.RecorderListener {
                        override fun recordFailed(errorNo: Int) {
                            // Picks between the two messages only by whether the error number is
                            // zero.
                            if (errorNo == 0) {
                                Toast.makeText(
                                    this@VoiceActivity,
                                    "Failed",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@VoiceActivity,
                                    "Failed,Something went wrong",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    })
                    .handler(mHandler)
                    .rate(Constants.RATE_16000)
                    .uncompressed(true)
                    .builder()
            )
            recorder?.setOutputFile(audioFile?.absolutePath)
            recorder?.prepare()
            recorder?.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun stopRecord() {
        try {
            recorder?.release()
            // When there is no file, an empty path is passed on. The read in startRecognize then
            // fails and is caught there.
            val absolutePath = audioFile?.absolutePath ?: ""
            startRecognize(absolutePath)
            // startRecognize has read the recording, so its temp file goes.
            audioFile?.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startRecognize(filePath: String) {
        var byteArray: ByteArray?
        try {
            // On a read failure byteArray becomes null and is still passed to getBase64.
            byteArray = FileUtils.getContent(filePath)
        } catch (e: Exception) {
            e.printStackTrace()
            byteArray = null
        }
        val audioData = EncryptHelper.getBase64(byteArray)
        val fromLan: Language = LanguageUtils.getLangByCode(translateStartFrom?.code)
        val toLan: Language = LanguageUtils.getLangByCode(translateStartTo?.code)
        val speechTranslateParameters = SpeechTranslateParameters.Builder()
            .source("youdaovoicetranslate")
            .from(fromLan)
            .to(toLan)
            .rate(Constants.RATE_16000)
            .voice(Constants.VOICE_NEW)
            .timeout(100000)
            .build()

        val speechTranslate = SpeechTranslate.getInstance(speechTranslateParameters)

        // The request is asynchronous. Its result goes to RecognizeTranslateListener, which gets
        // this activity.
        speechTranslate.lookup(audioData, "requestId", RecognizeTranslateListener(this))
    }

    fun playVoice() {
        // Plays whatever speakUrl holds. Nothing in this class assigns it.
        AudioMgr.startPlayVoice(speakUrl, PlayVoiceListener())
    }

    /**
     * Adds a newline after each entry, including the last. So ["a", "b"] gives "a\nb\n" and an
     * empty list gives "".
     */
    fun getResult(list: List<String>): String {
        val backResult = StringBuilder()
        for (s in list) {
            backResult.append(s)
            backResult.append("\n")
        }
        return backResult.toString()
    }

    internal var speakUrl: String? = null
    private fun synthesizecache(synTxt: String, lanType: String) {
        // The flag is cleared here only for empty text. Once a request is sent, the flag stays
        // true until something outside this method resets it, so later taps are ignored until
        // then.
        if (isSynthesizing) {
            return
        }
        isSynthesizing = true
        if (TextUtils.isEmpty(synTxt)) {
            isSynthesizing = false
            return
        }
        // Public start time in milliseconds, set just before the request, so other code can
        // measure how long it took.
        time = System.currentTimeMillis()
        val youdaoSpeechSynthesizerParameters = YoudaoSpeechSynthesizerParameters.Builder()
            .source("translate_test")
            .timeout(12000)
            .lanType(lanType)
            .voice(currentVoice)
            .speed(volume / 100)
            .volume(5.0f)
            .filePath(outputDirectory.absolutePath)
            .fileName("abc")
            .build()
        YoudaoSpeechSynthesizer.getInstance(youdaoSpeechSynthesizerParameters)
            .synthesizeAndCache(synTxt, listener, "requestid")
    }

    private val outputDirectory: File
        get() {
            // Uses a subfolder named after the app in the first external media directory. It falls
            // back to filesDir when there is no such directory or it could not be created.
            val mediaDir = externalMediaDirs.firstOrNull()?.let {
                File(it, resources.getString(R.string.app_name)).apply { mkdirs() }
            }
            return if (mediaDir != null && mediaDir.exists()) mediaDir else filesDir
        }
    var time: Long = 0
    /**
     * Built once when the activity is constructed and shared by every synthesis request.
     */
    private val listener: YoudaoSpeechSynthesizerListener =
        SynthesizerListener(this)

    override fun onResume() {
        super.onResume()
        // Read on every resume, so a setting changed in another screen applies on return.
        volume = MyApplication.volumeRange

        // Check if the user is subscribed to the product and show/hide ads accordingly
        val isSubscribed = bp.isSubscribed(MyApplication.config.product_id)
        // Subscribed users have the ad view removed from layout. Everyone else gets a fresh ad
        // request on each resume.
        if (!isSubscribed) {
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        } else {
            mAdView.visibility = View.GONE
        }
    }


    override fun onDestroy() {
        bp.release()
        // Releases the recorder in case the activity is destroyed while a recording is running.
        recorder?.release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing library gets the first chance at the result. The superclass handles it only
        // when billing does not claim it.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * True only if every entry in REQUIRED_PERMISSIONS is currently granted.
     */
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(baseContext, it) == android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    companion object {
        private const val REQUEST_CODE_PERMISSIONS = 10
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)
    }
}
