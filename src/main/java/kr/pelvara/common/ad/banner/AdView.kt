package kr.pelvara.common.ad.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import kr.pelvara.common.R
import com.google.android.gms.ads.AdView as BannerView

/**
 * Holds one AdMob banner. The screen sets a listener, then calls loadAd(); the listener hears
 * when an ad has loaded, so the screen can show this view only then.
 */
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface AdLoadListener {
        fun onAdLoaded()
    }

    private var adLoadListener: AdLoadListener? = null

    private val banner = BannerView(context).apply {
        setAdSize(AdSize.BANNER)
        setAdUnitId(context.getString(R.string.admob_banner_ad))
    }

    init {
        addView(banner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setAdLoadListener(listener: AdLoadListener) {
        adLoadListener = listener
    }

    fun loadAd() {
        banner.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                adLoadListener?.onAdLoaded()
            }
        })
        banner.loadAd(AdRequest.Builder().build())
    }
}
