/*
 * Runs a task workflow read from the factory.yaml asset inside a WillowView and lets the user step
 * back through it. onCreateView fills a WillowContext with the bearer token, the API root,
 * workspace values and a phone directory URL, then builds the engine with French or English
 * strings chosen by the default locale. Back presses come from two places: OnBackPressedEvent on
 * the RxBus and the on-screen back button. updateBackButton shows that button and publishes pager
 * events from the size of the engine's task stack. The engine runs only while the fragment is
 * resumed and its visible hint is true, and it pauses on either signal.
 */
package com.drarivex.id.android.user.main

import android.os.Bundle
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drarivex.id.android.user.R
import com.drarivex.id.android.user.nav.OnBackPressedEvent
import com.jalrilio.openbleam.features.core.BaseFragment
import com.jalrilio.openbleam.features.event.RxBus
import com.jalrilio.openbleam.features.view.DisabledViewPager
import com.jalrilio.openbleam.features.view.EnabledViewPager
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.common.OpenBleamServices
import com.jalrilio.openbleam.willow.Execution
import com.jalrilio.openbleam.willow.WillowContext
import com.jalrilio.openbleam.willow.WillowEngine
import com.jalrilio.openbleam.willow.WillowListener
import com.jalrilio.openbleam.willow.WillowUtil
import com.jalrilio.openbleam.willow.WillowView
import com.jalrilio.openbleam.willow.i18n.Babel
import com.jalrilio.openbleam.willow.i18n.Translation
import com.jalrilio.openbleam.willow.tasks.TaskDefinitions
import java.net.URLEncoder
import java.util.Locale

class DrarivexWillowFragment: BaseFragment<Any>() {

    /**
     * Set only by setUserVisibleHint; resume() checks it so that onResume alone does not restart
     * the engine on a page that is off screen.
     */
    private var isFragmentVisible = false
    private var backButton: View? = null
    /**
     * Null until onCreateView builds it.
     */
    private var engine: WillowEngine? = null

    private val willowListener: WillowListener = object: WillowListener {

        override fun onTitleChange(title: Spanned?) {
            // A title change is taken as the sign that the task stack may have changed, so the
            // button state is refreshed here.
            updateBackButton()
        }

        override fun onDone(context: WillowContext) {

        }

    }

    init {
        // Subscribed at construction, before onCreateView, and kept in mDisposable from
        // BaseFragment.
        mDisposable.addAll(
                    RxBus.listen(OnBackPressedEvent::class.java)
                            .subscribe {
                                // Steps back only when more than one task is stacked, so a stack
                                // of 2 goes back to 1 and a stack of 1 ignores the press.
                                if (engine?.execution!!.tasksStack.size > 1) {
                                    engine?.back()
                                }
                            },
                )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflatedView = inflater.inflate(R.layout.fragment_willow, container, false)
        val willowView = inflatedView.findViewById<WillowView>(R.id.am_willow_view)
        val taskDefinitions = TaskDefinitions()
        val workflow = WillowUtil.readWorkflowFromAssets(context, taskDefinitions, "factory.yaml")
        val willowContext = WillowContext()
        val user = OpenBleamAuth.getInstance()?.currentUser
        if (user != null) {
            // With no signed-in user the "bearer" key is never put.
            willowContext.put("bearer", user.accessToken)
        }
        willowContext.put("apiRoot", OpenBleamServices.getServerEndpoint())
        willowContext.put("workspaceId_standard", resources.getString(R.string.workspace_standard_id))

        val phonesRestUrlPrefix = "/store/data/document/name/workspace/"
        val encodedWorkspacePrivateName = URLEncoder.encode(resources.getString(R.string.workspace_private_name), "UTF-8")
        // This path uses the raw private name, while the download URL below uses the URL-encoded
        // one.
        val phoneResourceName = "/workspace/${resources.getString(R.string.workspace_private_name)}/${resources.getString(R.string.phone_directory_resource_name)}"

        willowContext.put("phoneResourceName", phoneResourceName)
        // Reads apiRoot back from the context, giving apiRoot + prefix + encoded name + "/" +
        // directory name + "?mode=download".
        willowContext.put("phonesFileUrl", "${willowContext.get("apiRoot")}$phonesRestUrlPrefix$encodedWorkspacePrivateName/${resources.getString(R.string.phone_directory_resource_name)}?mode=download")

        val execution = Execution(workflow, willowContext)

        val en: Translation = Translation.loadFromAssets(requireContext(), "factory_strings-en.yaml", "en")
        val fr: Translation = Translation.loadFromAssets(requireContext(), "factory_strings-fr.yaml", "fr")
        val currentLocale = Locale.getDefault()
        // Only exact matches for fr_FR, fr and fr_CA pick French, so a locale such as fr_BE falls
        // back to English.
        val usedLocale = if (currentLocale == Locale.FRANCE
                || currentLocale == Locale.FRENCH
                || currentLocale == Locale.CANADA_FRENCH) fr else en
        val babel = Babel(en, usedLocale)

        engine = WillowEngine(taskDefinitions, execution, willowView, babel)
        engine?.listener = willowListener

        backButton = inflatedView.findViewById(R.id.wf_img_back)
        backButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // This does not check the stack size; the button is only visible when
                // updateBackButton sees more than one task.
                engine?.back()
            }
        })

        return inflatedView
    }

    private fun updateBackButton() {
        // A stack bigger than 1 shows the button and publishes DisabledViewPager; otherwise the
        // button is hidden and EnabledViewPager is published.
        if (engine!!.execution!!.tasksStack.size > 1) {
            backButton?.visibility = View.VISIBLE
            RxBus.publish(DisabledViewPager())
        } else {
            backButton?.visibility = View.GONE
            RxBus.publish(EnabledViewPager())
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.i("wow", "future visibility: $isVisibleToUser")
        // Stored before resume() because resume() reads it.
        isFragmentVisible = isVisibleToUser
        if (isFragmentVisible) {
            resume()
        } else {
            pause()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("wow", "future resume - visibility=$isFragmentVisible - engine=$engine")
        // Does nothing unless the visible hint is true and the engine exists.
        resume()
    }

    override fun onPause() {
        super.onPause()
        Log.i("wow", "future pause - visibility=$isFragmentVisible")
        pause()
    }

    private fun resume() {
        if (isFragmentVisible && engine != null) {
            engine?.resume()
            updateBackButton()
        }
    }

    private fun pause() {
        // Pauses whatever the visible hint is.
        engine?.pause()
    }

}
