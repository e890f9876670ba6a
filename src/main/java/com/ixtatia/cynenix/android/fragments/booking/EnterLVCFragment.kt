/*
 * Hosts an LvcView, keeps the soft keyboard open for it, and passes each completed string on to
 * the hosting activity. onAttach takes the activity as the OnLVCEnteredListener, and onViewCreated
 * registers this fragment as the view's LvcListener, so onLvcComplete forwards the value. The
 * keyboard is opened after a 500 ms delay and again on each resume, and it is hidden on pause.
 */
package com.ixtatia.cynenix.android.fragments.booking

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.ixtatia.cynenix.android.R
import com.ixtatia.cynenix.android.fragments.BaseFragment
import com.ixtatia.cynenix.android.views.LvcView

class EnterLVCFragment : BaseFragment(), LvcView.LvcListener {

    private var onLVCEnteredListener: OnLVCEnteredListener? = null

    companion object {

        fun newInstance(): EnterLVCFragment {
            return EnterLVCFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Activity) {
            // The cast throws a ClassCastException if the activity does not implement
            // OnLVCEnteredListener. A context that is not an Activity leaves the listener null, so
            // completed strings are dropped.
            onLVCEnteredListener = context as OnLVCEnteredListener?
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super<BaseFragment>.onViewCreated(view, savedInstanceState)

        view.findViewById<LvcView>(R.id.lvc_view).setLvcListener(this)

        // The delayed call looks the view up again through the fragment's current view, so it is
        // skipped if the view is gone before the 500 ms pass.
        view.findViewById<LvcView>(R.id.lvc_view).postDelayed({ this@EnterLVCFragment.view?.findViewById<LvcView>(R.id.lvc_view)?.openSoftKeyboard() }, 500)

    }

    override fun getLayoutId(): Int = 2131492956

    override fun onResume() {
        super<BaseFragment>.onResume()
        requireView().findViewById<LvcView>(R.id.lvc_view).openSoftKeyboard()
    }

    override fun onPause() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard through the decor view's window token before pausing, so it does not
        // stay open over the next screen.
        imm.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        super<BaseFragment>.onPause()
    }

    override fun onLvcComplete(lvc: String) {
        // Does nothing when no listener was attached.
        onLVCEnteredListener?.onLvcEntered(lvc)
    }

    interface OnLVCEnteredListener {
        fun onLvcEntered(lvc: String)
    }
}
