/*
 * Support chat callbacks: a topic list or a single topic string on success, with one progress pair
 * and erroSupport.
 */
package com.garlador.mall.views.support

import com.garlador.mall.model.support.TopicListResponse

interface SupportChatView {
    fun showProgressSupport()
    fun hideProgressSupport()

    fun successSupport(data: List<TopicListResponse>)
    fun successTopic(data:String)
    fun erroSupport(e:Throwable)
}
