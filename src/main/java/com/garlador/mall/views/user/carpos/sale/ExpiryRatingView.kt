/*
 * Expiry rating callbacks whose suffixed names stay distinct when one class also implements other
 * view interfaces.
 */
package com.garlador.mall.views.user.carpos.sale

import unnamed.ExpiryRatingResponse

interface ExpiryRatingView {
    fun showExpiryRating()
    fun hideExpiryRating()
    fun successExpiryRating(data: ExpiryRatingResponse)
    fun errorExpiryRating(e: Throwable)
}
