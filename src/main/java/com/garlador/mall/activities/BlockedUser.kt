/*
 * Shows the blocked_user layout and does nothing else; there is no logic or input handling.
 */
package com.garlador.mall.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garlador.mall.R

class BlockedUser : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.blocked_user)
    }
}
