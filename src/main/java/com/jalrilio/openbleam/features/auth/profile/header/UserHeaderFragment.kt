/*
 * Header that shows the user's name and email in two text views, each hidden when the presenter
 * passes null. Its presenter is started on every onStart and destroyed with the fragment.
 */
package com.jalrilio.openbleam.features.auth.profile.header

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrilio.openbleam.features.auth.R
import com.jalrilio.openbleam.features.core.BaseFragment

class UserHeaderFragment : BaseFragment<UserHeaderContract.Presenter>(), UserHeaderContract.View {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.user_header_frag, container, false)

    override fun onStart() {
        super.onStart()
        mPresenter?.start(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.onDestroy()
    }

    override fun showUser(name: String?, email: String?) {
        show(R.id.textView_user_header_name, name)
        show(R.id.textView_user_header_email, email)
    }

    private fun show(id: Int, text: String?) {
        // Does nothing before the view exists or when the layout lacks the id. Only null hides the
        // row; an empty string leaves it visible but blank.
        view?.findViewById<TextView>(id)?.apply {
            this.text = text
            visibility = if (text == null) View.GONE else View.VISIBLE
        }
    }
}
