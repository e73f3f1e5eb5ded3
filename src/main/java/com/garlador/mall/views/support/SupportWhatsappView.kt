/*
 * WhatsAppSupport callbacks; a class that also implements SupportChatView shares one progress pair
 * and one erroSupport between both.
 */
package com.garlador.mall.views.support

import unnamed.WhatsAppSupport

interface SupportWhatsappView {
    fun showProgressSupport()
    fun hideProgressSupport()

    fun successSupport(data: WhatsAppSupport)
    fun erroSupport(e:Throwable)
}
