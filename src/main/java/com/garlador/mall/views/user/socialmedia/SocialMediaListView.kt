/*
 * Callbacks for the social media list, with suffixed names that do not clash with the connect and
 * disconnect ones.
 */
package com.garlador.mall.views.user.socialmedia

import unnamed.SocialMediaList

interface SocialMediaListView {
    fun showProgressSocialMediaList()
    fun hideProgressSocialMediaList()
    fun successSocialMediaList(data: List<SocialMediaList>)
    fun errorSocialMediaList(e: Throwable)
}
