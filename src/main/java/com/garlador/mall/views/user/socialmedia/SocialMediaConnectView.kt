/*
 * Social media connect callbacks with suffixed names, so one class can implement them next to the
 * disconnect and list ones.
 */
package com.garlador.mall.views.user.socialmedia

interface SocialMediaConnectView {
    fun showProgressConnect()
    fun hideProgressConnect()
    fun successConnect(data: String)
    fun errorConnect(e: Throwable)
}
