/*
 * Carries one notification feed entry, with every field, including type and read flag, held as a
 * mutable string.
 */
package com.garlador.mall.model.user.notificatio

data class NotificationFeedList (
        var id: String,
        var title: String,
        var description: String,
        var notificationType: String,
        var detailId: String,
        var readOrNot: String
)
