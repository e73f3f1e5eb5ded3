/*
 * Screen with a password field, a confirm field and a submit button; onCreate routes the back icon
 * and submit to one onClick that dispatches by view id. submit checks the fields in order and
 * stops at the first failure, showing a toast and moving focus to the field at fault.
 */
package com.garlador.mall.activities

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.garlador.mall.R
import com.garlador.mall.utils.ToastMessage
import com.garlador.mall.utils.onTwiceClick
import kotlinx.android.synthetic.main.activity_password.*

class PasswordActivity : AppCompatActivity(), View.OnClickListener {
    // Set to this in onCreate; submit reads it through !!, so submit must run only after onCreate.
    var context: Context? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)
        context = this
        setSupportActionBar(centerTitleToolbar)
        supportActionBar!!.setTitle(getString(R.string.password))
        imgBack.setVisibility(View.VISIBLE)
        imgMenu.setVisibility(View.GONE)
        imgBack.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v is assumed non-null; any id other than the two below does nothing.
        when (v!!.id) {
            R.id.btnSubmit -> {
                onTwiceClick(v)
                submit()
            }
            R.id.imgBack -> onBackPressed()
        }
    }

    fun submit() {
        // The text is trimmed first, so a field holding only spaces, such as "  ", counts as
        // empty.
        if (TextUtils.isEmpty(edPassword.getText().toString().trim())) {
            ToastMessage(this, context!!.getString(R.string.enter_password))
            edPassword.requestFocus()
            return
        }
        if (TextUtils.isEmpty(edConfirmPassword.getText().toString().trim())) {
            ToastMessage(this, context!!.getString(R.string.please_enter_confirm_password))
            edConfirmPassword.requestFocus()
            return
        }
        // Both sides are trimmed before comparison, so "abc " and "abc" match.
        if (!TextUtils.equals(edPassword.getText().toString().trim(), edConfirmPassword.getText().toString().trim())) {
            ToastMessage(this, context!!.getString(R.string.password_not_matched))
            edConfirmPassword.requestFocus()
        }
    }
}
