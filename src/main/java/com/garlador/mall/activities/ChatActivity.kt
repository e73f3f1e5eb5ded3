/*
 * Shows the chat layout and finishes the screen when the back icon, the only view given a
 * listener, is tapped.
 */
package com.garlador.mall.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.garlador.mall.R
import com.garlador.mall.controller.TextViewDrawableSize

class ChatActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        findViewById<TextViewDrawableSize>(R.id.imgBack).setOnClickListener(this)
    }

    /**
     * view may be null here, and then the when matches nothing; finish runs without the
     * NextPreviousAnimation call that Categories makes.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgBack ->{
                finish();
            }
        }
    }
}
