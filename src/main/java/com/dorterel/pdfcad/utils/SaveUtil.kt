package com.dorterel.pdfcad.utils

import android.content.Context
import com.dorterel.pdfcad.base.BaseApplication

/** The app's stored state, kept in SharedPreferences. */
object SaveUtil {
    /**
     * Looked up on every access, so BaseApplication.instance must be set before the first read or
     * write.
     */
    private val sp get() = BaseApplication.instance.getSharedPreferences("pdfcad", Context.MODE_PRIVATE)

    /** The conversion server's handle type of each conversion label. */
    private val handleTypes = mapOf(
        "PDF转PPT" to "pdf2ppt", "PDF转Word" to "pdf2word", "PDF转CAD" to "pdf2cad",
        "CAD转PDF" to "cad2pdf", "CAD转DWF" to "cad2dwf", "CAD版本转换" to "cadversion",
        "CAD转图片" to "cad2img", "CAD转JPG" to "cad2img", "CAD转PNG" to "cad2img",
        "CAD转BMP" to "cad2img", "CAD转WMF" to "cad2img"
    )

    /** Set by the app server's login answer only. */
    var token: String?
        get() = sp.getString("token", null)
        set(value) = sp.edit().putString("token", value).apply()

    /** The label of the chosen conversion, e.g. "PDF转CAD". */
    var sdkType: String?
        get() = sp.getString("sdkType", null)
        set(value) = sp.edit().putString("sdkType", value).apply()

    /** The handle type sent to the conversion server, following from sdkType. */
    val sdkHandleType: String
        get() = handleTypes[sdkType] ?: ""

    /** End of the membership in epoch seconds (server user data or a paid purchase); 0 = none. */
    var memberTime: Long
        get() = sp.getLong("memberTime", 0)
        set(value) = sp.edit().putLong("memberTime", value).apply()

    /** Whether the user is a VIP member; every conversion is gated on it. */
    var vipType: Boolean
        get() = sp.getBoolean("vipType", false)
        set(value) = sp.edit().putBoolean("vipType", value).apply()

    /** Re-checks the VIP state: true only while the membership is unexpired. */
    fun setVipType() {
        // memberTime is in seconds and the clock in milliseconds, hence the factor 1000; e.g.
        // 1_700_000_000 s becomes 1.7e12 ms. The stored 0 always gives false. vipType changes only
        // when this runs, not when memberTime is set.
        vipType = memberTime * 1000 > System.currentTimeMillis()
    }

    /** Whether a document-viewer web kernel is loaded; none is in this build. */
    var qbSdk = false

    /** True until the service terms and privacy policy are agreed. */
    fun getPrivate(): Boolean = sp.getBoolean("private", true)

    /**
     * apply() writes to disk in the background, but reads in this process see the new value at
     * once.
     */
    fun setPrivate(value: Boolean) = sp.edit().putBoolean("private", value).apply()
}
