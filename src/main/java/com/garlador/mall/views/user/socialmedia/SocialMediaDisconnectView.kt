/*
 * Social media disconnect callbacks, with a string result and names distinct from the connect set.
 */
package com.garlador.mall.views.user.socialmedia

interface SocialMediaDisconnectView {
    fun showProgressDisconnect()
    fun hideProgressDisconnect()
    fun successDisconnect(data: String)
    fun errorDisconnect(e: Throwable)
}
