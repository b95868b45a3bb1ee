/*
 * Renders the About page from the About feature configuration, which is read once when the
 * fragment is created. onViewCreated sends clicks on the contact, website, LinkedIn, Twitter and
 * YouTube views to the presenter with the matching configured link, and sets the HTML attribution
 * text. Each onResume fills in the image, terms, rights and version text, and hides any link entry
 * whose configured value is null. Without a configuration, onResume leaves the inflated layout
 * unchanged, and clicks pass null links.
 */
package com.jalrilio.openbleam.features.about

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.jalrilio.openbleam.features.core.AboutFeatureConfiguration
import com.jalrilio.openbleam.features.core.BaseFragment
import com.jalrilio.openbleam.features.core.getFeaturesConfiguration

/**
 * App fragment to display About page
 */
class AboutFragment : BaseFragment<AboutContract.Presenter>(), AboutContract.View {

    /**
     * Null when no features configuration or no about section exists. Every later access uses a
     * safe call for that reason.
     */
    private val conf: AboutFeatureConfiguration? = getFeaturesConfiguration()?.about

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.about_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If mPresenter is null, the click does nothing. The link may be null if conf is null or
        // the field is unset.
        requireView().findViewById<TextView>(R.id.textView_about_contact).setOnClickListener {
            mPresenter?.openContactUs(requireContext(), conf?.contactUs)
        }

        requireView().findViewById<TextView>(R.id.textView_about_website).setOnClickListener {
            mPresenter?.openWebSite(requireContext(), conf?.website)
        }

        requireView().findViewById<ImageButton>(R.id.imageButton_about_linkedin).setOnClickListener {
            mPresenter?.openLinkedIn(requireContext(), conf?.linkedIn)
        }

        requireView().findViewById<ImageButton>(R.id.imageButton_about_twitter).setOnClickListener {
            mPresenter?.openTwitter(requireContext(), conf?.twitter)
        }

        requireView().findViewById<ImageButton>(R.id.imageButton_about_youtube).setOnClickListener {
            mPresenter?.openYoutube(requireContext(), conf?.youtube)
        }

        // From API 24, these flags separate each listed block element with a single line break
        // instead of a blank line. Older releases use the one-argument overload with its default
        // spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.textView_about_attribution).text =
                Html.fromHtml(getString(R.string.about_attribution), Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE)
        } else {
            requireView().findViewById<TextView>(R.id.textView_about_attribution).text =
                Html.fromHtml(getString(R.string.about_attribution))
        }
    }

    override fun onResume() {
        super.onResume()
        requireActivity().title = getString(R.string.about_title)

        // Runs only when a configuration exists, and again on every resume. Views hidden below are
        // never made visible again.
        conf?.let {
            // resMainImage is a drawable resource id. When it is null, the layout's default image
            // stays.
            it.resMainImage?.let {
                requireView().findViewById<ImageView>(R.id.imageView_about)
                    .setImageResource(conf?.resMainImage!!)
            }

            // termsNCondition is a string resource holding HTML. LinkMovementMethod makes its
            // anchors clickable, and a null value hides the view instead.
            if (it.termsNCondition == null) {
                requireView().findViewById<TextView>(R.id.textView_about_terms).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textView_about_terms).apply {
                    movementMethod = LinkMovementMethod.getInstance()
                    @Suppress("DEPRECATION")
                    text = Html.fromHtml(getString(it.termsNCondition!!))
                }
            }

            // companyName must be set whenever conf exists, because the non-null assertion throws
            // here and skips the rest of this method.
            val companyName = getString(it.companyName!!)
            requireView().findViewById<TextView>(R.id.textView_about_rights).apply {
                text = getString(R.string.about_rights_reserved, companyName)
            }

            // appVersion and libVersion fill the two format arguments of the about_version string
            // in that order.
            val versions = getString(R.string.about_version, conf?.appVersion, conf?.libVersion)
            requireView().findViewById<TextView>(R.id.textView_about_version).text = versions

            // Each link entry is hidden when its value is unset, so its click handler cannot be
            // reached with a null link.
            if (conf?.contactUs == null)
                requireView().findViewById<TextView>(R.id.textView_about_contact).visibility = View.GONE

            if (conf?.website == null)
                requireView().findViewById<TextView>(R.id.textView_about_website).visibility = View.GONE

            if (conf?.twitter == null)
                requireView().findViewById<ImageButton>(R.id.imageButton_about_twitter).visibility =
                    View.GONE

            if (conf?.linkedIn == null)
                requireView().findViewById<ImageButton>(R.id.imageButton_about_linkedin).visibility =
                    View.GONE

            if (conf?.youtube == null)
                requireView().findViewById<ImageButton>(R.id.imageButton_about_youtube).visibility =
                    View.GONE
        }
    }
}
