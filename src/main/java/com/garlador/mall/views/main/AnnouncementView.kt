/*
 * Announcement callbacks: one AnnouncementResponse on success or a Throwable on failure, with a
 * show/hide pair.
 */
package com.garlador.mall.views.main

import com.garlador.mall.model.home.AnnouncementResponse

interface AnnouncementView {

    fun showAnnouncement()
    fun hideAnnouncement()
    fun successAnnouncement(data: AnnouncementResponse)
    fun errorAnnouncement(e: Throwable)
}
