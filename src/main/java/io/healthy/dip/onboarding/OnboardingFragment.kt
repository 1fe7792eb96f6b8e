/*
 * Builds the onboarding screen from a fixed list of title and text string pairs. A pager adapter
 * inflates one page per pair, a page listener switches the button's label on the last page, and
 * button clicks go to a DispatchingClickListener holding this fragment. The pager, its guideline
 * and the animation view are kept in fields set in onViewCreated, for the task posted once the
 * pager is laid out.
 */
package io.healthy.dip.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import io.healthy.dip.R
import io.healthy.dip.view.SmoothViewPager
import unnamed.Analytics
import unnamed.AppContainer
import unnamed.DispatchingClickListener
import unnamed.TaskRunnable

/**
 * The first-launch onboarding: an animation above a pager of short pages; the button goes to the next page and,
 * on the last one, ends the onboarding.
 */
class OnboardingFragment : Fragment() {

    /**
     * Null until onViewCreated. viewPagerGuideline and lottie are lateinit and throw if they are
     * read before it.
     */
    @JvmField var viewPager: ViewPager? = null
    lateinit var viewPagerGuideline: View
    lateinit var lottie: LottieAnimationView

    val analytics: Analytics get() = AppContainer.component.analyticsProvider.get()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_onboarding, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewPagerGuideline = view.findViewById(R.id.viewPagerGuideline)
        lottie = view.findViewById(R.id.lottie)
        val pager = view.findViewById<SmoothViewPager>(R.id.viewPager)
        val button = view.findViewById<Button>(R.id.pagerButton)
        pager.adapter = PagesAdapter(PAGES)
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Only the last position gets the "got it" label. With three pages, position 2
                // does, and positions 0 and 1 show "next".
                button.setText(if (position == PAGES.size - 1) R.string.onboarding_got_it else R.string.onboarding_next)
            }
        })
        button.setOnClickListener(DispatchingClickListener(this))
        // The layout fix for tall pages runs once the pager is measured.
        pager.post(TaskRunnable(this, pager))
    }

    private class PagesAdapter(private val pages: List<Pair<Int, Int>>) : PagerAdapter() {
        override fun getCount() = pages.size

        /**
         * instantiateItem returns the page view itself as the key, so an identity check matches
         * it.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = LayoutInflater.from(container.context).inflate(R.layout.item_onboarding_page, container, false)
            page.findViewById<TextView>(R.id.pageTitle).setText(pages[position].first)
            page.findViewById<TextView>(R.id.pageText).setText(pages[position].second)
            container.addView(page)
            return page
        }

        /**
         * Removes the view that instantiateItem added and returned as the key.
         */
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
    }

    companion object {
        /**
         * The page count and order come from this list, and the last pair is the page whose button
         * ends the onboarding.
         */
        private val PAGES = listOf(
            R.string.onboarding_title_1 to R.string.onboarding_text_1,
            R.string.onboarding_title_2 to R.string.onboarding_text_2,
            R.string.onboarding_title_3 to R.string.onboarding_text_3,
        )
    }
}
